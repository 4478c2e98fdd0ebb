// Stand-in for kareluo's popup option menu (me.kareluo.ui, PopLayout): Maven Central does not serve it; this keeps its names and only the members the room's seat menu calls.
package me.kareluo.ui;

/** Holds the click listener type of the option menu. */
public class OptionMenuView {
    public interface OnOptionMenuClickListener {
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }
}
