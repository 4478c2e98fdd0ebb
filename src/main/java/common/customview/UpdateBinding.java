/*
 * Update callback routed by kind. Kind 0 forwards the code and payload to a CountryListDialog's
 * onCountrySelected; any other kind passes them, with the captured MutableLiveData, to
 * ChatRoomDailyDialog.onVideoRewardResult.
 */
package common.customview;

import androidx.lifecycle.MutableLiveData;

import call.UpdateCallback;

public final class UpdateBinding implements UpdateCallback {
    public final int kind;
    public final Object target;

    public UpdateBinding(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        switch (this.kind) {
            case 0:
                ((RoomSearchDialog.CountryListDialog) this.target).onCountrySelected(i, obj);
                return;
            default:
                ChatRoomDailyDialog.onVideoRewardResult((MutableLiveData) this.target, i, obj);
                return;
        }
    }
}
