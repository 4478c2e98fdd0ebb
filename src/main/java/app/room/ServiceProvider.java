package app.room;

/**
 * The host app's services that the room screens reach through UserInfoCache.getHostCallback():
 * opening a room, rewarded ads and the points dialog. RoomNavigator implements it.
 */
public interface ServiceProvider {
}
