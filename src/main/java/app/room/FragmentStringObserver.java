/*
 * LiveData observer that shows each non-empty string it receives as a long toast in the fragment's
 * host activity.
 */
package app.room;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.dorraro.voice.BaseChatRoomListActivity;

import app.util.AppUtils;

public final class FragmentStringObserver implements Observer {

    private final BaseChatRoomListActivity.RoomListFragment holder;

    public FragmentStringObserver(BaseChatRoomListActivity.RoomListFragment holder) {
        this.holder = holder;
    }

    @Override
    public final void onChanged(Object value) {
        final String sv = (String) value;
        // Null and empty strings are skipped, so clearing the value posts no toast.
        if (!TextUtils.isEmpty(sv)) {
            AppUtils.showLongToast(holder.getActivity(), sv);
        }
    }
}
