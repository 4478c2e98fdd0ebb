/*
 * Builds a report against a target, carrying a reason code, an optional room key, the device
 * language and optional free-text reason and word fields. ReportTask sends it.
 */
package app.chatroom;

import app.room.UserInfoCache;

import com.melrabex.chatroulette.request.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import android.text.TextUtils;

public final class ReportRequest extends JsonRequest {
	
	public ReportRequest(int reasonCode,String roomid, String target, String reason, String word) {
		super(true, true);
		// The room key is optional: an empty or null value sends no "k".
		if (!TextUtils.isEmpty(roomid)) {
			request.addParam("k", roomid);
		}
		request.addParam("t", target);
		request.addIntParam(reasonCode, "gt");

		UserInfoCache.ensureHost();
		request.addParam("f", "a");
		// Sends the device's language code, such as "en".
		request.addParam("lan", Locale.getDefault().getLanguage());
		request.addLongParam(System.currentTimeMillis(), "ts");
		if (!TextUtils.isEmpty(reason)) {
			try {
				// The text is URL-encoded as UTF-8 before being added, so a space becomes "+". The
				// Java platform requires UTF-8 support, so this catch does not run.
				request.addParam("rea", URLEncoder.encode(reason, "UTF-8"));
				}  catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(word)) {
			try {
				request.addParam("wd", URLEncoder.encode(word, "UTF-8"));
				}  catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
    protected String getRequestURL(){
         return "https://api.roomservice.example/chatroom/report";
     }

}
