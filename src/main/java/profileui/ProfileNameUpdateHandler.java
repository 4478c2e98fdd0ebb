/*
 * Callback for the name update enqueued by saveNameFromDialog; it passes the result code, with the
 * stored controller, view and trimmed name, to applyNameUpdate, which does the UI-thread work. The
 * result object is ignored.
 */
package profileui;

import android.view.View;

import call.UpdateCallback;

public final class ProfileNameUpdateHandler implements UpdateCallback {
    public final ProfileHeaderController owner;
    public final View view;
    public final String text;

    public ProfileNameUpdateHandler(final ProfileHeaderController owner, final View view, final String text) {
        this.owner = owner;
        this.view = view;
        this.text = text;
    }

    @Override
    public final void onUpdate(final int code, final Object result) {
        final ProfileHeaderController owner = this.owner;
        final View view = this.view;
        final String text = this.text;

        ProfileHeaderController.applyNameUpdate(owner, view, text, code);
    }
}
