/*
 * Shows an array of text tags in a RecyclerView with the selected-tag background on every chip;
 * clearTags swaps in an empty array and refreshes the list.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import live.aha.ui.R;

public final class HobbyTagAdapter extends RecyclerView.Adapter<HobbyTagAdapter.HobbyTagViewHolder> {
    private final LayoutInflater inflater;
    private final Activity activity;
    /**
     * The array is held as given and must not be null, because getItemCount reads its length
     * directly.
     */
    private String[] tags;

    public HobbyTagAdapter(Activity activity, String[] tags) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.tags = tags;
    }

    public final void clearTags() {
        this.tags = new String[0];
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return tags.length;
    }

    @Override
    public final void onBindViewHolder(@NonNull HobbyTagAdapter.HobbyTagViewHolder holder, int pos) {
        final String tag = this.tags[pos];
        holder.label.setText(tag);
    }

    @Override
    public final HobbyTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = this.inflater.inflate(R.layout.sub_hobby_tag, parent, false);
        // The background is set once per created view because binding only changes the text, so
        // every tag appears selected.
        v.findViewById(R.id.tv).setBackgroundResource(R.drawable.bkg_hobby_tag_sel);
        return new HobbyTagViewHolder(v);
    }

    static final class HobbyTagViewHolder extends RecyclerView.ViewHolder {
        private TextView label;

        HobbyTagViewHolder(View view) {
            super(view);
            // The label is looked up once here and reused on each bind.
            this.label = view.findViewById(R.id.tv);
        }
    }
}
