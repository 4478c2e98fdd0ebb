/*
 * Exposes a ChatMessageAdapter through getSource to whoever holds this interface.
 */
package call;

import app.adapter.ChatMessageAdapter;

public interface CallbackSource {
    ChatMessageAdapter getSource();
}
