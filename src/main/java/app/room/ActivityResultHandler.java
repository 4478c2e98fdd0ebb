/*
 * Routes an activity result by resultType. A value of 0 passes the chat room to its settings
 * handler, and 1 takes a picked image Uri and starts cropping it. Any other value passes the
 * ActivityResult to the background template activity. The result object and the context must have
 * the types that each branch casts them to.
 */
package app.room;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;

import app.crop.CropRequest;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.BkgTemplateActivity;

import java.io.File;

public final class ActivityResultHandler implements androidx.activity.result.ActivityResultCallback {
    public final int resultType;
    public final AppCompatActivity context;

    public ActivityResultHandler(AppCompatActivity context, int resultType) {
        this.resultType = resultType;
        this.context = context;
    }

    @Override
    public final void onActivityResult(Object result) {
        if (resultType != 0) {
            if (resultType != 1) {
                BkgTemplateActivity.handleTemplateResult((BkgTemplateActivity) context, (ActivityResult) result);
                return;
            }
            // Crop the picked image into the cached cover file
            BaseChatRoomActivity activity = (BaseChatRoomActivity) context;
            Uri uri = (Uri) result;
            // Every crop writes to the same file, named "cover", in the app cache directory.
            File coverFile = new File(activity.getCacheDir(), "cover");
            CropRequest builder = CropRequest.of(uri, Uri.fromFile(coverFile));
            builder.applyDefaultAspect();
            builder.applyDefaultOptions();
            Intent intent = builder.getIntent(activity);
            activity.cropLauncher.launch(intent);
            // The room is marked for refresh as soon as the crop launches, without waiting for the
            // crop's result.
            activity.markNeedsRefresh();
            return;
        }
        BaseChatRoomActivity.onSettingsResult((BaseChatRoomActivity) context);
    }
}
