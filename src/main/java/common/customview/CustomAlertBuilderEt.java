/*
 * An android.app AlertDialog.Builder whose content is an input layout: an EditText with a hint,
 * plus title and subtitle views. setMessage pre-fills the edit field instead of showing read-only
 * text, and getText reads back what is in the field now. show() creates the dialog, may apply the
 * shake window animation, and always lets an outside touch cancel it. Unlike the other builders,
 * it does not catch exceptions from create or show.
 */
package common.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.theme.ThemeManager;

import live.aha.ui.R;

public class CustomAlertBuilderEt extends AlertDialog.Builder {

    private final int mAnimationType;
    private Context mContext;
    private View mTotalView;
    /**
     * Public, so callers can reach the field directly; getText also reads it.
     */
    public EditText mMessage;

    public CustomAlertBuilderEt(Activity context, int animType, String hint) {
        super(context);

        mAnimationType = animType;
        mContext = context;

        View layout = context.getLayoutInflater().inflate(R.layout.custom_alert_builder_et, null, false);

        mMessage = (EditText) layout.findViewById(R.id.et);
        setView(layout);
        mTotalView = layout;

        // The title tint is set once here, so setTitle in this class does not apply it again.
        ThemeManager.applyHintTint((TextView) mTotalView.findViewById(R.id.title));

        // The hint is fixed at construction; this class has no hint setter.
        mMessage.setHint(hint);
    }

    @Override
    public AlertDialog.Builder setMessage(int resid) {
        return setMessage(mContext.getString(resid));
    }

    public String getText() {
        // Reads the field's contents at call time; an empty field gives an empty string.
        return mMessage.getText().toString();
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        // Sets the editable content, so the message becomes the starting value of the input.
        mMessage.setText(message);
        return this;
    }

    @Override
    public AlertDialog.Builder setIcon(int iconId) {
        return setIcon(mContext.getDrawable(iconId));
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable icon) {
        if (mTotalView != null) {
            TextView text = (TextView) mTotalView.findViewById(R.id.title);
            text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            return this;
        } else {
            return super.setIcon(icon);
        }
    }

    @Override
    public AlertDialog.Builder setTitle(int titleId) {
        return setTitle(mContext.getString(titleId));
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        if (mTotalView != null) {
            TextView text = (TextView) mTotalView.findViewById(R.id.title);
            text.setVisibility(View.VISIBLE);
            text.setText(title);
            return this;
        } else {
            return super.setTitle(title);
        }
    }

    public void setSubTitle(CharSequence title) {
        if (mTotalView != null) {
            // Needs a view with id sub_title; it becomes visible only once text is set.
            TextView text = (TextView) mTotalView.findViewById(R.id.sub_title);
            text.setText(title);
            text.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public AlertDialog show() {
        AlertDialog dialog = super.create();
        // Uses the shake constant from CustomAlertBuilder, so callers pass the same values to both
        // builders.
        if (mAnimationType == CustomAlertBuilder.ANIM_TYPE_SHAKE) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.anim_shake;
        }

        // Outside touches always cancel this dialog; nothing here turns that off.
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();

        return dialog;
    }
}
