/*
 * Turns an activity result into a call to the fragment's static shareGif, passing the fragment,
 * the GIF view model and the save callback that were captured at construction.
 */
package app.banner;

import androidx.activity.result.ActivityResultCallback;

import call.UpdateCallback;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

public final class BooleanCallback implements ActivityResultCallback {

    final TenorGifViewActivity.TenorGifFragment f;
    final TenorGifHelper.GifPickerViewModel loader;
    final UpdateCallback callback; 
        
    public BooleanCallback(TenorGifViewActivity.TenorGifFragment f, TenorGifHelper.GifPickerViewModel loader,
        SaveResultCallback callback
    ) {
        this.f = f;
        this.loader = loader;
        this.callback = callback;
    }
    
    @Override
    public void onActivityResult(Object res) {
        // The raw result is cast to Boolean, so this callback must only be registered with a
        // contract whose output is a Boolean; any other type throws ClassCastException.
        TenorGifViewActivity.TenorGifFragment.shareGif(f, loader, callback, (Boolean) res);
    }
}
