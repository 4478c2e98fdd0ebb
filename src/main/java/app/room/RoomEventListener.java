package app.room;

/**
 * The room screen that RoomController reports to while it is attached (attachView): seat, member
 * and message changes reach it on its UI thread. BaseChatRoomActivity implements it.
 */
public interface RoomEventListener {
}
