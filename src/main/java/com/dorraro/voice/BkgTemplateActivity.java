/*
 * Lists room background templates in a four-column grid and applies the one the user picks. Tile 0
 * means "no background": tapping it finishes if nothing is selected, and otherwise sends
 * UpdateRequest.runUpdate with an empty id. Any other tile launches BkgPreviewActivity with that
 * id through pickerLauncher. handleTemplateResult takes an OK preview result, checks the session
 * and the network, and either finishes, if the id equals the current one, or sends the update with
 * a BkgUpdateListener. selectedId, read from the launching intent, decides which tile the adapter
 * highlights.
 */
package com.dorraro.voice;

import app.chatroom.UpdateRequest;
import app.room.ActivityResultHandler;
import app.room.BkgUpdateListener;
import app.room.RoomUpdateDispatcher;
import app.room.UserInfoCache;
import app.theme.SpeedAnimationListener;
import app.theme.ThemeManager;
import util.ActivityStyler;
import app.util.AnimHelper;
import app.util.AppUtils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.MyViewHolder;

import androidx.activity.result.contract.ActivityResultContracts;

import io.agora.chatroom.R;

import androidx.activity.result.ActivityResultLauncher;

public class BkgTemplateActivity extends SwipeActionBarActivity implements View.OnClickListener {
    /**
     * The background currently in use. onCreate overwrites it with the "live.aha.dt" extra, which
     * may be null. Every check that reads it (TextUtils.isEmpty, or equals called on another
     * string) treats null the same as no selection.
     */
    private String selectedId = "";
    private RecyclerView recyclerView;
    /**
     * Launches BkgPreviewActivity. It is registered in onCreate, and onClick uses it only after
     * that.
     */
    private ActivityResultLauncher<Intent> pickerLauncher;

    /**
     * Shows one tile per TEMPLATE_IDS entry. The ids are the positions, so they stay stable
     * because the array never changes.
     */
    static final class TemplateGridAdapter extends RecyclerView.Adapter {

        private final int columnWidth;
        private final BkgTemplateActivity owner;

        public TemplateGridAdapter(BkgTemplateActivity owner) {
            this.owner = owner;
            // A quarter of the screen width, to match the four columns set in onCreate. For
            // example, a 1080 px screen gives 270 px tiles.
            columnWidth = AppUtils.getScreenWidth(owner) / 4;
            setHasStableIds(true);
        }

        @Override
        public final int getItemCount() {
            return TEMPLATE_IDS.length;

        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getItemViewType(int position) {
            // View type 0 is used only for the first entry, the "no background" tile, which is
            // laid out differently from the image tiles.
            return position == 0 ? 0 : 1;
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final ImageView iv;
            MyViewHolder vh;
            final int w = columnWidth;
            final BkgTemplateActivity activity = this.owner;
            if (viewType == 0) {
                iv = new ImageView(activity);
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iv.setBackgroundResource(R.drawable.ch_bkg_lv_selected);
                iv.setImageResource(R.drawable.ic_disable);
                // -1 is MATCH_PARENT width. The height is half a column, so with 270 px columns
                // this tile is 135 px tall.
                iv.setLayoutParams(new ViewGroup.LayoutParams(-1, (w >> 1)));
                // View.setForeground exists only from API 23, so on older devices the tiles have
                // no foreground overlay.
                if (Build.VERSION.SDK_INT >= 23) {
                    iv.setForeground(ThemeManager.getDrawableOrNull(activity, R.drawable.ch_bkg_lv_selected));
                }
                vh = new MyViewHolder(iv);
                // Every tile sends its clicks to the activity, whose onClick finds the position
                // through recyclerView.getChildAdapterPosition.
                iv.setOnClickListener(activity);
            } else {
                iv = new ImageView(activity);
                // Image tiles are square: both sides equal columnWidth.
                iv.setLayoutParams(new ViewGroup.LayoutParams(-1, (w)));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setOnClickListener(activity);
                if (Build.VERSION.SDK_INT >= 23) {
                    iv.setForeground(ThemeManager.getDrawableOrNull(activity, R.drawable.ch_bkg_lv_selected));
                }
                vh = new MyViewHolder(iv);

            }
            return vh;
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            final MyViewHolder vh = (MyViewHolder) holder;
            final String id = TEMPLATE_IDS[position];
            // Both branches run on every bind because holders are recycled. For tile 0 this also
            // replaces the selected-state background set in onCreateViewHolder. Its id "" matches
            // when selectedId is "", which highlights the "none" tile.
            if (id.equals(getSelectedId(owner))) {
                vh.itemView.setBackgroundColor(0xCF404040);
            } else {
                vh.itemView.setBackgroundResource(0);
            }
            // Tile 0 loads no image and keeps the ic_disable icon.
            if (position == 0) {
                return;
            }
            // Thumbnails use the 480_480 size, while the preview loads the 1080_1920 version of
            // the same id.
            final String URL = "https://cdn.example/0room_bkg/480_480/" + TEMPLATE_IDS[position] + ".jpeg";
            // Lottie animation shown while the thumbnail loads.
            final LottieDrawable loadingDrawable = new LottieDrawable();
            LottieCompositionFactory.fromRawRes(owner, live.aha.ui.R.raw.loading_infinite)
                    .addListener(new SpeedAnimationListener(loadingDrawable));
            Glide.with(owner)
                    .load(URL)
                    .placeholder(loadingDrawable)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(new ViewHolderImageTarget(position, vh));
        }
    }


    static String getSelectedId(BkgTemplateActivity owner) {
        return owner.selectedId;
    }


    /**
     * Index 0 is the empty "no background" entry. Every other entry is sent to BkgPreviewActivity,
     * where an entry that fails isValidBkgId would be previewed, and returned, as an empty id.
     */
    public static final String[] TEMPLATE_IDS = {"", "1jz3", "20pr", "0kn2", "1yqb", "0ku4",
            "04e9", "1bl7", "1107", "19v0", "00jx", "00lj", "0e5g", "0d7k", "00tb", "02bo", "038z",
            "03h6", "04ft", "0mve", "04kt", "04zl", "056q", "058b", "05d1", "05fx", "0apb", "0606",
            "06dg", "07dg", "07zm", "080d", "0875", "08b2", "08b3", "08eb", "08he", "08jc", "08yr",
            "08yx", "0940", "09ax", "09h3", "0a3r", "0a4b", "0aip", "0ap7", "0ave", "0b20", "0b8y",
            "0bwc", "0c1t", "0c25", "0clj", "0csz", "0ctq", "0cwa", "0cx5", "0dc9", "0dcv", "0e1j",
            "0e2k", "0e6y", "0eq4", "0eu1", "0f1n", "0f2b", "0fcp", "0fg0", "0fk4", "0flg", "0frv",
            "0g6p", "0g6q", "0g88", "0g8w", "0gxz", "0h0t", "0h9h", "0hdq", "0i69", "0irz", "0itj",
            "0j25", "0j94", "0jbm", "0jil", "0jmb", "0jsg", "0jxt", "0kaa", "0kbi", "0ke2", "0kjg",
            "0kpo", "0kpz", "0kwf", "0l38", "0l94", "0lz5", "0m1q", "0m1x", "0mbt", "0mhh", "0naj",
            "0nc9", "0nl5", "0nnp", "0ns1", "0nvv", "0o68", "0ohc", "0ohn", "0oli", "0olq", "0p6e",
            "0pay", "0pcn", "0pfx", "0pg1", "0pgm", "0pgo", "0piv", "0qee", "0qf9", "0qhz", "0qiq",
            "0qjl", "0qme", "0qym", "0r1r", "0rex", "0rlm", "0ro5", "0rr6", "0s1e", "0se1","0smo","0snk","0spc", "0tkf", "0u1g", "0uln",
            "0und", "0v75", "0vid", "0vji", "0vtn", "0vwt", "0w87", "0w8z", "0w9u", "0wbz", "0wis",
            "0wsc", "0xjf", "0xuz", "0y3g", "0yc5", "0yf8", "0yha", "0yli", "0ymu", "0z9u", "0zdk",
            "0zdo", "0zjn", "0zr3", "0zw0", "0zwn","10a2","10fl","10xu","110r","112g","11vc","11vu","12lx","135j","14i9","14mu","14oe","14sy","14vb","154l","15lt","15rs","160v","1633","165v","16e7","16eg","16ge","1708","1732","17dy","17h4","17id","17k3","17ke","17nc","18a3","18aw","18rl","18v4",
            "191u","19d7","19ix","1a4q","1a5k","1anw","1aqa","1aqj","1awp","1b1c","1b8p","1bbc","1bcy","1bfr","1bp0","1btt","1c5d","1c6c","1c79","1ccw","1cdv","1cjc","1cmk","1cvd","1d2q","1d8x","1dmy","1dvp","1dzl","1e21","1ead","1eca","1efb","1eoh","1f6g","1f9d","1fa8","1fg7","1g8q","1gl5","1gnc",
            "1gp2","1guu","1guv","1gwc","1hl9","1hpt","1hvz","1i8q","1iaf","1icc","1ime","1ipa","1iz7","1jaq","1jb7","1juz","1jz1",

            "1kjn","1l2l","1lr1","1lsl","1luh","1lwr","1lyx","1lzh","1m4d","1mij","1mmf","1mnh","1mpc","1mt9","1mtd","1n3r","1n4d","1n7x","1n9t","1ngd","1nnc","1o0y","1o2f","1o6x","1o90","1o9p","1obo","1osc","1oyb",
            "1p34","1p46","1p4i","1p6f","1p7p","1pze","1q7n","1qg2","1qhe","1ql7","1qnp","1qoo","1r81","1ryb","1s8f","1sm1","1srp","1ss8","1t7h","1tgr","1tqt","1tsg","1txj","1tyi","1u6h","1uk6","1v0b","1v29","1v2d","1v5f","1vui","1wav","1wrz","1wzc","1x0y","1x4c","1x7l","1xlm","1xoc","1xu5","1xug","1y5r","1y5t","1y6t","1yad","1yda","1yjq","1yk6","1ynd","1ynz","1yp6","1z19","1z8f","1zf0","1zp6","1zq9","1zzo",

            "20cc","211l","2178",
    };

    @Override
    public final void onClick(View v) {
        // -1 (RecyclerView.NO_POSITION) happens when the view is no longer tied to an adapter
        // position; the click is then ignored.
        final int i = recyclerView.getChildAdapterPosition(v);
        if (i == -1) {
            return;
        }
        final BkgTemplateActivity activity = this;
        if (i == 0) {
            // With no current background there is nothing to clear, so the screen simply closes.
            if (TextUtils.isEmpty(selectedId)) {
                finish();
            } else {
                // Each failed precondition shows a toast and keeps the screen open, so the user
                // can retry.
                if (!UserInfoCache.isSessionActive()) {
                    AppUtils.showLongToast(this, live.aha.ui.R.string.error_not_connected);
                    return;
                }
                if (!AppUtils.isNetworkConnected(this)) {
                    AppUtils.showLongToast(this, live.aha.ui.R.string.error_network_not_available);
                    return;
                }
                // Passing an empty id as the new background clears the current one. The dispatcher
                // gets position i, which is always 0 here.
                UpdateRequest.runUpdate(activity, UserInfoCache.currentUserId, "", new RoomUpdateDispatcher(activity, i));
            }
        } else {
            Intent intent = new Intent(activity, BkgPreviewActivity.class);
            intent.putExtra("live.aha.dt", TEMPLATE_IDS[i]);
            // The preview does not apply anything itself; its OK result carries the id back
            // through this launcher.
            pickerLauncher.launch(intent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final BkgTemplateActivity activity = this;
        setContentView(R.layout.bkg_template);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.ch_static_theme);
        ActivityStyler.applyStyle(activity);
        findViewById(R.id.layout_total).setBackgroundColor(getResources().getColor(R.color.ch_background));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // May be null when the caller passes no extra; see selectedId.
        selectedId = getIntent().getStringExtra("live.aha.dt");
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(new TemplateGridAdapter(activity));
        // Registered on every onCreate, before the activity starts, as ActivityResult registration
        // requires.
        this.pickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(activity, 2));

    }

    public static void handleTemplateResult(BkgTemplateActivity thisActivity, ActivityResult result) {
        // Cancelled previews end here, including the non-VIP path in BkgPreviewActivity, which
        // finishes without setting a result.
        if (result.getResultCode() != RESULT_OK) {
            return;
        }
        if (!UserInfoCache.isSessionActive()) {
            AppUtils.showLongToast(thisActivity, live.aha.ui.R.string.error_not_connected);
            return;
        }
        if (!AppUtils.isNetworkConnected(thisActivity)) {
            AppUtils.showLongToast(thisActivity, live.aha.ui.R.string.error_network_not_available);
            return;
        }
        // This is the id as returned by the preview, so it is "" if the preview rejected the id it
        // was given.
        final String bkgId = result.getData().getStringExtra("live.aha.dt");
        // Choosing the background already in use sends no request and just closes the screen.
        if (bkgId.equals(thisActivity.selectedId)) {
            thisActivity.finish();
            return;
        }
        UpdateRequest.runUpdate(thisActivity,
                UserInfoCache.currentUserId, bkgId, new BkgUpdateListener(thisActivity, bkgId));

    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up button closes the screen with the helper's transition instead of the default.
            AnimHelper.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
