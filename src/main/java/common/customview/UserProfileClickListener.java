package common.customview;

import android.view.View;

/**
 * Forwards a tap to the wrapped UserProfileDialog. The {@link #type} field selects the handler:
 * <ul>
 *   <li>{@code 0} — {@link UserProfileDialog#onPrimaryActionClick};</li>
 *   <li>any other value — {@link UserProfileDialog#onSecondaryActionClick}.</li>
 * </ul>
 */
public final class UserProfileClickListener implements View.OnClickListener {

    public final int type;
    public final UserProfileDialog dialog;

    /**
     * Arguments are stored as given; a null dialog passes through to the handler unchanged.
     */
    public UserProfileClickListener(UserProfileDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Only 0 selects the primary handler; every other value, negatives included, goes to the
        // secondary one.
        switch (type) {
        case 0:
            UserProfileDialog.onPrimaryActionClick(dialog, view);
            break;
        default:
            UserProfileDialog.onSecondaryActionClick(dialog, view);
            break;
        }
    }
}
