package common.customview;

import androidx.lifecycle.MutableLiveData;

import call.UpdateCallback;

import java.util.ArrayList;

/**
 * Forwards an update result together with two captured objects. The {@link #type} field selects
 * the handler:
 * <ul>
 *   <li>{@code 0} — {@link GiftHistoryDialog.DataFetchHelper#onUserInfoLoaded} with the helper and
 *       a list;</li>
 *   <li>any other value — {@link ChatRoomDailyDialog#executeInBackground} with the dialog and a
 *       live-data holder.</li>
 * </ul>
 */
public final class DataUpdateListener implements UpdateCallback {

    public final int type;
    public final Object host;
    /**
     * A list for 0 and a MutableLiveData otherwise; host must then be a DataFetchHelper or a
     * ChatRoomDailyDialog to match.
     */
    public final Object item;

    public DataUpdateListener(int type, Object host, Object item) {
        this.type = type;
        this.host = host;
        this.item = item;
    }

    @Override
    public void onUpdate(int resultCode, Object result) {
        // Only 0 reaches onUserInfoLoaded; every other value goes to executeInBackground, with the
        // result code and result appended.
        switch (type) {
        case 0:
            GiftHistoryDialog.DataFetchHelper.onUserInfoLoaded((GiftHistoryDialog.DataFetchHelper) host, (ArrayList) item, resultCode, result);
            break;
        default:
            ((ChatRoomDailyDialog) host).executeInBackground((MutableLiveData) item, resultCode, result);
            break;
        }
    }
}
