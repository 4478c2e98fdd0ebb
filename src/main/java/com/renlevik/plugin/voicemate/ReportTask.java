/*
 * Runnable with two jobs chosen by action. Action 0 turns a send result code into UI feedback: it
 * clears the input field on success and otherwise shows the matching error toast. Any other action
 * sends a report as an HTTP POST and hands the server's result code, or a fallback code on
 * failure, to an UpdateCallback. The constructor takes payload first and action third, so callers
 * must keep that argument order.
 */
package com.renlevik.plugin.voicemate;

import app.chat.CdnConfig;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import call.UpdateCallback;

import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.TrackingInstant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import live.aha.ui.R;

import org.json.JSONObject;

import app.util.AppUtils;

public final class ReportTask implements Runnable {
    public final int action;
    public final int code;
    public final Object payload;
    public final Object receiver;

    public ReportTask(Object payload, int code, int action, Object receiver) {
        this.action = action;
        this.code = code;
        this.payload = payload;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        int action = this.action;
        int code = this.code;
        Object receiver = this.receiver;
        switch (action) {
            case 0:
                // Action 0 touches views and shows toasts, so it has to run on the main thread;
                // payload is the input EditText and receiver is the host activity.
                TextView textView = (EditText) this.payload;
                FragmentActivity fragmentActivity = (FragmentActivity) receiver;
                // Code 0 is treated as success and empties the field; any code not listed below
                // falls through to the generic invalid-input toast.
                if (code == 0) {
                    textView.setText("");
                    return;
                } else if (code == 103) {
                    AppUtils.showShortToast(fragmentActivity, R.string.error_not_connected);
                    return;
                } else if (code == 122) {
                    // Code 122 is the only case that also opens the VIP dialog after the toast.
                    AppUtils.showLongToast(fragmentActivity, live.aha.n.voicemate.R.string.voice_mate_daily_limit_reached);
                    VoiceMateHelper.showVipDialog(fragmentActivity);
                    return;
                } else if (code == 1013) {
                    AppUtils.showShortToast(fragmentActivity, R.string.error_msg_too_long);
                    return;
                } else {
                    AppUtils.showShortToast(fragmentActivity, R.string.error_invalid);
                    return;
                }
            default:
                String body = (String) this.payload;
                UpdateCallback updateCallback = (UpdateCallback) receiver;
                try {
                    // Language and voice id both come from the shared state pair; if it holds
                    // null, the cast chain throws and the catch below reports 159.
                    LiveData stateLiveData = VoiceMateHelper.stateLiveData;
                    String language = ((VoiceMateHelper.VoiceConfig) ((androidx.core.util.Pair) stateLiveData.getValue()).first).language;
                    int voiceId = ((VoiceMateHelper.VoiceItem) ((androidx.core.util.Pair) stateLiveData.getValue()).second).voiceId;
                    String sessionId = BaseRequest.sSessionId;
                    boolean enabled = TrackingInstant.enabled;
                    // gt packs voice and code into one number, voiceId shifted left by 7 plus code
                    // shifted left by 2; for example, voiceId 3 and code 2 give 384 + 8 = 392.
                    String url = "https://reports.example/g/gptreport?lan=" + language + "&s=" + sessionId
                            + "&gt=" + ((voiceId << 7) + (code << 2)) + "&type=0&f=a&vts=" + ChatDataHelper.getServerTime();
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(CdnConfig.route(url)).openConnection();
                    BufferedReader bufferedReader = null;
                    StringBuilder stringBuilder = new StringBuilder();
                    try {
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setRequestProperty("Content-Type", "application/json");
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setUseCaches(false);
                        httpURLConnection.setRequestProperty("User-Agent", "v8");
                        // Connect and read each allow 28 seconds, so the calling thread can block
                        // that long per phase; Android forbids this network I/O on the main
                        // thread.
                        httpURLConnection.setReadTimeout(28000);
                        httpURLConnection.setConnectTimeout(28000);
                        PrintWriter printWriter = new PrintWriter(httpURLConnection.getOutputStream());
                        try {
                            // An empty or null body still sends the POST, just with no content.
                            if (!TextUtils.isEmpty(body)) {
                                printWriter.write(body);
                            }
                            printWriter.flush();
                        } finally {
                            printWriter.close();
                        }
                        bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        // Response lines are appended without line breaks before being parsed as
                        // JSON.
                        while (true) {
                            String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            }
                            stringBuilder.append(line);
                        }
                    } finally {
                        // Close and disconnect errors are ignored so they cannot replace the
                        // result or the exception from the exchange itself.
                        try {
                            if (bufferedReader != null) {
                                bufferedReader.close();
                            }
                        } catch (Exception e) {
                        }
                        try {
                            httpURLConnection.disconnect();
                        } catch (Exception e) {
                        }
                    }
                    String response = stringBuilder.toString();
                    // The callback gets the response's r field, or 195 when the JSON has no such
                    // int.
                    updateCallback.onUpdate(new JSONObject(response).optInt("r", 195), null);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    updateCallback.onUpdate(159, null);
                    return;
                }
        }
    }
}
