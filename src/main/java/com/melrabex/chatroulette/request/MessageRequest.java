/*
 * Builds an encrypted chat message request: the type, the URL-encoded text, the message id and
 * optional user info are encrypted with the session key into "ed". For reserved user ids the text
 * first passes through filterContent. A message reduced to "" is reported as result 0 by both
 * getJSONResult overloads without calling the superclass.
 */
package com.melrabex.chatroulette.request;

import app.util.AppUtils;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import app.chat.CdnConfig;
import live.aha.ui.R;

/**
 * Sends a chat message.
 */
public final class MessageRequest extends JsonRequest {
	private final long messageId;
	private final String type;
	private String content = "";
	/**
	 * Loaded once from the filter_support_msg resource array and then kept for all later messages.
	 */
	private static ArrayList<String> filterWords;
	
	public MessageRequest(Context context, String type, String content, String userInfo, long messageId) {

		super(true, true);
		this.messageId = messageId;
		this.type = type;
		try {

			if (AppUtils.isReservedUserId(type)) {
				content = filterContent(context, content);
			}
			// Stored after filtering so that getJSONResult sees the filtered text.
			this.content = content;
			final StringBuilder sb = new StringBuilder();
			sb.append("t").append("=").append(type).append("&d=")
			.append(URLEncoder.encode(content, "UTF-8"))
			.append("&m=").append(messageId).append("&of=2").append("&");
			if (userInfo != null && userInfo.length() > 0) {
				sb.append("d2=").append(URLEncoder.encode(userInfo, "UTF-8")).append("&");
			}
			AppUtils.appendStatsParams(context, sb);
			request.addParam("ed", EncryptedRequest.encryptParams(sb.toString()));
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * Returns "" for filtered messages, otherwise the message tagged with device info.
	 */
	private  static  String  filterContent(Context context, String content ){

		StringBuilder sb = new StringBuilder();
		// Normalizes the text before matching, e.g. "Hi there!" becomes "hithere", which must
		// equal a filter entry exactly.
		String content2=content.replace(" ","");
		content2 = content2.replace(".","");
		content2 = content2.replace(",","");
		content2 = content2.replace("'","");
		content2 = content2.replace("!","");
		String str= content2.toLowerCase();
		if(filterWords == null) {
			filterWords = new ArrayList<>();
			String[] words = context.getResources().getStringArray(R.array.filter_support_msg);
			for(String s :words ){
				filterWords.add(s);
			}

		}
		final int size = filterWords.size();
		String filter;
		for(int i = 0; i<size; i++) {
			filter = filterWords.get(i);
			if (str.equals(filter)) {
				return "";
			}
		}

		String model="";
		try{
			final String manufacturer = Build.MANUFACTURER;
			final String m =Build.MODEL;
			// Avoids repeating the manufacturer when the model name already starts with it.
			if (m.startsWith(manufacturer)) {
				model = m;
			} else {
				model = manufacturer + " " + m;
			}
		}catch (Exception e){}
		// E.g. the content hello on API 33 yields "hello_Android_33_SayHi_", followed by the
		// version code, "_mod_" and the model.
		sb.append(content).append("_Android_").append(Build.VERSION.SDK_INT).append("_SayHi_").append(AppUtils.getVersionCode(context)).append("_mod_").append(model);
		return sb.toString();
	}


	@Override
	public final int getJSONResult(int flag) {
		// For a reserved type, content is empty only when a filter word matched, because otherwise
		// a suffix is always appended.
		if (AppUtils.isReservedUserId(type) && content.length() == 0) {
			return 0;
		}
		return super.getJSONResult(flag);
	}
	@Override
	public final int getJSONResult() {
		if (AppUtils.isReservedUserId(type) && content.length() == 0) {
			return 0;
		}
		return super.getJSONResult();

	}

	@Override
	protected final String getRequestURL() {
		return CdnConfig.cdnUrl + "s";
	}

	@Override
	public final long getMessageId() {
		return this.messageId;
	}
}
