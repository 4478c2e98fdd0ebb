/*
 * Lifecycle observer that hides the soft keyboard of one input field when its owner pauses.
 */
package app.ui;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.renlevik.plugin.voicemate.VoiceMateFragment;

/**
 * 生命周期暂停时隐藏软键盘
 */
public final class KeyboardHideObserver implements androidx.lifecycle.LifecycleEventObserver {
    public final VoiceMateFragment fragment;
    public final EditText inputField;

    public KeyboardHideObserver(VoiceMateFragment fragment, EditText inputField) {
        this.fragment = fragment;
        this.inputField = inputField;
    }

    @Override
    public final void onStateChanged(androidx.lifecycle.LifecycleOwner source, Lifecycle.Event event) {
		final int defaultFlag = VoiceMateFragment.DEFAULT_FLAG;
		final Fragment fragment = this.fragment;
		
        // Only ON_PAUSE acts and every other event is ignored. The manager is taken from the
        // fragment's context, and hideSoftInputFromWindow with flags 0 closes the keyboard bound
        // to the field's window token.
        if (event.equals(Lifecycle.Event.ON_PAUSE)) {
            InputMethodManager inputMethodManager =
                ContextCompat.getSystemService(fragment.getContext(), InputMethodManager.class);
            inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
    }
}
