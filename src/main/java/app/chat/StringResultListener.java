/*
 * Callback that receives an int code and a message string.
 */
package app.chat;

public interface StringResultListener {
    void onResult(int code, String message);
}
