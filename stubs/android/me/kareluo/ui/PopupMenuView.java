// Stand-in for kareluo's popup option menu (me.kareluo.ui, PopLayout): Maven Central does not serve it; this keeps its names and only the members the room's seat menu calls.
package me.kareluo.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A popup window listing the menu items in a row; a tap reports the item and closes the popup. */
public class PopupMenuView extends PopupWindow {
    private final Context context;
    private final List<OptionMenu> items = new ArrayList<>();
    private OptionMenuView.OnOptionMenuClickListener listener;
    private int[] sites = new int[0];

    public PopupMenuView(Context context) {
        super(context);
        this.context = context;
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setMenuItems(List<OptionMenu> menus) {
        items.clear();
        if (menus != null) items.addAll(menus);
    }

    /** The preferred sides, in order, on which the popup opens (kept; this stand-in opens below). */
    public void setSites(int... sites) {
        this.sites = sites == null ? new int[0] : sites.clone();
    }

    public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final OptionMenu item = items.get(i);
            TextView tv = new TextView(context);
            if (item.getTitleRes() != 0) tv.setText(item.getTitleRes());
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            tv.setOnClickListener(v -> {
                boolean consumed = listener != null && listener.onOptionMenuClick(position, item);
                if (consumed) dismiss();
            });
            row.addView(tv);
        }
        setContentView(row);
        showAsDropDown(anchor, 0, 0);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff, Gravity.START);
    }
}
