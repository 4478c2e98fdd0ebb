/*
 * Holds one target and casts it by entry point: as a ResultListener it passes a loaded word map to
 * WordLiveData.onLoaded, as an ActivityResultCallback it passes an activity result to
 * ExploreAnimFragment.onSortResult. Only the method matching the target's real type may be called.
 */
package app.banner;

import androidx.activity.result.ActivityResultCallback;

import androidx.activity.result.ActivityResult;

import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;

public final class ResultCallback implements WordSuggestPopup.ResultListener, ActivityResultCallback {
    public final Object target;

    public ResultCallback(Object target) {
        this.target = target;
    }

    @Override
    public final void onResult(Object object) {
        WordSuggestPopup.WordLiveData.onLoaded((WordSuggestPopup.WordLiveData) this.target, object);
    }

    @Override
    public final void onActivityResult(Object object) {
        ExploreAnimListActivity.ExploreAnimFragment.onSortResult(
                (ExploreAnimListActivity.ExploreAnimFragment) this.target, (ActivityResult) object);
    }
}
