/*
 * Runnable that updates room properties in the background through UpdateRequest's property
 * constructor. When the result is 0, it invalidates the cached room profile through
 * RoomProfileRequest before it reports the code to the callback.
 */
package app.chatroom;

import call.UpdateCallback;

public final class UpdateTask implements Runnable {
    public final String key;
    public final String name;
    public final String image;
    public final String category;
    public final String language;
    public final int type;
    public final String tag;
    public final String summary;
    public final double[] location;
    public final UpdateCallback callback;

    /**
     * Only key, name, image and summary can be set here. Category, language, tag and location stay
     * null and type is -1, so UpdateRequest leaves all of those out.
     */
    public UpdateTask(String key, String name, String image, String summary, UpdateCallback callback) {
        this.key = key;
        this.name = name;
        this.image = image;
        category = null;
        language = null;
        type = -1;
        tag = null;
        this.summary = summary;
        location = null;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String key = this.key;
        String name = this.name;
        String image = this.image;
        String category = this.category;
        String language = this.language;
        int type = this.type;
        String tag = this.tag;
        UpdateCallback updateCallback = this.callback;
        double[] location = this.location;

        try {
            // Background is always passed as null, so "bg" is never sent from this task.
            int jSONResult = new UpdateRequest(key, name, image, category, language, type, tag, this.summary, location, null).getJSONResult();
            if (jSONResult == 0) {
                RoomProfileRequest.invalidateProfile(key);
            }
            updateCallback.onUpdate(jSONResult, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
