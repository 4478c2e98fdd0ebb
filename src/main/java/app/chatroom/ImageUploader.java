/*
 * Uploads a picture as a room image in three network steps that run on the calling thread. A GET
 * to the "ua" endpoint returns a status "r", an upload URL "d" and an image key "k". The image
 * bytes are then PUT to that URL, and an UpdateTask sets the room's "img" to the key. The callback
 * receives a nonzero "r", a non-200 PUT status, 19235 when offline before the last step, or -1 for
 * I/O and JSON failures; otherwise the final result goes through a MultiActionUpdateListener built
 * with the key.
 */
package app.chatroom;

import app.chat.CdnConfig;
import app.room.MultiActionUpdateListener;
import app.room.UserInfoCache;
import app.util.AppUtils;

import android.content.Context;
import android.net.Uri;

import call.UpdateCallback;

import com.melrabex.chatroulette.request.BaseRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageUploader {
    // Asks the server for an upload URL, PUTs the image there and then stores the returned key as the room image.
    public static void uploadImage(final Context context, final Uri uri, final UpdateCallback callback, final String key) {
        // The session id is read from BaseRequest's static field and placed in the query string
        // without encoding.
        String sessionId = BaseRequest.sSessionId;
        UserInfoCache.ensureHost();
        final String uploadRequestUrl = "https://chat.example/chatroom/ua?s=" + sessionId + "&gt=c&f=a";
        try {
            // Both the request URL and the upload URL pass through CdnConfig.route before a
            // connection is opened.
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(CdnConfig.route(uploadRequestUrl)).openConnection();
            httpURLConnection.setUseCaches(false);
            // readStream joins the body's lines without separators, which is enough to parse a
            // single JSON object.
            String streamAsString = readStream(httpURLConnection.getInputStream());
            httpURLConnection.disconnect();
            JSONObject jSONObject = new JSONObject(streamAsString);
            // getInt and getString throw JSONException when a key is missing, and that case ends
            // in the -1 callback below.
            if (jSONObject.getInt("r") == 0) {
                final String putUrl = jSONObject.getString("d");
                final String imageKey = jSONObject.getString("k");
                HttpURLConnection httpURLConnection2 = (HttpURLConnection) new URL(CdnConfig.route(putUrl)).openConnection();
                httpURLConnection2.setRequestMethod("PUT");
                httpURLConnection2.setDoOutput(true);
                httpURLConnection2.setUseCaches(false);
                httpURLConnection2.addRequestProperty("Content-Type", "image/jpeg");
                BufferedInputStream bufferedInputStream = null;
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    // The bytes are sent exactly as the content resolver returns them, labelled
                    // image/jpeg, with no conversion.
                    bufferedInputStream = new BufferedInputStream(context.getContentResolver().openInputStream(uri));
                    bufferedOutputStream = new BufferedOutputStream(httpURLConnection2.getOutputStream());
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = bufferedInputStream.read(buffer);
                        if (read >= 0) {
                            bufferedOutputStream.write(buffer, 0, read);
                        } else {
                            // Both streams are closed before getResponseCode is read; closing the
                            // output stream completes the request body.
                            bufferedInputStream.close();
                            bufferedOutputStream.close();
                            int responseCode = httpURLConnection2.getResponseCode();
                            httpURLConnection2.disconnect();
                            if (responseCode != 200) {
                                callback.onUpdate(responseCode, null);
                                return;
                            }
                            // The caller's callback and the image key are wrapped together, and
                            // this listener receives the result of the room update.
                            final MultiActionUpdateListener multiActionUpdateListener = new MultiActionUpdateListener(3, callback, imageKey);
                            if (!AppUtils.isNetworkConnected(context)) {
                                multiActionUpdateListener.onUpdate(19235, null);
                                return;
                            } else {
                                // Because name and summary are null, an UpdateTask with only the
                                // key and image set sends just "img", and on success it
                                // invalidates the cached room profile.
                                CdnConfig.executor.execute(new UpdateTask(key, null, imageKey, null, multiActionUpdateListener));
                                return;
                            }
                        }
                    }
                } catch (IOException e) {
                    closeQuietly(bufferedInputStream);
                    closeQuietly(bufferedOutputStream);
                    httpURLConnection2.disconnect();
                    throw e;
                }
            } else {
                callback.onUpdate(jSONObject.getInt("r"), null);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // Reached only after a caught IOException or JSONException; every other path calls the
        // callback itself and returns.
        callback.onUpdate(-1, null);
    }

    /**
     * Closes the object if it is not null and swallows any IOException, so a failing close in the
     * cleanup path cannot replace the error being rethrown.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads the whole stream as text in the platform default charset and drops line breaks;
     * closing the reader also closes the underlying stream.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        while (true) {
            String line = bufferedReader.readLine();
            if (line != null) {
                sb.append(line);
            } else {
                bufferedReader.close();
                return sb.toString();
            }
        }
    }
}
