/*
 * Click listener that forwards a tap to the fragment's static saveWithPermission, handing it the
 * fragment, the GIF view model, the save-result callback and the launcher used to request a
 * permission. All four references are fixed at construction.
 */
package app.banner;

import androidx.activity.result.ActivityResultLauncher;

import android.view.View;

import call.UpdateCallback;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

public final class ClickDelegate implements View.OnClickListener {

    final TenorGifViewActivity.TenorGifFragment f;
    final TenorGifHelper.GifPickerViewModel loader;
    final UpdateCallback callback;
    final ActivityResultLauncher<String> dialogs;
    
    public ClickDelegate(TenorGifViewActivity.TenorGifFragment f, TenorGifHelper.GifPickerViewModel loader,
        SaveResultCallback callback, ActivityResultLauncher<String> dialogs
    ) {
        this.f = f;
        this.loader = loader;
        this.callback = callback;
        this.dialogs = dialogs;
    }
    
    @Override
    public void onClick(View view) {
        // The tapped view is not passed on; only the captured references reach saveWithPermission.
        TenorGifViewActivity.TenorGifFragment.saveWithPermission(f, loader, callback, dialogs);
    }
}
