package handlers;

import android.view.View;

import com.renlevik.view.arcmenu.ArcMenuFlat;

/**
 * A click handed to the action its kind names. Kind 0: the arc menu's centre button opens or
 * closes the menu (target is the ArcMenuFlat).
 */
public final class DispatchingClickListener implements View.OnClickListener {
    private final Object target;
    private final int kind;

    public DispatchingClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
            default:
                ArcMenuFlat.toggleMenu((ArcMenuFlat) target);
                break;
        }
    }
}
