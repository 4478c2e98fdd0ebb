package common.customview;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

/**
 * Passes each delivered value, together with the captured dialog, view and extra object, to a
 * static handler. The {@link #type} field selects the handler:
 * <ul>
 *   <li>{@code 0} — {@link EditAudioMixingDialog#updatePlayState} with an {@link ImageView} and a
 *       {@link Handler};</li>
 *   <li>any other value — {@link UserProfileDialog#updateActionButton} with a {@link Button} and a
 *       string.</li>
 * </ul>
 */
public final class AudioMixingObserver implements androidx.lifecycle.Observer {

    public final int type;
    public final DialogFragment host;
    public final View view;
    /**
     * Its class depends on type: a Handler for 0, a String otherwise. Likewise, view is an
     * ImageView for 0 and a Button otherwise.
     */
    public final Object data;

    public AudioMixingObserver(DialogFragment host, View view, Object data, int type) {
        this.type = type;
        this.host = host;
        this.view = view;
        this.data = data;
    }

    @Override
    public void onChanged(Object value) {
        // The delivered value is an int[] for 0 and a String otherwise, and the cast fails on any
        // other class. A null value passes either cast.
        switch (type) {
        case 0:
            ((EditAudioMixingDialog) host).updatePlayState((ImageView) view, (Handler) data,
                    (int[]) value);
            break;
        default:
            UserProfileDialog.updateActionButton((UserProfileDialog) host, (Button) view, (String) data,
                    (String) value);
            break;
        }
    }
}
