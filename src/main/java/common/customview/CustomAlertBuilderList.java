/*
 * An androidx AlertDialog.Builder that shows a single-choice list in a RecyclerView inside a
 * custom layout. Each row is a radio button labelled with one item and checked when its position
 * equals the selected position. setItems stores the items, listener and selected position and
 * installs a new adapter. A row click passes its adapter position to the listener with a null
 * dialog, and setSelectedPosition redraws the rows with a new choice. show() works like the
 * sibling builders, and setMessage is accepted but ignored.
 */
package common.customview;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import live.aha.ui.R;

public class CustomAlertBuilderList extends AlertDialog.Builder {

    public static final int ANIM_TYPE_NONE = 0;
    public static final int ANIM_TYPE_SHAKE = 1;
    private final int mAnimationType;
    private Activity mContext;

    private DialogInterface.OnClickListener mListener;
    private RecyclerView mRecyclerView;
    protected View mTotalView;
    private MyAdapter mAdapter;
    /**
     * Stored by reference and shared with the adapter, which reads it on every bind and count.
     */
    private List<String> mItems;
    /**
     * 0 means no trailing image; any other value is a drawable id placed at the end of every row
     * bound afterwards.
     */
    private int mExtraImageResource = 0;
    /**
     * Index of the checked row; a value outside 0 to size-1, such as -1, checks no row.
     */
    private int mSelectedPosition;
    private boolean mCancelable = true;

    public CustomAlertBuilderList(Activity context, int animType) {
        super(context);

        mAnimationType = animType;
        mContext = context;

        View layout = context.getLayoutInflater().inflate(R.layout.custom_alert_dialog_list, null, false);

        mRecyclerView = (RecyclerView) layout.findViewById(R.id.list);
        // A vertical, non-reversed linear layout stacks the rows top to bottom in list order.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        setView(layout);
        mTotalView = layout;
    }

    public CustomAlertBuilderList setBanner(int banner, int bannerImg) {
        mTotalView.findViewById(R.id.iv_banner).setBackgroundResource(banner);
        mTotalView.findViewById(R.id.iv_banner_img).setBackgroundResource(bannerImg);

        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(int resid) {
        return setMessage(mContext.getString(resid));
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        // The layout has no message view, so the text is dropped; returning this keeps chains
        // working.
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
     * Each CharSequence is converted to a String; a null array or null element throws in this
     * loop.
     */
    public AlertDialog.Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener, int selectedPos) {
        List<String> strList = new ArrayList<>();

        for (CharSequence item : items) {
            strList.add(item.toString());
        }
        return setItems(strList, listener, selectedPos);
    }

    public AlertDialog.Builder setItems(List<String> items, DialogInterface.OnClickListener listener, int selectedPos) {
        mItems = items;
        mListener = listener;
        mSelectedPosition = selectedPos;

        // A new adapter is made on every call; until the first call, mAdapter is null.
        mAdapter = new MyAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);

        return this;
    }

    /**
     * Returns null until setItems has been called.
     */
    public MyAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public AlertDialog show() {
        try {
            // As in the other builders, create() comes first so the window animation is set before
            // the dialog shows.
            AlertDialog dialog = super.create();
            if (mAnimationType == ANIM_TYPE_SHAKE) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.anim_shake;
            }
            dialog.show();
            //使Window背景透明
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

            // Unlike CustomAlertBuilderEtNew, both values are applied explicitly, and only after
            // the dialog is showing.
            if (mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            } else {
                dialog.setCanceledOnTouchOutside(false);
            }

            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public CustomAlertBuilderList setTopIcon(int icon) {
        mTotalView.findViewById(R.id.iv_icon).setBackgroundResource(icon);

        return this;
    }

    public AlertDialog showList(boolean b) {
        this.mCancelable = b;
        return show();
    }

    /**
     * Without setItems, mAdapter is null and the exception is caught and printed; a later setItems
     * overwrites the stored position anyway.
     */
    public void setSelectedPosition(int position) {
        try {
            mSelectedPosition = position;
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only triggers no redraw; the image appears on rows as they are next bound.
     */
    public void setExtraImageResource(int imageResource) {
        this.mExtraImageResource = imageResource;
    }

    /**
     * Holds just the radio button with id cb from the row layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        RadioButton cb;

        ViewHolder(View view) {
            super(view);
            cb = view.findViewById(R.id.cb);
        }
    }

    /**
     * An inner class, so each bind reads the builder's current items, selection, listener and
     * extra image.
     */
    public class MyAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {

        private final LayoutInflater mInflater;

        MyAdapter(Activity context) {
            mInflater = context.getLayoutInflater();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            // Inflated with the parent but not attached, so the RecyclerView adds it itself and
            // layout params come from the parent.
            final View view = mInflater.inflate(R.layout.sub_item_list_country, parent, false);
            final ViewHolder holder = new ViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because holders are reused. During layout
                    // changes it can be -1, and that is passed on unchanged.
                    int position = holder.getBindingAdapterPosition();
                    // The dialog argument is always null here; a null listener given to setItems
                    // would throw on the first click.
                    mListener.onClick(null, position);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            RadioButton cb = holder.cb;
            // Both branches set the state, so a recycled row never keeps a stale check.
            if (position == mSelectedPosition) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }

            cb.setText(mItems.get(position));

            if (mExtraImageResource != 0) {
                // Uses the end slot of the relative drawables: the right side in left-to-right
                // layouts, the left in right-to-left.
                cb.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, mExtraImageResource, 0);
            }
        }

        @Override
        public int getItemCount() {
            // No items have been set yet, so the list shows zero rows.
            if (mItems == null)
                return 0;
            else
                return mItems.size();
        }

        @Override
        public void onClick(View v) {
        }
    }
}
