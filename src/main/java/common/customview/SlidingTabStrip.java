package common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of tabs inside a SlidingTabLayout. The theme (ThemeConfig) sets the colors it draws with.
 */
public class SlidingTabStrip extends LinearLayout {

    public static int DEFAULT_SELECTED_INDICATOR_COLOR = 0x5fffffff;
    public static int DEFAULT_BOTTOM_BORDER_COLOR = 0;
    public static int DEFAULT_BKGROUND_COLOR = 0;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
