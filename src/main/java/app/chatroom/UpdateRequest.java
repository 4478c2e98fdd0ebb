/*
 * Request to the room update endpoint, built in one of three ways: with a password; with any
 * subset of room properties, where null or negative arguments are left out; or empty through the
 * two-flag constructor, so that setField can add a single field itself. setField and the property
 * constructor URL-encode free text as UTF-8. runUpdate checks connectivity and hands the work to
 * the shared executor as an UpdateActionTask.
 */
package app.chatroom;

import android.content.Context;
import android.text.TextUtils;

import app.chat.CdnConfig;
import app.room.UserInfoCache;
import app.util.AppUtils;

import call.UpdateCallback;

import com.melrabex.chatroulette.request.HttpRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UpdateRequest extends JsonRequest {
    /**
     * A null password is sent as an empty string, so "pwd" is always present.
     */
    public UpdateRequest(String key, String password) {
        super(true, true);
        HttpRequest request = this.request;
        UserInfoCache.ensureHost();
        request.addParam("f", "a");
        this.request.addParam("k", key);
        this.request.addParam("pwd", password == null ? "" : password);
        this.request.addLongParam(System.currentTimeMillis(), "ts");
    }

    // Sends a single URL-encoded field for the given room.
    public static void setField(String key, String field, String value, UpdateCallback callback) {
        try {
            // The two-flag constructor adds no parameters, which leaves setField in control of
            // exactly what is sent.
            UpdateRequest updateRequest = new UpdateRequest(true, true);
            HttpRequest request = updateRequest.request;
            UserInfoCache.ensureHost();
            request.addParam("f", "a");
            updateRequest.request.addParam("k", key);
            try {
                // The field name becomes the parameter name; AnnounceTask, for example, passes
                // "announce". A null value makes URLEncoder throw, the outer catch handles it, and
                // no callback is made.
                updateRequest.request.addParam(field, URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            callback.onUpdate(updateRequest.getJSONResult(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When offline, the callback receives 19235 at once on the caller's thread; otherwise an
     * UpdateActionTask built with 1 runs on CdnConfig.executor.
     */
    public static void runUpdate(Context context, String key, String value, UpdateCallback callback) {
        if (!AppUtils.isNetworkConnected(context)) {
            callback.onUpdate(19235, null);
        } else {
            CdnConfig.executor.execute(new UpdateActionTask(1, callback, key, value));
        }
    }

    /**
     * Every argument is an optional patch. Category and language are skipped when null or empty,
     * type when negative, and the rest when null, so UpdateTask's defaults of null and -1 send
     * only the fields that were set.
     */
    public UpdateRequest(String key, String name, String image, String category, String language, int type, String tag, String summary, double[] location, String background) {
        super(true, true);
        HttpRequest request = this.request;
        UserInfoCache.ensureHost();
        request.addParam("f", "a");
        this.request.addParam("k", key);
        if (!TextUtils.isEmpty(category)) {
            try {
                this.request.addParam("c", URLEncoder.encode(category, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(language)) {
            this.request.addParam("lan", language);
        }
        if (type >= 0) {
            this.request.addIntParam(type, "g");
        }
        // Tag and summary are checked only for null, so an empty string is still sent.
        if (tag != null) {
            try {
                this.request.addParam("tag", URLEncoder.encode(tag, "UTF-8"));
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
        }
        if (summary != null) {
            try {
                this.request.addParam("sm", URLEncoder.encode(summary, "UTF-8"));
            } catch (UnsupportedEncodingException e3) {
                e3.printStackTrace();
            }
        }
        if (name != null) {
            try {
                this.request.addParam("n", URLEncoder.encode(name, "UTF-8"));
            } catch (UnsupportedEncodingException e4) {
                e4.printStackTrace();
            }
        }
        // The image key and background are sent without URL encoding.
        if (image != null) {
            this.request.addParam("img", image);
        }
        if (location != null) {
            // The location is joined from its first two elements with a comma, so {1.5, 2.0}
            // becomes "1.5,2.0"; an array shorter than two elements throws
            // ArrayIndexOutOfBoundsException.
            this.request.addParam("lc", location[0] + "," + location[1]);
        }
        if (background != null) {
            this.request.addParam("bg", background);
        }
    }

    /**
     * Adds no parameters; setField fills them in itself.
     */
    public UpdateRequest(boolean first, boolean second) {
        super(first, second);
    }

    @Override
    protected final String getRequestURL() {
        return "https://chat.example/chatroom/update";
    }
}
