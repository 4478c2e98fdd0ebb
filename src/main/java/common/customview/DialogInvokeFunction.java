package common.customview;

import androidx.fragment.app.DialogFragment;

import androidx.core.util.Pair;

import kotlin.jvm.functions.Function1;

/**
 * Converts a value by calling a static method of the captured dialog's class.
 * The {@link #type} field selects the conversion:
 * <ul>
 *   <li>{@code 0} — {@link BlockUserListDialog#toUserListData};</li>
 *   <li>any other value — a new {@link RoomSearchDialog.DataLoaderHelper}.</li>
 * </ul>
 */
public final class DialogInvokeFunction implements Function1 {

    public final int type;
    public final DialogFragment host;

    public DialogInvokeFunction(DialogFragment host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public Object invoke(Object arg) {
        // Each branch returns the handler's result directly. The argument must be Pair for
        // 0 and a String otherwise, or the cast throws.
        switch (type) {
        case 0:
            return ((BlockUserListDialog) host).toUserListData((Pair) arg);
        default:
            return new RoomSearchDialog.DataLoaderHelper(host.getContext(), (String) arg);
        }
    }
}
