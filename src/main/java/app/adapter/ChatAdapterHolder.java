package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import call.UpdateCallback;

/**
 * A list's download callback that knows its adapter (outer), which NotifyDataRunnable redraws.
 */
abstract class ChatAdapterHolder implements UpdateCallback {
    final RecyclerView.Adapter<?> outer;

    ChatAdapterHolder(RecyclerView.Adapter<?> outer) {
        this.outer = outer;
    }
}
