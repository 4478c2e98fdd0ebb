/*
 * Extends the AndroidX AlertDialog builder so that, unless list mode is chosen, the dialog body is
 * a custom inflated layout and the title, icon, message, banner and action buttons are written
 * into that layout's own views. The constructor inflates the layout and keeps it in mTotalView;
 * every setter that reads mTotalView depends on that. show() creates the dialog, applies the
 * optional shake window animation, makes the window decor transparent, and in list mode sets
 * whether a touch outside cancels it. showList() records that cancel flag before calling show().
 */
package common.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.theme.ThemeManager;

import live.aha.ui.R;

public class CustomAlertBuilderNew extends AlertDialog.Builder {
    public static final int ANIM_TYPE_SHAKE = 1;
    public static final int ANIM_TYPE_NONE = 0;
    /**
     * Chosen once at construction; only ANIM_TYPE_SHAKE changes the window animation in show().
     */
    private final int mAnimationType;
    private final boolean mIsListView;
    private TextView mMessage;
    protected View mTotalView;
    private Context mContext;
    private boolean mCancelable = true;

    public CustomAlertBuilderNew(Activity activity, int animationType) {
        this(activity, animationType, false);
    }

    public CustomAlertBuilderNew(Activity activity, int animationType, boolean isListView) {
        super(activity);
        mAnimationType = animationType;
        mIsListView = isListView;
        mContext = activity;
        // In list mode nothing is inflated and mTotalView stays null, so the title and icon
        // setters fall through to the stock builder behaviour.
        if (!isListView) {
            View v = activity.getLayoutInflater().inflate(R.layout.custom_alert_dialog, null, false);
            mMessage = (TextView) v.findViewById(R.id.message);
            setView(v);
            mTotalView = v;
        }
    }

    /**
     * Reads mTotalView directly, so it needs a builder built with isListView false; bg goes to the
     * banner background and topBg to the image layered over it.
     */
    public CustomAlertBuilderNew setBanner(int bg, int topBg) {
        mTotalView.findViewById(R.id.iv_banner).setBackgroundResource(bg);
        mTotalView.findViewById(R.id.iv_banner_img).setBackgroundResource(topBg);
        return this;
    }


    @Override
    public AlertDialog.Builder setIcon(Drawable drawable) {
        // With a custom layout the icon becomes the left compound drawable of the title text
        // rather than the dialog's own icon slot.
        if (mTotalView != null) {
            ((TextView) mTotalView.findViewById(R.id.title)).
                    setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            return this;
        }
        return super.setIcon(drawable);
    }
    @Override
    public AlertDialog.Builder setIcon(int resId) {
        // Resolves the resource and delegates, so the same custom-or-stock branch applies.
        return setIcon(mContext.getDrawable(resId));
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        // Writes into the inflated message view, which exists only when the builder was not
        // created in list mode.
        mMessage.setText(message);
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(int messageId) {
        return setMessage(mContext.getString(messageId));
    }


    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        if (mTotalView != null) {
            TextView titleView = (TextView) mTotalView.findViewById(R.id.title);
            // Forced to VISIBLE so the text shows whatever visibility the layout gives the title
            // at first.
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            ThemeManager.applyHintTint(titleView);
            return this;
        }
        return super.setTitle(title);
    }

    public CustomAlertBuilderNew setOnActionListener(int msgId, View.OnClickListener listener) {
        return setOnActionListener(mContext.getString(msgId), listener);
    }

    /**
     * The click listener is attached straight to the layout's button, so a click does not dismiss
     * the dialog on its own; the listener must do that.
     */
    public CustomAlertBuilderNew setOnActionListener(String msg, View.OnClickListener listener) {
        Button button = mTotalView.findViewById(R.id.bt_action);
        button.setText(msg);
        button.setOnClickListener(listener);
        return this;
    }

    /**
     * Unlike the action button, the cancel button is made visible here, so it appears only after
     * this call.
     */
    public CustomAlertBuilderNew setOnActionCancelListener(int msgId, View.OnClickListener listener) {
        Button button = mTotalView.findViewById(R.id.bt_cancel);
        button.setText(msgId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(int titleId) {
        return setTitle(mContext.getString(titleId));
    }

    public CustomAlertBuilderNew setTopIcon(Drawable drawable) {
        ((ImageView) mTotalView.findViewById(R.id.iv_icon)).setImageDrawable(drawable);
        return this;
    }

    public CustomAlertBuilderNew setTopIcon(int iconRes) {
        mTotalView.findViewById(R.id.iv_icon).setBackgroundResource(iconRes);
        return this;
    }

    @Override
    public AlertDialog show() {
        try {
            // The window animation must be set on the created dialog before show(), so it takes
            // effect when the window first appears.
            AlertDialog d = super.create();
            if (mAnimationType == ANIM_TYPE_SHAKE) {
                d.getWindow().getAttributes().windowAnimations = R.style.anim_shake;
            }
            d.show();
            // Done after show(), when the window's decor view exists, so the default dialog frame
            // gives way to the custom layout's own background.
            d.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
            // The outside-touch setting is applied only in list mode; other dialogs keep the
            // builder's default.
            if (mIsListView) {
                if (mCancelable) {
                    d.setCanceledOnTouchOutside(true);
                } else {
                    d.setCanceledOnTouchOutside(false);
                }
            }
            return d;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public AlertDialog showList(boolean cancelable) {
        // Stored before show() because show() reads mCancelable to set outside-touch cancelling.
        mCancelable = cancelable;
        AlertDialog dialog = show();
        if (dialog != null) {
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }
        return dialog;
    }
}
