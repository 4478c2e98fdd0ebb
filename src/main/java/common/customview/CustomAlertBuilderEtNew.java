/*
 * An androidx AlertDialog.Builder around the same input layout as CustomAlertBuilderEt. Its fluent
 * setters for input type, hint, banner images and top icon write straight into the inflated views.
 * Title and icon go to the layout's title view, and setMessage fills the EditText. show() creates
 * the dialog, may attach the shake animation, and blocks outside-touch cancelling only after
 * showList(false). It then shows the dialog and clears the window's decor background, returning
 * null if anything throws.
 */
package common.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.theme.ThemeManager;

import live.aha.ui.R;

public class CustomAlertBuilderEtNew extends AlertDialog.Builder {

    public static final int ANIM_TYPE_NONE = 0;
    public static final int ANIM_TYPE_SHAKE = 1;
    private final int mAnimationType;
    private Context mContext;

    private EditText mEditText;
    protected View mTotalView;
    /**
     * The default true leaves the platform's outside-touch behaviour unchanged; only false is
     * applied in show().
     */
    private boolean mCancelable = true;

    public CustomAlertBuilderEtNew(Activity context, int animType) {
        super(context);

        mAnimationType = animType;
        mContext = context;

        View layout = context.getLayoutInflater().inflate(R.layout.custom_alert_builder_et, null, false);

        mEditText = (EditText) layout.findViewById(R.id.et);
        setView(layout);
        mTotalView = layout;
    }

    /**
     * Returns this class rather than the base type, so a chain can go on to setBanner or
     * setTopIcon.
     */
    public CustomAlertBuilderEtNew setInputType(int inputType) {
        mEditText.setInputType(inputType);

        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(int resid) {
        return setMessage(mContext.getString(resid));
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        // The text becomes the starting content of the input field.
        mEditText.setText(message);
        return this;
    }

    @Override
    public AlertDialog.Builder setIcon(int iconId) {
        return setIcon(mContext.getDrawable(iconId));
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable icon) {
        if (mTotalView != null) {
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
            text.setVisibility(View.VISIBLE);
            text.setText(title);
            ThemeManager.applyHintTint(text);
            return this;
        } else {
            return super.setTitle(title);
        }
    }

    /**
     * Both arguments are drawable resource ids, used as backgrounds. The layout must contain views
     * iv_banner and iv_banner_img, or findViewById returns null and this throws.
     */
    public CustomAlertBuilderEtNew setBanner(int banner, int bannerImg) {
        mTotalView.findViewById(R.id.iv_banner).setBackgroundResource(banner);
        mTotalView.findViewById(R.id.iv_banner_img).setBackgroundResource(bannerImg);

        return this;
    }

    /**
     * Returns the base builder type, so calling the custom setters after this needs a cast.
     */
    public AlertDialog.Builder setHint(int hintId) {
        mEditText.setHint(hintId);
        return this;
    }

    public AlertDialog.Builder setHint(CharSequence title) {
        mEditText.setHint(title);
        return this;
    }

    @Override
    public AlertDialog show() {
        try {
            AlertDialog dialog = super.create();
            if (mAnimationType == ANIM_TYPE_SHAKE) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.anim_shake;
            }
            // Only the false case is applied; the true case relies on the default.
            if (!mCancelable) {
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.show();
            //使Window背景透明
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public AlertDialog showList(boolean b) {
        // Must be stored before show() reads it.
        this.mCancelable = b;
        return show();
    }

    /**
     * The resource id becomes the background of view iv_icon, which must exist in the layout.
     */
    public CustomAlertBuilderEtNew setTopIcon(int icon) {
        mTotalView.findViewById(R.id.iv_icon).setBackgroundResource(icon);

        return this;
    }
}
