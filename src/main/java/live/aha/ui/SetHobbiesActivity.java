/*
 * Lets the user pick up to five hobbies from a fixed table of string resources and save them to
 * the profile. The selection is kept as a boolean per table index, loaded from and saved to
 * SessionManager.hobbies as JSON of the form {"d":[indices]}. The list is a grid whose span count
 * is the screen width, so each tag takes a span equal to its measured label width plus padding and
 * tags flow like wrapped chips. Tapping a tag toggles its flag, and Save sends the chosen indices
 * as the "hob" field.
 */
package live.aha.ui;

import app.util.AnimHelper;
import app.util.AppUtils;
import app.chat.action.ProfileUpdateRequest;
import app.effect.UserProfile2;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetHobbiesActivity extends SwipeActionBarActivity {

    /**
     * Display labels, indexed the same way as hobbySelected and UserProfile2.getHobbyResIds().
     */
    private String[] hobbyNames;

    /**
     * True at index i when hobby i is selected. The adapter reads and toggles it, and Save
     * serialises it.
     */
    private boolean[] hobbySelected;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_hobbies);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.topics);


        final int[] ids = UserProfile2.getHobbyResIds();
        final int size = ids.length;
        final String[] names = new String[size];
        for (int i = 0; i < size; ++i) {
            names[i] = getString(ids[i]);
        }
        hobbyNames = names;
        hobbySelected = new boolean[size];
        try {
            // An empty string leaves everything unselected. A null or malformed value, or an index
            // outside the table, is caught and keeps whatever flags were set before the failure.
            final String json = SessionManager.hobbies;
            if (json.length() > 0) {
                JSONObject jo = new JSONObject(json);
                JSONArray ja = jo.getJSONArray("d");
                final int len = ja.length();
                for (int i = 0; i < len; i++) {
                    hobbySelected[ja.getInt(i)] = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        RecyclerView recycler = findViewById(R.id.list);

        // The span count equals the screen width, so the spans returned below work as pixel
        // widths.
        GridLayoutManager glm = new GridLayoutManager(this, AppUtils.getScreenWidth(this));
        final int someDp = 18;
        final Rect bounds = new Rect();
        final Activity ctx=this;
        // A single Paint and Rect are reused for every measurement to avoid allocating on each
        // layout pass.
        final Paint paint = new Paint();
        // each tag spans the width of its label text plus padding
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                final String t = hobbyNames[position];
                paint.setTextSize(AppUtils.dpToPx(ctx, someDp));
                paint.getTextBounds(t, 0, t.length(), bounds);
                final int width = bounds.width();
                // Label width plus 45 dp of padding. For example, a label measuring 120 px on a
                // device where 45 dp is 135 px takes 255 spans.
                return width + AppUtils.dpToPx(ctx, 45);
            }
        });
        recycler.setLayoutManager(glm);
        HobbyAdapter ad = new HobbyAdapter(this);

        recycler.setAdapter(ad);


    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final  MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
            return true;
        }
        if (id == R.id.action_save) {
            // Builds {"d":[...]} from the selected indices in ascending order. For example, flags
            // at 1 and 4 give {"d":[1,4]}.
            try {
                final ArrayList<String> keys = new ArrayList<>();
                keys.add("hob");

                final ArrayList<String> values = new ArrayList<>();


                JSONObject json = new JSONObject();
                JSONArray ja = new JSONArray();
                final int size = hobbySelected.length;
                for (int i = 0; i < size; ++i) {
                    if (hobbySelected[i]) ja.put(i);
                }
                json.put("d", ja);
                final String hobbiesJson = json.toString();
                values.add(hobbiesJson);
                // A result of 0 means success. Only then is the session copy updated, RESULT_OK
                // set and the screen closed. Any other code is shown in a toast and the screen
                // stays open.
                ProfileUpdateRequest.enqueueProfileUpdate(this, keys, values,(result,nil)->{
                    if(result==0) {
                        SessionManager.hobbies = hobbiesJson;
                        setResult(RESULT_OK);
                        AppUtils.showLongToast(this, R.string.saved);
                        finish();
                    } else {
                        AppUtils.showLongToast(this, "ERROR:" + result);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Save also falls through to the superclass while the update is still pending.
        return super.onOptionsItemSelected(item);
    }

    public final class HobbyAdapter extends RecyclerView.Adapter implements View.OnClickListener {


        private final Activity activity;

        private final LayoutInflater inflater;

        public HobbyAdapter(Activity act) {
            activity = act;
            inflater = act.getLayoutInflater();
        }

        @Override
        public final int getItemCount() {
            return hobbyNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final HobbyViewHolder vh = (HobbyViewHolder) holder;
            // The position is stored as the tag so that the shared click listener knows which flag
            // to flip.
            vh.itemView.setTag(position);
            final String hb = hobbyNames[position];
            vh.getTextView().setText(hb);

            if (hobbySelected[position]) {
                vh.getTextView().setBackgroundResource(R.drawable.bt_hobby_set_sel);
            } else {
                vh.getTextView().setBackgroundResource(R.drawable.bt_hobby_set);
            }

        }


        /**
         * Deselecting is always allowed. Selecting is refused once five hobbies are chosen. For
         * example, with five selected, tapping a sixth shows the limit error, while tapping a
         * selected one drops the count to four.
         */
        @Override
        public final void onClick(View v) {
            final int position = (int) v.getTag();
            if (!hobbySelected[position]) {
                int selected = 0;
                final int size = hobbySelected.length;
                for (int i = 0; i < size; ++i) {
                    if (hobbySelected[i]) ++selected;
                }
                if (selected == 5) {
                    AppUtils.showLongToast(activity, R.string.error_profile_limit);
                    return;
                }
            }

            hobbySelected[position] = !hobbySelected[position];
            // The whole list is rebound so the tapped tag's background switches between the
            // selected and unselected drawables.
            notifyDataSetChanged();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.sub_hobby_tag, parent, false);
            // One adapter instance handles clicks for every tag.
            v.setOnClickListener(this);
            return new HobbyViewHolder(v);
        }

        final class HobbyViewHolder extends RecyclerView.ViewHolder {

            private TextView textView;

            HobbyViewHolder(final View view) {
                super(view);
                textView = view.findViewById(R.id.tv);
            }

            public TextView getTextView() {
                return textView;
            }
        }

    }
}
