// Stand-in for kareluo's popup option menu (me.kareluo.ui, PopLayout): Maven Central does not serve it; this keeps its names and only the members the room's seat menu calls.
package me.kareluo.ui;

/** One entry of the seat popup menu: the action id and the title's string resource. */
public class OptionMenu {
    private final int id;
    private final int titleRes;

    public OptionMenu(int id, int titleRes) {
        this.id = id;
        this.titleRes = titleRes;
    }

    public int getId() {
        return id;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
