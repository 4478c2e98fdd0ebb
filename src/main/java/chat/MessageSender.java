package chat;

/**
 * A chat screen that sends what the smiley panel picks: a stamp ("W://STAMP_<name>") or a GIF
 * ("G://<id>" or "T://<url>"). The panel's activity implements it.
 */
public interface MessageSender {
    void sendMessage(String text);
}
