/*
 * Serves as both an activity-result callback and an insets listener for the same view. As a result
 * callback it treats the view as an EditText and fills it with the first recognised phrase. As an
 * insets listener it pads the view's top by the type-7 inset height.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import androidx.activity.result.ActivityResultCallback;

import java.util.ArrayList;

public final class SpeechResultHandler implements OnApplyWindowInsetsListener, ActivityResultCallback {

	public final View view;

	public SpeechResultHandler(View view) {
		this.view = view;
	}

	@Override
	public final void onActivityResult(Object result) {
		TextView textView = (EditText) view;
		ActivityResult activityResult = (ActivityResult) result;
		// -1 is Activity.RESULT_OK; other results and results without data leave the text
		// untouched.
		if (activityResult != null && activityResult.getResultCode() == -1 && activityResult.getData() != null) {
			// Recognition results arrive in the RecognizerIntent results extra with the best match
			// first, and an empty list clears the text.
			ArrayList<String> results = activityResult.getData().getStringArrayListExtra("android.speech.extra.RESULTS");
			textView.setText(results.size() == 0 ? "" : results.get(0));
		}
	}

	@Override
	public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
		// 7 = WindowInsetsCompat.Type.systemBars()
		Insets systemBars = insets.getInsets(7);
		int top = systemBars.top;
		// Padding changes only when the top or bottom inset is nonzero, and only the top is
		// applied; e.g. top 0 and bottom 48 set a top padding of 0.
		if (top != 0 || systemBars.bottom != 0) {
			view.setPadding(0, top, 0, 0);
			view.requestLayout();
		}
		// Returning CONSUMED stops child views from receiving these insets.
		return WindowInsetsCompat.CONSUMED;
	}
}
