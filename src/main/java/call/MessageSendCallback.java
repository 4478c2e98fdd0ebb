/*
 * Finishes a chat send that waited on translation. When the request reports back, it puts the
 * URL-encoded text into the payload under "d", sends it through the panel, and posts a UI task
 * carrying the final text. On code 0 with a non-empty translation that differs from the original,
 * the sent text is the original, a newline and then the translation; any other code or result
 * sends the original alone.
 */
package call;

import android.app.Activity;

import app.effect.JsonMessage;

import java.net.URLEncoder;

import live.aha.ui.CallMatchController;

import org.json.JSONObject;

public final class MessageSendCallback implements UpdateCallback {

	public final ChatPanel panel;
	public final String message;
	public final JSONObject payload;
	
	public MessageSendCallback(final CallMatchController panel, final String message, final JSONObject payload) {
		this.panel = panel;
		this.message = message;
		this.payload = payload;
	};
	
	@Override
	public final void onUpdate(final int i, final Object obj) {
		final ChatPanel panel = this.panel;
		final Activity activity = panel.activity;
		final String message = this.message; 
		final JSONObject payload = this.payload;
		
		try {
			final String final_msg;
			if (i != 0) {
				final_msg = message;
				payload.put("d",  URLEncoder.encode(final_msg, "UTF-8"));
			} else {
				String translated_msg = (String) obj;
            	if (translated_msg != null && translated_msg.length() > 0
            			&& !translated_msg.equals(message)) {
            		final_msg = new StringBuilder(message).append("\n").append((String) obj).toString();	
            		payload.put("d",  URLEncoder.encode(final_msg, "UTF-8"));
            	} else {
            		payload.put("d",  URLEncoder.encode(message, "UTF-8"));
            		final_msg = message;
            	}
			}
			panel.sendPacket(JsonMessage.wrap(payload));
			// The catch also posts the original text, so the UI task runs even if encoding or
			// sending throws.
			activity.runOnUiThread(new androidx.core.content.res.SmallTaskRunnable(4, panel, final_msg));
			
		} catch(Exception e) {
			activity.runOnUiThread(new androidx.core.content.res.SmallTaskRunnable(4, panel, message));
			e.printStackTrace();
		}
	}
}
