/*
 * Handles a click for one of two activities chosen by actionType. A value of 0 treats the activity
 * as a chat room: it sets the gift base URL and opens the gift dialog. Any other value closes a
 * background preview activity. The activity's class must match actionType, because each branch
 * casts it.
 */
package app.room;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.pagelist.GiftConfig;
import app.pagelist.GiftDialog;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.BkgPreviewActivity;

public final class ActivityActionClickListener implements View.OnClickListener {
    public final int actionType;
    public final AppCompatActivity activity;

    public ActivityActionClickListener(AppCompatActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (actionType != 0) {
            BkgPreviewActivity act = (BkgPreviewActivity) activity;
            act.finish();
        } else {
            BaseChatRoomActivity act = (BaseChatRoomActivity) activity;
            GiftConfig.baseUrl = "https://gifts.cdn.example/";
            if (!TextUtils.isEmpty("https://gifts.cdn.example/")) {
                new GiftDialog().show(act.getSupportFragmentManager(), "giftdlg");
            }
        }
    }
}
