/*
 * Request that creates a chat room. Category, language and type are sent as plain parameters, and
 * the optional name, tag and summary are URL-encoded as UTF-8. CreateTask builds it off the
 * caller's thread and reads the new room key from the response.
 */
package app.chatroom;

import android.text.TextUtils;

import app.room.UserInfoCache;

import com.melrabex.chatroulette.request.HttpRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class CreateRequest extends JsonRequest {
    
    public CreateRequest(int type, String category, String language, String name, String tag, String summary) {
        super(true, true);
        HttpRequest request = this.request;
        UserInfoCache.ensureHost();
        request.addParam("f", "a");
        // Category and language are sent as given, without the URL encoding applied to the
        // free-text fields below.
        this.request.addParam("c", category);
        this.request.addParam("lan", language);
        this.request.addIntParam(type, "g");
        // Null or empty text is left out entirely rather than sent blank.
        if (!TextUtils.isEmpty(name)) {
            try {
                this.request.addParam("n", URLEncoder.encode(name, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(tag)) {
            try {
                this.request.addParam("tag", URLEncoder.encode(tag, "UTF-8"));
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(summary)) {
            try {
                this.request.addParam("sm", URLEncoder.encode(summary, "UTF-8"));
            } catch (UnsupportedEncodingException e3) {
                e3.printStackTrace();
            }
        }
        this.request.addLongParam(System.currentTimeMillis(), "ts");
    }

    @Override
    protected final String getRequestURL() {
        return "https://chat.example/chatroom/create";
    }
}
