/*
 * Uploads a profile photo as a multipart POST and updates the SessionManager state from the reply.
 * enqueuePhotoUpload checks connectivity and login, then runs an ActionRunnable on
 * ChatDataHelper.executor. getJSON replaces the inherited fetch with the multipart send.
 * uploadPhoto runs the request, deletes the local file, and on status 0 records the upload, fills
 * the image list if it is empty, and calls back. The alreadyUploaded flag is process-wide, so
 * after one success later enqueue calls return without uploading.
 */
package app.chat.action;

import app.util.AppUtils;
import app.chat.CdnConfig;
import app.chat.ChatPrefs;
import app.chat.UserPrefs;
import app.dispatch.ActionRunnable;
import text.InterpolationUtils;
import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;
import call.UpdateCallback;
import http.MultipartPost;
import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class PhotoUploadRequest extends JsonRequest {
	/**
	 * Static, so it stays set for the whole process once any upload returns status 0.
	 */
	private static boolean alreadyUploaded = false;
	private final File photoFile;
	private final Context context;

	private PhotoUploadRequest(final Context context, final File photo) {
		super(false, true);
		photoFile = photo;
		this.context = context;
	}

	public static void uploadPhoto(final Context context, final File photo, final UpdateCallback cb) {
		try {
			// Fills userId from preferences before the request is built, if it is null or empty.
			if (SessionManager.userId == null || SessionManager.userId.length() == 0) {
				SessionManager.userId = UserPrefs.getHiNo(context);
			}
			final JsonRequest request = new PhotoUploadRequest(context, photo);
			final int stat = request.getJSONResult();
			// clear the cache file
			photo.delete();
			if (stat == 0) {
				alreadyUploaded = true;
				final String imageList = SessionManager.imageList;
				// The server's values are taken only when no image list is known yet, which keeps
				// an existing list.
				if (imageList == null || imageList.length() == 0) {
						int groupCount = request.response.getInt("g");
						// A group count of 3 leaves both groupCount and imageList unchanged. Any
						// other value is stored, and d is copied only if the response has it.
						if (groupCount != 3) {
							SessionManager.groupCount = groupCount;
							if (request.response.has("d")) {
									SessionManager.imageList = request.response.getString("d");
							}
						}
				}
				cb.onUpdate(0, null);
			} else if (stat == 122 && context instanceof Activity) {
				AppUtils.showLongToast(((Activity) context), R.string.error_daily_limit_reached);
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void enqueuePhotoUpload(final Context context, final File file, final UpdateCallback cb) {
		if (BaseRequest.checkConnectivity(context, cb)) {
			ExecutorService executor = SessionManager.executor;
			// When the user is not logged in, the upload is skipped and the not-connected toast is
			// shown instead.
			if (TrackingInstant.isLoggedIn()) {
				if (alreadyUploaded) {
					return;
				}
				ChatPrefs.clearCachedAvatar();
				executor = ChatDataHelper.executor;
				// Kind 3 of ActionRunnable is passed the context, file and callback for the
				// upload.
				executor.execute(new ActionRunnable(context, file, cb,3));
				return;
			}
			if (context instanceof Activity) {
				AppUtils.showLongToast(((Activity) context), R.string.error_not_connected);
			}
		}
	}

	@Override
	protected JSONObject getJSON() {
		try {
			final URL url = new URL(CdnConfig.route(this.getRequestURL()));
			MultipartPost multipart = new MultipartPost(url);
			multipart.addFile(photoFile, "i");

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
		// Reads the static session id directly, so it must already be set before the URL is built.
		StringBuilder sb = InterpolationUtils.createBuilder("s=").append(BaseRequest.sSessionId).append("&");
		AppUtils.appendStatsParams(context, sb);
		// The session and stats parameters are encrypted into the single ed query value, not sent
		// in plain form.
		return "https://cdn.example/aha/ugi?ed="
				+ EncryptedRequest.encryptParams(sb.toString());
	}
}
