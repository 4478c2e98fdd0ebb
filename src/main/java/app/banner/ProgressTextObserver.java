/*
 * Shows download progress as a whole percent from a pair of done and total counts.
 */
package app.banner;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.velbetro.sayhi.viewhelper.AnimListActivity.LoadAnimDialog;

public final class ProgressTextObserver implements Observer<int[]> {
    public final TextView progressView;

    public ProgressTextObserver(TextView progressView) {
        this.progressView = progressView;
    }

    @Override
    public final void onChanged(int[] integers) {
        final int defaultValue = LoadAnimDialog.FLAG_VALUE;
        if (integers[1] > 0) {
            // Uses integer math: 37 of 150 gives 3700 / 150 = 24, shown as "24%". A total of zero
            // or less is skipped, which avoids dividing by zero.
            String progressText = (integers[0] * 100) / integers[1] + "%";
            progressView.setText(progressText);
        }
    }
}
