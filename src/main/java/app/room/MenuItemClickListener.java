/*
 * Option-menu listener that forwards a tap on a seat menu to
 * BaseChatRoomActivity.onSeatMenuItemClick, together with the menu id and text given at
 * construction.
 */
package app.room;

import com.dorraro.voice.BaseChatRoomActivity;

import me.kareluo.ui.OptionMenuView;

public final class MenuItemClickListener implements OptionMenuView.OnOptionMenuClickListener {
    private final BaseChatRoomActivity activity;
    private final int menuId;
    private final String text;

    public MenuItemClickListener(int menuId, BaseChatRoomActivity activity, String text) {
        this.activity = activity;
        this.menuId = menuId;
        this.text = text;
    }

    @Override
    public final boolean onOptionMenuClick(int position, me.kareluo.ui.OptionMenu menuItem) {
        BaseChatRoomActivity.onSeatMenuItemClick(activity, menuId, text, menuItem);
        return true;
    }
}
