/*
 * Runnable that creates a room in the background. It builds a CreateRequest from its fields and
 * passes the server code, together with the "k" value from the JSON response, to the callback.
 */
package app.chatroom;

import call.UpdateCallback;

import com.melrabex.chatroulette.request.JsonRequest;

public final class CreateTask implements Runnable {
    public final String category;
    public final String language;
    public final int type;
    public final String name;
    public final String tag;
    public final String summary;
    public final UpdateCallback callback;

    public CreateTask(String category, String language, int type, String name, UpdateCallback callback) {
        this.category = category;
        this.language = language;
        this.type = type;
        this.name = name;
        // This constructor always leaves tag and summary null, so CreateRequest omits them.
        tag = null;
        summary = null;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String category = this.category;
        int type = this.type;

        try {
            JsonRequest req = new CreateRequest(type, category, this.language, this.name, this.tag, this.summary);
            // The second argument is the new room key, or null when the response has no "k" entry;
            // an exception skips the callback entirely.
            this.callback.onUpdate(req.getJSONResult(), req.response.optString("k", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
