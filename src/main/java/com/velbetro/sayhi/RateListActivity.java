package com.velbetro.sayhi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.UserPrefs;
import app.util.AnimHelper;
import app.util.AppUtils;

import com.melrabex.chatroulette.request.EncryptedRequest;

import java.util.ArrayList;

import live.aha.ui.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Where the rate prompt's other button leads (app.util.RateListClickListener, "live.aha.dt" = 3,
 * the prompt as source): the user writes what should be better instead of rating. Each note is
 * kept on the device ("rxs" "rtLst", per account, since logout clears "rxs"), shown newest first
 * and mailed to support with the same account token the settings' feedback mail carries.
 * <p>
 * The stored notes are read off the UI thread (BackgroundTaskRunnable kind 2, reload) and put at
 * the top of the list one by one on the UI thread (UiRunnable kind 0), as a new note is.
 */
public class RateListActivity extends SwipeActionBarActivity implements View.OnClickListener {

    private static final String PREFS = "rxs";
    private static final String KEY = "rtLst";

    /** One note: its text, when it was written, and where the screen was opened from. */
    public static final class Entry {
        public final String text;
        public final long time;
        public final int source;

        public Entry(String text, long time, int source) {
            this.text = text;
            this.time = time;
            this.source = source;
        }
    }

    /** Newest first. Touched on the UI thread only. */
    private static final ArrayList<Entry> list = new ArrayList<>();

    public static ArrayList<Entry> getList() {
        return list;
    }

    public static Adapter getAdapter(RateListActivity a) {
        return a.adapter;
    }

    public static final class Adapter extends RecyclerView.Adapter<Adapter.Holder> {
        public final RateListActivity outer;

        Adapter(RateListActivity outer) {
            this.outer = outer;
        }

        static final class Holder extends RecyclerView.ViewHolder {
            final TextView text;
            final TextView time;

            Holder(View v) {
                super(v);
                text = v.findViewById(android.R.id.text1);
                time = v.findViewById(android.R.id.text2);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final Entry e = list.get(position);
            holder.text.setText(e.text);
            holder.time.setText(DateUtils.formatDateTime(outer, e.time,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    private Adapter adapter;
    private EditText input;
    private int source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = getIntent().getIntExtra("live.aha.dt", 0);

        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final RecyclerView rv = new RecyclerView(this);
        rv.setId(android.R.id.list);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Adapter(this);
        rv.setAdapter(adapter);
        root.addView(rv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        final LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        input = new EditText(this);
        input.setId(R.id.et);
        input.setHint(R.string.delete_account_reason1_2_explain);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        final Button send = new Button(this);
        send.setId(android.R.id.button1);
        send.setText(R.string.send);
        send.setOnClickListener(this);
        bar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.feedback);
        }

        // The list is shared; this screen fills it again from what is stored.
        list.clear();
        adapter.notifyDataSetChanged();
        new Thread(new BackgroundTaskRunnable(this, 2)).start();
    }

    /**
     * Worker thread (BackgroundTaskRunnable kind 2): the stored notes, oldest first, each put at
     * the top of the list on the UI thread, so the newest ends up first.
     */
    public static void reload(RateListActivity a) {
        final JSONArray stored = load(a);
        for (int i = 0, n = stored.length(); i < n; i++) {
            final JSONObject o = stored.optJSONObject(i);
            if (o != null) {
                final Entry e = new Entry(o.optString("d"), o.optLong("t"), o.optInt("s"));
                a.runOnUiThread(new UiRunnable(0, a.adapter, e));
            }
        }
    }

    private static JSONArray load(Context c) {
        try {
            return new JSONArray(c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static void store(Context c, Entry e) {
        try {
            final JSONArray stored = load(c);
            stored.put(new JSONObject().put("d", e.text).put("t", e.time).put("s", e.source));
            final SharedPreferences.Editor ed = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
            ed.putString(KEY, stored.toString()).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        final String text = input.getText().toString().trim();
        if (text.length() == 0) {
            AppUtils.showLongToast(this, R.string.error_empty_reason);
            return;
        }
        final Entry e = new Entry(text, System.currentTimeMillis(), source);
        store(this, e);
        new UiRunnable(0, adapter, e).run();
        input.setText("");
        sendMail(text);
    }

    /** The note to support, followed by the account token that ActivityNavigator.sendFeedback adds. */
    private void sendMail(String text) {
        String hiNo = UserPrefs.getHiNo(this);
        if (hiNo == null) {
            hiNo = "";
        }
        final String token = EncryptedRequest.encryptWithDefaultKey(
                hiNo + '_' + System.currentTimeMillis() + '_' + AppUtils.getVersionCode(this) + "_a");
        AppUtils.sendFeedbackEmail(this, getString(R.string.feedback),
                text + "\n\nSuggestions & Feedback: " + token, getString(R.string.support_email));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
