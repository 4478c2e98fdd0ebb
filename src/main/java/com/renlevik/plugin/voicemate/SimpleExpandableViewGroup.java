/*
 * Expansion is driven by measuring. setExpanded and toggle only flip a flag and request layout;
 * onMeasure then counts the text's lines at the width it is offered, picks the state, sets the
 * TextView's line limit and ellipsis, and posts the new state to the listener. The state is kept
 * between passes, so the listener hears only changes.
 */
package com.renlevik.plugin.voicemate;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds one TextView (a favourite's text) and shows it either whole or cut to its first lines.
 * After each measure it tells its listener which of three states it is in: 1 the text fits and
 * there is nothing to expand, 2 expanded, 3 collapsed.
 */
public class SimpleExpandableViewGroup extends FrameLayout {

    public interface Callback {
        void onExpandStateChanged(int state);
    }

    public static final int STATE_FITS = 1;
    public static final int STATE_EXPANDED = 2;
    public static final int STATE_COLLAPSED = 3;

    /**
     * A text of up to this many lines counts as fitting; collapsed text is cut to this many lines
     * with an ellipsis at the end.
     */
    private static final int COLLAPSED_LINES = 2;

    private boolean expanded;
    /**
     * Starts at 0, which is none of the three states, so the first measure with a TextView child
     * always reports one.
     */
    private int state;
    private Callback callback;

    public SimpleExpandableViewGroup(Context context) {
        super(context);
    }

    public SimpleExpandableViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnExpandStateListener(Callback callback) {
        this.callback = callback;
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            requestLayout();
        }
    }

    public void toggle() {
        setExpanded(!expanded);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child instanceof TextView) {
            final TextView text = (TextView) child;
            // The width the text can use, e.g. 400 offered, less 16 + 16 padding here and 8 + 8 in
            // the text, leaves 352.
            final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()
                    - text.getPaddingLeft() - text.getPaddingRight();
            final int newState;
            // Lines are counted on the whole text, whatever line limit it has, so a collapsed text
            // still reads as too long rather than fitting.
            if (countLines(text, width) <= COLLAPSED_LINES) {
                newState = STATE_FITS;
            } else {
                newState = expanded ? STATE_EXPANDED : STATE_COLLAPSED;
            }
            final int maxLines = newState == STATE_COLLAPSED ? COLLAPSED_LINES : Integer.MAX_VALUE;
            // Changed only when it differs, so the same limit and ellipsis are not set again on
            // every measure.
            if (text.getMaxLines() != maxLines) {
                text.setMaxLines(maxLines);
                text.setEllipsize(newState == STATE_COLLAPSED ? TextUtils.TruncateAt.END : null);
            }
            if (newState != state) {
                state = newState;
                final Callback c = callback;
                if (c != null) {
                    // Told after this layout pass, so the listener may change other views.
                    post(() -> c.onExpandStateChanged(newState));
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressWarnings("deprecation")
    private static int countLines(TextView text, int width) {
        final CharSequence s = text.getText();
        // A width of zero or less, or an empty text, counts as 0 lines and so is reported as
        // fitting.
        if (width <= 0 || s == null || s.length() == 0) {
            return 0;
        }
        return new StaticLayout(s, text.getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                text.getLineSpacingMultiplier(), text.getLineSpacingExtra(), text.getIncludeFontPadding())
                .getLineCount();
    }
}
