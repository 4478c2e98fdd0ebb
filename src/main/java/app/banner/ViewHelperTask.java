/*
 * Runnable that changes a SmileyViewModel's recent list by one text: kind 0 adds it with
 * addRecent, any other kind removes it with removeRecent; the kind is fixed at construction.
 */
package app.banner;

import com.velbetro.sayhi.viewhelper.SmileyPanel;

public final class ViewHelperTask implements Runnable {
    public final SmileyPanel.SmileyViewModel target;
    public final String text;
    public final int kind;

    public ViewHelperTask(SmileyPanel.SmileyViewModel target, String text, int kind) {
        this.kind = kind;
        this.target = target;
        this.text = text;
    }

    @Override
    public final void run() {
        int fragmentFlag = this.kind;
        String text = this.text;
        SmileyPanel.SmileyViewModel target = this.target;
        switch (fragmentFlag) {
            case 0:
                target.addRecent(text);
                return;
            default:
                target.removeRecent(text);
        }
    }
}
