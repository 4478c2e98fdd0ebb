/*
 * Builds a dialog whose body is a RecyclerView inside a custom layout, laid out either as a
 * four-column grid or as a vertical list, depending on the type passed in. The caller supplies
 * items through setAdapter. Title, icon, banner and top icon are written into the inflated
 * layout's views. show() creates and shows the dialog, clears the window decor background and,
 * when cancelable, lets a touch outside or on the layout's cancel view close it.
 */
package common.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeManager;

import live.aha.ui.R;

public class CustomAlertBuilderRecyclerView extends AlertDialog.Builder {
    public final static int TYPE_LIST_VIEW = 0;
    public final static int TYPE_GRID_VIEW = 1;
    /**
     * TYPE_GRID_VIEW selects the grid layout manager; any other value gets the vertical list.
     */
    private final int mType;
    private RecyclerView mList;
    protected View mTotalView;
    private Context mContext;
    private boolean mCancelable = true;

    public CustomAlertBuilderRecyclerView(Activity activity, int type) {
        super(activity);
        mType = type;
        mContext = activity;
        View v = activity.getLayoutInflater().inflate(R.layout.custom_alert_dialog_recycler_view, null, false);
        mList = (RecyclerView) v.findViewById(R.id.list);
        if (mType == TYPE_GRID_VIEW) {
            // A span count of 4 with every item taking one span gives four items per row; for
            // example, items 0 to 3 fill the first row and item 4 starts the second.
            GridLayoutManager layoutManager = new GridLayoutManager(mList.getContext(), 4);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
            mList.setLayoutManager(layoutManager);
        } else {
            // Orientation 1 is vertical and the list is not reversed, so items run top to bottom.
            mList.setLayoutManager(new LinearLayoutManager(mList.getContext(), 1, false));
        }
        setView(v);
        mTotalView = v;
    }


    /**
     * Only forwards to the RecyclerView, so it can be called before or after show().
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        mList.setAdapter(adapter);
    }

    public CustomAlertBuilderRecyclerView setBanner(int bg, int topBg) {
        mTotalView.findViewById(R.id.iv_banner).setBackgroundResource(bg);
        mTotalView.findViewById(R.id.iv_banner_img).setBackgroundResource(topBg);
        return this;
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable drawable) {
        // mTotalView is always set by the constructor, so the icon always goes to the left of the
        // title text.
        if (mTotalView != null) {
            ((TextView) mTotalView.findViewById(R.id.title)).
                    setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            return this;
        }
        return super.setIcon(drawable);
    }

    @Override
    public AlertDialog.Builder setIcon(int resId) {
        return setIcon(mContext.getDrawable(resId));
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        if (mTotalView != null) {
            TextView titleView = (TextView) mTotalView.findViewById(R.id.title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            // Tint is applied after the text is set, on the same title view.
            ThemeManager.applyHintTint(titleView);
            return this;
        }
        return super.setTitle(title);
    }

    @Override
    public AlertDialog.Builder setTitle(int titleId) {
        return setTitle(mContext.getString(titleId));
    }


    public CustomAlertBuilderRecyclerView setTopIcon(int iconRes) {
        mTotalView.findViewById(R.id.iv_icon).setBackgroundResource(iconRes);
        return this;
    }

    @Override
    public AlertDialog show() {
        try {
            AlertDialog d = super.create();
            d.show();
            // Cleared after show(), once the decor view exists, so the custom layout's own
            // background is what shows.
            d.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
            if (mCancelable) {
                d.setCanceledOnTouchOutside(true);
                // The lambda captures the dialog d, so tapping the cancel view cancels exactly
                // this dialog instance.
                mTotalView.findViewById(R.id.cancel_view).setOnClickListener(v -> d.cancel());
            } else {
                d.setCanceledOnTouchOutside(false);
            }
            return d;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }




}
