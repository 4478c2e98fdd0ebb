package common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Scrolling tab bar. The theme (ThemeConfig, ThemeManager) sets the colors its tab titles use.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Tab title color; -1 is the default theme's value.
     */
    public static int TEXT_COLOR = -1;
    /**
     * Color of the selected tab; 0 means none.
     */
    public static int SELECTION_COLOR = 0;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
