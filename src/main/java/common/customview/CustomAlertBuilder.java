/*
 * An AlertDialog.Builder that puts its content into an inflated layout with its own title and
 * message views. setTitle, setIcon and setMessage write into that layout instead of the standard
 * dialog chrome. Three constructors choose the default themed layout, a layout a subclass
 * supplies, or list mode. List mode inflates nothing, so title and icon fall back to the base
 * builder. show() creates the dialog, may add the shake window animation, and in list mode applies
 * the outside-touch flag that showList stores first. Any failure while creating or showing returns
 * null.
 */
package common.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.theme.ThemeManager;

import app.util.AppUtils;

import live.aha.ui.R;

public class CustomAlertBuilder extends AlertDialog.Builder {

    public static final int ANIM_TYPE_NONE = 0;
    public static final int ANIM_TYPE_SHAKE = 1;
    /**
     * ANIM_TYPE_SHAKE selects the shake window animation; any other value means none.
     */
    private final int mAnimationType;
    private Context mContext;
    private TextView mMessage;
    /**
     * Null only in list mode; setTitle and setIcon check it to choose between the custom layout
     * and the base builder.
     */
    protected View mTotalView;
    private final boolean mIsListView;
    /**
     * Read by show only when mIsListView is true.
     */
    private boolean mCancelable = true;

    public CustomAlertBuilder(Activity context, int animationType) {
        this(context, animationType, false);
    }

    /**
     * The supplied layout needs a TextView with id message, and one with id title for setTitle and
     * setIcon. Unlike the default constructor, it applies no theme background.
     */
    protected CustomAlertBuilder(Activity context, int animType, int layoutResId) {
        super(context);
        mAnimationType = animType;
        mIsListView = false;
        mContext = context;

        View layout = context.getLayoutInflater().inflate(layoutResId, null, false);
        mMessage = (TextView) layout.findViewById(R.id.message);

        setView(layout);
        mTotalView = layout;
    }

    public CustomAlertBuilder(Activity context, int animType, boolean isListView) {
        super(context);

        mAnimationType = animType;
        mIsListView = isListView;
        mContext = context;

        // In list mode mMessage and mTotalView stay null, so setMessage has no view to write to.
        if (!isListView) {
            View layout = context.getLayoutInflater().inflate(R.layout.custom_alert_builder, null, false);

            mMessage = (TextView) layout.findViewById(R.id.message);
            setView(layout);
            ThemeManager.applyBackgroundColor(layout);
            mTotalView = layout;
        }
    }

    @Override
    public AlertDialog.Builder setMessage(int resid) {
        // Resource ids are resolved to text so both overloads share one path.
        return setMessage(mContext.getString(resid));
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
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
            // The icon becomes the left compound drawable of the title view, sized to its
            // intrinsic bounds.
            TextView text = mTotalView.findViewById(R.id.title);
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
            TextView text = mTotalView.findViewById(R.id.title);
            // The title is made visible here, so the layout can keep it hidden until a title is
            // set.
            text.setVisibility(View.VISIBLE);
            text.setText(title);
            ThemeManager.applyHintTint(text);
            return this;
        } else {
            return super.setTitle(title);
        }
    }

    public AlertDialog.Builder setCustomTitle(int titleId) {
        return setCustomTitle(mContext.getString(titleId));
    }

    /**
     * Builds a separate white, padded header and passes it to the base setCustomTitle(View). It
     * replaces the dialog's title area, not the layout's own title view.
     */
    public AlertDialog.Builder setCustomTitle(CharSequence title) {
        TextView titleTV = new TextView(this.mContext);
        titleTV.setTextColor(Color.WHITE);
        titleTV.setBackgroundResource(R.drawable.alert_dialog_title_header);
        ThemeManager.applyHintTint(titleTV);
        titleTV.setText(title);
        setCustomTitle(titleTV);

        int padding = AppUtils.dpToPx(this.mContext, 8);
        titleTV.setPadding(padding, padding, padding, padding);

        return this;
    }

    @Override
    public AlertDialog show() {
        try {
            // create() is used instead of super.show() so window attributes can be set before the
            // dialog appears.
            AlertDialog dialog = super.create();
            if (mAnimationType == ANIM_TYPE_SHAKE) {
                // windowAnimations must be set before show() to affect how the window enters.
                dialog.getWindow().getAttributes().windowAnimations = R.style.anim_shake;
            }

            // The outside-touch rule changes only in list mode; other dialogs keep the platform
            // default.
            if (mIsListView) {
                if (mCancelable) {
                    dialog.setCanceledOnTouchOutside(true);
                } else {
                    dialog.setCanceledOnTouchOutside(false);
                }
            }

            dialog.show();

            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public AlertDialog showList(boolean b) {
        // Stored before show() reads it; it has no effect unless the builder is in list mode.
        mCancelable = b;
        return show();
    }
}
