/*
 * LiveData observer that hands each new music list to MusicLocalListDialog.showListResult,
 * together with the title view, RecyclerView and check listener captured at construction, so the
 * dialog does all the rendering.
 */
package common.customview;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class LocalMusicObserver implements androidx.lifecycle.Observer {
    public final MusicLocalListDialog dialog;
    public final MusicLocalListDialog.OnItemCheckedListener listener;
    public final RecyclerView recyclerView;
    public final TextView titleView;

    public LocalMusicObserver(MusicLocalListDialog musicLocalListDialog, TextView textView, RecyclerView recyclerView, ListItemListener listItemCheckedListener) {
        this.dialog = musicLocalListDialog;
        this.titleView = textView;
        this.recyclerView = recyclerView;
        this.listener = listItemCheckedListener;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        MusicLocalListDialog musicLocalListDialog = this.dialog;
        // The value is cast to a raw ArrayList: a null value passes through as null, and any
        // non-list value throws ClassCastException.
        musicLocalListDialog.showListResult(this.titleView, this.recyclerView, this.listener, (ArrayList) obj);
    }
}
