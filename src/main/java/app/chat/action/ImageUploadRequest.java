/*
 * Uploads an image and its thumbnail as a multipart POST instead of using the base request path.
 * getJSON attaches both files and parses the reply, while getRequestURL supplies an encrypted
 * query carrying the session id, message id, mode and stats.
 */
package app.chat.action;

import app.chat.CdnConfig;
import app.util.AppUtils;

import text.InterpolationUtils;

import android.content.Context;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import http.MultipartPost;

import java.io.File;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class ImageUploadRequest extends JsonRequest {

    private final File imageFile, thumbFile;
    private final long messageId;
    private final String requestType;
    private final Context context;

    public ImageUploadRequest(
            Context context,
            String mode,
            long messageId,
            String path
    ) {
        super(false, true);
        this.requestType = mode;
        // Both files resolve under CdnConfig.rootDir; for path "img/42" the thumbnail is
        // "img/42_s".
        this.imageFile = new File(CdnConfig.rootDir, path);
        this.thumbFile = new File(CdnConfig.rootDir, path + "_s");
        // Kept because the stats parameters are appended only when the URL is built at send time.
        this.context = context;
        this.messageId = messageId;
    }

    @Override
    protected JSONObject getJSON() {
        // Any failure while building, sending or parsing is printed and yields null.
        try {
            final MultipartPost upload = new MultipartPost(new URL(CdnConfig.route(this.getRequestURL())));
            upload.addFile(imageFile, "i");
            upload.addFile(thumbFile, "p");
            return new JSONObject(upload.send());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String getRequestURL() {
        final ExecutorService executor = CdnConfig.executor;
        final StringBuilder sb = InterpolationUtils.createBuilder("s=").append(BaseRequest.sSessionId)
                .append("&m=").append(messageId)
                .append("&t=").append(requestType).append('&');
        AppUtils.appendStatsParams(context, sb);
        final String secretParam = EncryptedRequest.encryptParams(sb.toString());
        return "https://cdn.example/api/sp?ed=" + secretParam;
    }
}
