/*
 * Submits a user report. sendReport builds the request, reports the result code to the callback
 * and then deletes the attached files. getJSON chooses between the base JSON path and a multipart
 * upload, and getRequestURL packs the report fields into one encrypted "ed" query value.
 */
package app.chat.action;

import app.chat.CdnConfig;
import app.util.AppUtils;

import text.InterpolationUtils;

import android.net.Uri;
import android.text.TextUtils;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import call.UpdateCallback;

import http.MultipartPost;

import java.io.File;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class ReportRequest extends JsonRequest {

    private final int genderFilter;
    private final String reportType;
    private final String description;
    private final File imageFile;
    private final File avatarFile;
    private final String location;

    private ReportRequest(int genderFilter, String reportType, String description, String location, File imageFile, File avatarFile) {
        super(false, false);
        this.imageFile = imageFile;
        this.avatarFile = avatarFile;
        this.reportType = reportType;
        this.description = description;
        this.genderFilter = genderFilter;
        this.location = location;
    }

    public static void sendReport(int genderFilter,
                                  String reportType,
                                  String description,
                                  String location,
                                  File image,
                                  File avatar,
                                  UpdateCallback updateCallback) {
        try {
            final ReportRequest request = new ReportRequest(genderFilter, reportType, description, location, image, avatar);
            // The callback receives only the result code; the response object is not passed on.
            updateCallback.onUpdate(request.getJSONResult(), null);
            // The files are deleted after the request whatever its result, but an exception from
            // the request or the callback skips the deletion.
            if (image != null) image.delete();
            if (avatar != null) avatar.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected JSONObject getJSON() {
        // Either file switches to multipart; each one present is attached.
        if (imageFile == null && avatarFile == null) {
            return super.getJSON();
        }
        try {
            // The multipart URL passes through CdnConfig.route; on failure the exception is
            // printed and null is returned.
            final MultipartPost upload = new MultipartPost(new URL(CdnConfig.route(this.getRequestURL())));
            if (imageFile != null) {
                upload.addFile(imageFile, "img");
            }
            if (avatarFile != null) {
                upload.addFile(avatarFile, "me");
            }
            return new JSONObject(upload.send());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String getRequestURL() {
        final ExecutorService executor = CdnConfig.executor;
        final StringBuilder sb = new StringBuilder("https://cdn.example/api/report?ed=");
            // Example: type "spam", description "bad words", gender 2 and no location give
            // s=<id>&t=spam&d=bad%20words&gt=2&lan=<code>&, followed by the stats.
            final StringBuilder sb0 = InterpolationUtils.createBuilder("s=").append(BaseRequest.sSessionId)
                    .append("&t=").append(reportType).append('&');
            if (description != null && !description.isEmpty()) {
                sb0.append("d=").append(Uri.encode(description)).append("&");
            } else {
                // An empty or null description still sends "d=" with no value, so the parameter is
                // always present.
                sb0.append("d=").append('&');
            }

            sb0.append("gt").append('=').append(genderFilter)
                    .append('&').append("lan").append('=').append(AppUtils.getLanguageCode())
                    .append('&');

            // Unlike the description, the location is left out entirely when it is null or empty.
            if (!TextUtils.isEmpty(location)) {
                sb0.append("l=").append(Uri.encode(location)).append("&");
            }

            // The stats are appended with no context here, unlike in the other requests.
            AppUtils.appendStatsParams(null, sb0);


            final String q = sb0.toString();


        // The whole query is encrypted once and becomes the value of "ed" in the fixed URL.
        final String secretParam = EncryptedRequest.encryptParams(q);
        return sb.append(secretParam).toString();
    }
}
