/*
 * Builds the URL for the GPT list request from the owner's language, VoiceMateHelper's gender
 * code, the current id, the app version code and the server time, with type fixed at 0.
 */
package com.renlevik.plugin.voicemate;

import app.util.AppUtils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.TrackingInstant;

final class GptListRequest extends JsonRequest {

    final VoiceMateHelper.VoiceConfig owner;
    final Context context;

    GptListRequest(VoiceMateHelper.VoiceConfig owner, Context context) {
        super(false, true);
        this.owner = owner;
        this.context = context;
    }
    @NonNull
    @Override
    protected final String getRequestURL() {
        // A null or empty currentId falls back to "US"; every other value is appended as it is.
        String url = "https://api.example/g/gpt_tmp_list?lan=" + owner.language
                + "&g=" + VoiceMateHelper.genderCode()
                + "&c=" + (TextUtils.isEmpty(ChatDataHelper.currentId) ? "US" : ChatDataHelper.currentId)
                + "&vn=" + AppUtils.getVersionCode(context)
                + "&type=0&vts=";
        boolean enabled = TrackingInstant.enabled;
        return url + ChatDataHelper.getServerTime()
                + "&f=a";
    }
}
