/*
 * Uploads an original image and its thumbnail in one multipart POST to the ua endpoint.
 * getRequestURL encrypts the session and stats parameters into the ed query value, optionally
 * marking the upload as boosted. getJSON parses the server's reply as the result of the
 * JsonRequest.
 */
package app.chat.action;

import app.util.AppUtils;
import app.chat.CdnConfig;
import text.InterpolationUtils;
import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.JsonRequest;
import http.MultipartPost;

import android.content.Context;

import java.io.File;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class PhotoWithThumbnailRequest extends JsonRequest {
	private final File originalFile;
	private final File thumbnailFile;
	private final boolean boosted;
	private final Context context;
	public PhotoWithThumbnailRequest(final Context context, final File original, final File thumb, final boolean boosted) {
		super(false, true);
		originalFile = original;
		thumbnailFile = thumb;
		this.context = context;
		this.boosted = boosted;
	}

	/**
	 * Sends the original as part ori and the thumbnail as part tmb. Any failure in building the
	 * URL, sending or parsing prints the error and returns null.
	 */
	@Override
	protected JSONObject getJSON() {
		try {
			final URL url = new URL(CdnConfig.route(this.getRequestURL()));
			MultipartPost multipart = new MultipartPost(url);
			multipart.addFile(originalFile, "ori");
			multipart.addFile(thumbnailFile, "tmb");

			String response = multipart.send();
			return new JSONObject(response);
		} catch (final Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	protected String getRequestURL() {
		ExecutorService executor = CdnConfig.executor;
		final StringBuilder sb = new StringBuilder("https://cdn.example/aha/ua?ed=");
		StringBuilder sb2 = InterpolationUtils.createBuilder("s=").append(BaseRequest.getSessionIdIfPossible(context)).append("&");
		// The b=1 parameter is added only when boosted is true.
		if (boosted) {
			sb2.append("&b=1&");
		}
		AppUtils.appendStatsParams(context, sb2);
		// Only the parameter string is encrypted, and the fixed base URL is prefixed in plain
		// form.
		return sb.append(EncryptedRequest.encryptParams(sb2.toString())).toString();
	}
}
