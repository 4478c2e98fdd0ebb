package common.customview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

/**
 * Holds the profile dialog and the views it fills, so each Pair change is written into
 * those same views. The views are passed on in constructor order, and the observed value must be
 * Pair or the cast throws.
 */
public final class CallbackBinding3 implements androidx.lifecycle.Observer {
    public final ImageView imageView;
    public final View firstView;
    public final View secondView;
    public final UserProfileDialog dialog;
    public final TextView firstText;
    public final TextView secondText;
    public final TextView thirdText;
    public final TextView fourthText;

    public CallbackBinding3(UserProfileDialog userProfileDialog, TextView textView, TextView textView2, View view, TextView textView3, TextView textView4, View view2, ImageView imageView) {
        this.dialog = userProfileDialog;
        this.firstText = textView;
        this.secondText = textView2;
        this.firstView = view;
        this.thirdText = textView3;
        this.fourthText = textView4;
        this.secondView = view2;
        this.imageView = imageView;
    }

    @Override
    public final void onChanged(Object obj) {
        UserProfileDialog.onCashoutDataChanged(this.dialog, this.firstText, this.secondText, this.firstView, this.thirdText, this.fourthText, this.secondView, this.imageView, (Pair) obj);
    }
}
