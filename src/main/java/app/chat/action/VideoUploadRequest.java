/*
 * Uploads a video file as a multipart POST and reports the status and the returned d value through
 * a callback. uploadVideo runs the request on the calling thread and deletes the local file
 * afterward. getJSON sends the file, and getRequestURL encrypts the session and stats parameters
 * into ed.
 */
package app.chat.action;

import app.util.AppUtils;
import app.chat.CdnConfig;
import text.InterpolationUtils;
import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.JsonRequest;
import call.UpdateCallback;
import http.MultipartPost;

import android.content.Context;

import java.io.File;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class VideoUploadRequest extends JsonRequest {
	private File videoFile;
	private final Context context;

	private VideoUploadRequest(final Context context, final File file) {
		super(false, true);
		this.context = context;
		videoFile = file;
	}

	public static void uploadVideo(final Context context, final File videoFile, final UpdateCallback cb) {
		try {
			final JsonRequest request = new VideoUploadRequest(context, videoFile);
			final int stat = request.getJSONResult();
			// clear the cache file
			videoFile.delete();
			// Stays empty when the response has no d, or when reading it throws, for example on a
			// null response.
			String uploadedUrl = "";
			try {
				if (request.response.has("d")) {
					uploadedUrl = request.response.optString("d");
				}
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
			// cb gets the status even when it is nonzero, together with whatever URL was read.
			cb.onUpdate(stat, uploadedUrl);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected JSONObject getJSON() {
		try {
			final URL url = new URL(CdnConfig.route(this.getRequestURL()));
			final MultipartPost multipart = new MultipartPost(url);
			// The file is sent as the part named v. Any failure prints and returns null.
			multipart.addFile(videoFile, "v");
			final String response = multipart.send();
			return new JSONObject(response);
		} catch (final Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	protected String getRequestURL() {
		ExecutorService executor = CdnConfig.executor;
		// Reads the static session id directly, so it must be set before the upload starts.
		final StringBuilder sb = InterpolationUtils.createBuilder("s=").append(BaseRequest.sSessionId).append("&");
		AppUtils.appendStatsParams(context, sb);
		return "https://cdn.example/aha/upload_video?ed="
				+ EncryptedRequest.encryptParams(sb.toString());
	}
}
