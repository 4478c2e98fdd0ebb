// Stand-in for the Facebook SDK (facebook-core): sign-in services are not rebuilt; "me" is answered from the test account on the main thread, with no network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its answer from the test account alone: any other path or token yields a response whose
 * JSON object is null and that carries no error, whereas the SDK puts an error in the response.
 */
public final class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.callback = callback;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    /**
     * Computes the answer at once on the calling thread and returns nothing, whereas the SDK runs
     * the request in the background and returns the task.
     */
    public void executeAsync() {
        final GraphResponse response = new GraphResponse(this, answer());
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }
    }

    /** The "me" node of the signed-in test account, limited to the requested fields; null otherwise. */
    private JSONObject answer() {
        if (!"me".equals(graphPath) || accessToken == null
                || !TestAccount.TOKEN.equals(accessToken.getToken())) {
            return null;
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", TestAccount.USER_ID);
            me.put("name", TestAccount.NAME);
            me.put("link", TestAccount.LINK);
            if (accessToken.getPermissions().contains("email")) {
                me.put("email", TestAccount.EMAIL);
            }
            JSONObject data = new JSONObject();
            data.put("is_silhouette", true);
            data.put("url", "");
            me.put("picture", new JSONObject().put("data", data));

            String fields = parameters.getString("fields");
            if (fields == null || fields.isEmpty()) {
                return new JSONObject().put("id", me.get("id")).put("name", me.get("name"));
            }
            JSONObject result = new JSONObject();
            for (String field : fields.split(",")) {
                // "picture.type(square).width(480)" asks for the field "picture"
                String name = field.trim();
                int dot = name.indexOf('.');
                if (dot >= 0) {
                    name = name.substring(0, dot);
                }
                if (me.has(name)) {
                    result.put(name, me.get(name));
                }
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }
}
