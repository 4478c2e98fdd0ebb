/*
 * Shows one animation package as a four-column grid of animated previews, with a loading dialog
 * that reports download progress and a dialog that turns one animation into a GIF file.
 * AnimViewModel keeps one loading LiveData and one progress LiveData per package in static maps.
 * That means the activity, the loader dialog and any later screen asking for the same package
 * share a single download. downloadAnim fetches each missing preview and frame, reporting [done,
 * total] pairs, then posts a loaded AnimPack; on failure it drops the cached state and posts the
 * package name on the shared refresh signal. AnimAdapter decodes AnimationDrawables on
 * SessionManager.executor and caches them by name. GifEncoderDialog publishes the finished GIF
 * through its resultFile LiveData.
 */
package com.velbetro.sayhi.viewhelper;

import app.banner.AnimListClickListener;
import app.banner.AnimResultObserver;
import app.banner.ErrorToastObserver;
import app.banner.FragmentUpdateListener;
import app.banner.GifSaveObserver;
import app.banner.GifTask;
import app.banner.MultiTaskRunnable;
import app.banner.ProgressTextObserver;
import call.UpdateCallback;
import app.chat.CdnConfig;
import app.theme.ThemeManager;
import app.util.AnimHelper;
import app.util.AnimPack;
import app.util.AppUtils;
import app.util.GifEncoder;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrabex.chatroulette.request.GifSaveTask;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import live.aha.ui.R;

import org.json.JSONException;

public class AnimListActivity extends SwipeActionBarActivity {
    public static final int FLAG_VALUE;

    static {
        FLAG_VALUE = 0;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setTransparentStatusBar(this);
        // Runs after the status-bar helper so FLAG_TRANSLUCENT_STATUS ends up cleared whatever
        // that helper set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ThemeManager.inflateThemedView(this, R.layout.activity_anim_list, true);

        Intent intent = getIntent();
        // A missing intent, or a null or empty package extra, closes the screen at once; no view
        // model, observer or loader dialog is created in that case.
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("live.aha.dt"))) {
            AnimHelper.finishWithTransition(this, false);
            return;
        }
        final String title = getIntent().getStringExtra("live.aha.dt2");
        setTitle(title);

        final String pkg = intent.getStringExtra("live.aha.dt");
        final RecyclerView rv = findViewById(R.id.rv_anim);
        // Four columns match AnimAdapter's item height of a quarter of the screen width, so cells
        // come out roughly square.
        rv.setLayoutManager(new GridLayoutManager(this, 4));
        rv.addItemDecoration(new CellBorderDecoration());

        // Scoped to this activity, so a LoadAnimDialog hosted here asks the same store and gets
        // this same instance.
        final AnimViewModel viewModel = new ViewModelProvider(this,
                new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(AnimViewModel.class);

        // The refresh signal is static and shared by every screen and dialog; posting an empty
        // string overwrites a package name that an earlier failed load may have left in it.
        AnimViewModel.triggerRefresh();
        AnimViewModel.getRefreshSignal().observe(this, new ErrorToastObserver(this, pkg));

        // showItemMenu later casts the adapter's callback back to GifCallbackAdapter and reads
        // first as this activity and second as the package name.
        GifCallbackAdapter holder = new GifCallbackAdapter(this, pkg);

        // fetchAnim returns the cached LiveData when the package is already loading or loaded, so
        // a recreated activity does not start a second download.
        viewModel.fetchAnim(pkg).observe(this, new AnimListObserver(this,rv, holder));

        // Passes showListAct as false; cancelling this dialog closes the activity through
        // LoadAnimDialog.onCancel.
        LoadAnimDialog.showLoader(this, pkg, title, false);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gives every cell a 1px inset and strokes a rectangle half a pixel outside each child, so a
     * 1px stroke lands exactly in that inset.
     */
    private static final class CellBorderDecoration extends RecyclerView.ItemDecoration {
        private final Paint paint = new Paint();

        public CellBorderDecoration() {
            paint.setColor(0x00000000);
            paint.setStrokeWidth(1f); // 1px border
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // One pixel on every side leaves a 2px gap between neighbouring cells.
            outRect.set(1, 1, 1, 1);
        }

        @Override
        public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                // Example: a child with left edge 100 gets a stroke centred on 99.5, and with
                // width 1 it covers 99 to 100, the inset pixel.
                float left = child.getLeft() - 0.5f;
                float right = child.getRight() + 0.5f;
                float top = child.getTop() - 0.5f;
                float bottom = child.getBottom() + 0.5f;

                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes with the same transition as the other exits instead of
        // the default up navigation.
        if (item.getItemId() == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes its package, title and showListAct flag only from the argument bundle, so the values
     * survive the fragment being recreated.
     */
    public static class LoadAnimDialog extends DialogFragment {
        public static final int FLAG_VALUE;

        static {
            FLAG_VALUE = 0;
        }

        /**
         * Any exception from show, such as the one thrown once the host has saved its state, is
         * printed and the dialog is just not shown.
         */
        public static void showLoader(FragmentActivity fragmentActivity, String pkg, String n, boolean showListAct) {
            LoadAnimDialog dialog = new LoadAnimDialog();
            Bundle bundle = new Bundle();
            bundle.putString("pkg", pkg);
            bundle.putString("n", n);
            bundle.putBoolean("showListAct", showListAct);
            dialog.setArguments(bundle);
            try {
                dialog.show(fragmentActivity.getSupportFragmentManager(), LoadAnimDialog.class.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            FragmentActivity activity = getActivity();
            // Only the list screen is closed on cancel; any other host activity stays open.
            if (activity instanceof AnimListActivity) {
                AnimHelper.finishWithTransition(activity, false);
            }
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_load_anim, container, false);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // getArguments is assumed non-null, so the dialog must be created through showLoader.
            final String pkg = getArguments().getString("pkg");
            final String n = getArguments().getString("n");
            boolean showListAct = getArguments().getBoolean("showListAct", false);

            // share the activity's view model when hosted by the list screen
            ViewModelStoreOwner owner = getActivity() instanceof AnimListActivity
                    ? (AnimListActivity) getActivity()
                    : this;
            // getActivity must be attached here; the factory passes the Application to
            // AnimViewModel's constructor.
            final ViewModelProvider.Factory factory = new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication());
            final AnimViewModel viewModel = new ViewModelProvider(owner.getViewModelStore(), factory).get(AnimViewModel.class);

            AnimViewModel.triggerRefresh();
            // Observes only while the dialog's view exists, so a package name posted after a
            // failed download reaches it only while it is on screen.
            AnimViewModel.getRefreshSignal().observe(getViewLifecycleOwner(), new ListObserverDispatcher(1, this, pkg));

            // loadingStatesByPkg is static, so even with the dialog's own view model this returns
            // the LiveData already created for the package anywhere else.
            final LiveData<AnimPack> liveData = viewModel.fetchAnim(pkg);

            liveData.observe(getViewLifecycleOwner(), new AnimResultObserver(this, showListAct, pkg, n));

            // fetchAnim stores a progress LiveData whenever it creates a loading state; each value
            // is an int pair of files done and files total.
            final LiveData<int[]> progressLive = AnimViewModel.progressByPkg.get(pkg);
            if (progressLive != null) {
                final TextView tv = view.findViewById(R.id.tv_msg);
                progressLive.observe(getViewLifecycleOwner(), new ProgressTextObserver(tv));
            }
        }
    }

    public static final class AnimViewModel extends AndroidViewModel {

        /**
         * Both maps are static and outlive any view model instance. Access to loadingStatesByPkg
         * is synchronized on that map, and progressByPkg is written only inside the same lock.
         * Loading entries are removed only after a failure or cancellation, so a loaded pack stays
         * cached.
         */
        public static final HashMap<String, LiveData<AnimPack>> loadingStatesByPkg = new HashMap<>(20);
        public static final HashMap<String, LiveData<int[]>> progressByPkg = new HashMap<>(20);
        private static final MutableLiveData<String> refreshSignal = new MutableLiveData<>();
        /**
         * Set by onCleared and checked by downloadAnim after each file; it stops only the download
         * started by this instance.
         */
        private boolean cancelled = false;

        /**
         * postValue can be called from any thread; the value reaches observers on the main thread,
         * and a second post before dispatch replaces the first.
         */
        public static void triggerRefresh() {
            refreshSignal.postValue("");
        }

        /**
         * The check and the insert happen under one lock, so two callers asking for the same
         * package at once share one LiveData and one download.
         */
        public final LiveData<AnimPack> fetchAnim(String pkg) {
            synchronized (loadingStatesByPkg) {
                if (loadingStatesByPkg.containsKey(pkg)) {
                    return loadingStatesByPkg.get(pkg);
                }
                MutableLiveData<AnimPack> liveData = new MutableLiveData<>();
                MutableLiveData<int[]> progressLiveData = new MutableLiveData<>();
                progressByPkg.put(pkg, progressLiveData);
                loadingStatesByPkg.put(pkg, liveData);

                final Application application = getApplication();

                // The runnable is handed this view model, so the work it starts can see the
                // cancelled flag of this instance.
                SessionManager.executor.execute(new MultiTaskRunnable(this, application, pkg, liveData, progressLiveData, 0));

                return liveData;
            }
        }

        public AnimViewModel(@Nullable Application application) {
            super(application);
        }

        /**
         * Performs blocking HTTP and file I/O, so it must run off the main thread; every result
         * leaves through postValue for that reason.
         */
        public static void downloadAnim(AnimViewModel viewModel, Context ctx, String pkg, MutableLiveData<AnimPack> liveData, MutableLiveData<int[]> progressLiveData) {
            // A package already on disk is loaded and posted directly, with no progress values.
            if (AnimPack.isDownloaded(ctx, pkg)) {
                final AnimPack anim = new AnimPack(viewModel.getApplication(), pkg);
                anim.load();
                liveData.postValue(anim);
                return;
            }

            // A null entry list goes to the final else branch, which clears the loading state and
            // signals a refresh.
            final ArrayList<AnimPack.PluginAnim> den = AnimPack.listEntries(viewModel.getApplication(), pkg);
            if (den != null) {
                AnimPack.PluginAnim.preparePackage(pkg);
                int k = 0;
                int animPlugins = 0;
                final int fileCount;
                {
                    for (final AnimPack.PluginAnim entry : den) {
                        // Example: two entries with 3 and 5 frames give 4 + 6 = 10 files, so
                        // progress starts at [0, 10].
                        k += entry.frameCount + 1; // frames plus the preview image
                    }
                    fileCount = k;
                    progressLiveData.postValue(new int[]{0, fileCount});
                }

                boolean error = false;
                for (final AnimPack.PluginAnim entry : den) {
                    // Previews are stored in the app's private files directory under the entry
                    // name.
                    final File cvFile = ctx.getFileStreamPath(entry.name);
                    if (!cvFile.exists()) {
                        try {
                            // A failed preview marks the whole load as failed, but the loop goes
                            // on, so the other files are still fetched and progress still
                            // advances.
                            AppUtils.downloadScaledImage(ctx, entry.getPreviewUrl(), entry.name);
                        } catch (Exception e) {
                            error = true;
                            e.printStackTrace();
                        }
                        progressLiveData.postValue(new int[]{++animPlugins, fileCount});
                        // Cancellation is checked only after a preview was actually downloaded,
                        // not when it was already present.
                        if (viewModel.cancelled) {
                            removeLoadingState(pkg);
                            return;
                        }
                    } else {
                        progressLiveData.postValue(new int[]{++animPlugins, fileCount});
                    }

                    for (int i = 0; i < entry.frameCount; i++) {
                        final File frame = entry.getFrameFile(i);

                        if (!frame.exists()) {
                            String url = entry.getFrameUrl(i);
                            // download into a temp file, then rename it into place
                            File temp = new File(frame.getParentFile(), "tmp" + System.currentTimeMillis() + "_" + frame.getName());
                            boolean ok;

                            try {
                                // The stored frame URL goes through CdnConfig.route before the
                                // connection is opened.
                                URL url2 = new URL(CdnConfig.route(url));
                                HttpURLConnection urlConnection = (HttpURLConnection) url2.openConnection();
                                // A stalled server ends in an IOException after 15 seconds instead
                                // of blocking the executor thread indefinitely.
                                urlConnection.setConnectTimeout(15000);
                                urlConnection.setReadTimeout(15000);
                                BufferedInputStream inputStream = null;
                                try {
                                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                                    temp.createNewFile();

                                    try (OutputStream outputStream = new FileOutputStream(temp)) {
                                        byte[] buf = new byte[1024];
                                        int bytesRead = 0;
                                        while ((bytesRead = inputStream.read(buf)) != -1) {
                                            outputStream.write(buf, 0, bytesRead);
                                        }
                                    }
                                } finally {
                                    // Runs on success and failure alike, closing the stream and
                                    // releasing the connection before the rename is tried.
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (Exception ignore) {
                                        }
                                    }
                                    urlConnection.disconnect();
                                }
                                // A frame counts as done only when the rename succeeds; any
                                // failure deletes the temp file and marks an error, and the loop
                                // moves on to the next frame.
                                ok = temp.renameTo(frame);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                                ok = false;
                            } catch (FileNotFoundException f) {
                                f.printStackTrace();
                                ok = false;
                            } catch (IOException e) {
                                e.printStackTrace();
                                ok = false;
                            }
                            if (!ok) {
                                error = true;
                                temp.delete();
                            }
                            frame.getName();
                        }
                        // Progress advances for every frame, whether it was fetched, already
                        // present or failed, so the last value reaches [fileCount, fileCount].
                        progressLiveData.postValue(new int[]{++animPlugins, fileCount});

                        // On cancellation the loading state is dropped so the next fetchAnim
                        // starts again, and frames already on disk are skipped then.
                        if (viewModel.cancelled) {
                            removeLoadingState(pkg);
                            return;
                        }
                    }
                }
                // After any failure the LiveData never receives a value; instead the state is
                // cleared and the package name is posted, so a later fetchAnim retries only the
                // missing files.
                if (error) {
                    removeLoadingState(pkg);
                    refreshSignal.postValue(pkg);
                } else {
                    final AnimPack anim = new AnimPack(viewModel.getApplication(), pkg);
                    anim.load();
                    liveData.postValue(anim);
                }
            } else {
                removeLoadingState(pkg);
                refreshSignal.postValue(pkg);
            }
        }

        private static void removeLoadingState(String pkg) {
            synchronized (loadingStatesByPkg) {
                loadingStatesByPkg.remove(pkg);
            }
        }

        public static MutableLiveData<String> getRefreshSignal() {
            return refreshSignal;
        }

        @Override
        protected final void onCleared() {
            // Lets a running download stop at its next check; that path also removes the package's
            // loading state.
            cancelled = true;
            super.onCleared();
        }

    }

    static final class AnimViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public AnimViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    static final class AnimAdapter extends RecyclerView.Adapter<AnimViewHolder> {

        private final AnimListActivity activity;
        private final AnimPack anim;
        private final String[] names;
        /**
         * Written from executor threads and read on the main thread, so every access goes through
         * a lock on the map.
         */
        private final HashMap<String, AnimationDrawable> drawableCache = new HashMap<>(50);
        private final boolean animSupported;
        private final int itemSize;
        private final Callback listener;
        /**
         * Touched only in onBindViewHolder on the main thread. It makes each name decode at most
         * once, and it is never cleared, so a name whose decode gave null or threw is not tried
         * again by this adapter.
         */
        private final HashSet<String> loadingKeys = new HashSet<>();

        public AnimAdapter(AnimListActivity activity, AnimPack anim, Callback callback) {
            this.activity = activity;
            this.anim = anim;
            String[] temp = null;
            try {
                temp = anim.getNames();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A JSONException from getNames leaves an empty array, so the grid shows no items.
            this.names = temp != null ? temp : new String[0];
            this.listener = callback;
            // Width is split four ways; onCreateViewHolder uses it as the fixed height with
            // MATCH_PARENT width.
            this.itemSize = AppUtils.getScreenWidth(activity) / 4;
            // Animated drawables are used only from API 26; older devices get a static image of
            // the stored file through Glide.
            this.animSupported = Build.VERSION.SDK_INT >= 26;
            setHasStableIds(true);
        }

        @Override
        public final int getItemCount() {
            return names.length;
        }

        @Override
        public final long getItemId(int pos) {
            // Stable ids come from the name's hashCode, so an item keeps its id across rebinds and
            // position changes.
            return names[pos].hashCode();
        }

        @Override
        public final void onBindViewHolder(AnimViewHolder viewHolder, int position) {
            final String key = names[position];
            if (!animSupported) {
                final File file = activity.getFileStreamPath(key);
                Glide.with(activity).load(file).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.image);
            } else {
                AnimationDrawable dr;
                synchronized (drawableCache) {
                    dr = drawableCache.get(key);
                }
                if (dr == null) {
                    // add returns false when a decode for this name is already queued, so repeated
                    // binds before it finishes start no new work.
                    if (loadingKeys.add(key)) {
                        SessionManager.executor.execute(() -> {
                            try {
                                final AnimationDrawable d1 = anim.getAnimationDrawable(key);
                                if (d1 != null) {
                                    synchronized (drawableCache) {
                                        drawableCache.put(key, d1);
                                    }
                                    // Position is the one captured at bind time; the runnable
                                    // rebinds it, and the rebind then finds the drawable in the
                                    // cache.
                                    activity.runOnUiThread(new NotifyItemRunnable(this, position));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                } else if (!dr.isRunning()) {
                    dr.start();
                }
                // When no drawable is cached yet this sets null, clearing the image a recycled
                // view still showed.
                viewHolder.image.setImageDrawable(dr);
            }
        }

        @NonNull
        @Override
        public final AnimViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(activity);
            imageView.setBackgroundResource(R.drawable.bkg_lv_selected);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, itemSize);
            imageView.setLayoutParams(lp);

            AnimViewHolder avh = new AnimViewHolder(imageView);
            avh.itemView.setOnClickListener(new ClickDispatcher(this, avh, 0));
            return avh;
        }

        /**
         * getBindingAdapterPosition returns a negative value for a holder that is no longer bound,
         * and such clicks are ignored. The callback must be a GifCallbackAdapter, or the cast
         * fails. The chosen index, from 0 to 3 in the order filled below, goes to
         * AnimListClickListener.
         */
        public static void showItemMenu(AnimAdapter adapter, AnimViewHolder holder) {
            int pos = holder.getBindingAdapterPosition();
            if (pos >= 0) {
                Callback callback = adapter.listener;
                if (callback != null) {
                    String name = adapter.names[pos];
                    String[] items = new String[4];
                    GifCallbackAdapter cbAdapter = (GifCallbackAdapter) callback;
                    AnimListActivity activity = (AnimListActivity) cbAdapter.first;
                    String pkg = (String) cbAdapter.second;
                    int flagValue = AnimListActivity.FLAG_VALUE;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    items[0] = activity.getString(R.string.send);
                    items[1] = activity.getString(R.string.show_view);
                    items[2] = activity.getString(R.string.save);
                    items[3] = activity.getString(R.string.share);
                    builder.setItems(items, new AnimListClickListener(activity, name, pkg)).show();
                }
            }
        }

        /**
         * Has no methods; the data behind it is reached only by casting to GifCallbackAdapter.
         */
        public interface Callback {
        }

    }

    public static class GifEncoderDialog extends DialogFragment {
        public static final int FLAG_VALUE;

        static {
            FLAG_VALUE = 0;
        }

        /**
         * Blocking file work, started on the executor from onCreate. It encodes the first entry
         * whose name equals the "n" argument and stops searching after that match. The GIF is
         * named by the md5 of the entry name in the share directory, so an existing file is reused
         * without re-encoding. Any failure leaves resultFile unset.
         */
        public static void encodeFrames(final GifEncoderDialog dialog, final Context ctx) {
            final String pkg = dialog.getArguments().getString("pkg");
            final String n = dialog.getArguments().getString("n");

            for (final AnimPack.PluginAnim entry : AnimPack.listEntries(ctx, pkg)) {
                if (entry.name.equals(n)) {
                    try {
                        final File shareDir = AppUtils.getShareDir(ctx);
                        shareDir.mkdirs();
                        final File gifFile = new File(shareDir, AppUtils.md5(entry.name) + ".gif");
                        if (!gifFile.exists() || !gifFile.isFile()) {
                            // Encoding goes to a timestamped temp file so the share directory
                            // never holds a partly written GIF under the final name.
                            final File gifTemp = new File(CdnConfig.rootDir, entry.name + System.currentTimeMillis());
                            final GifEncoder en = new GifEncoder();

                            boolean finished = false;
                            try (BufferedOutputStream gifOut = new BufferedOutputStream(new FileOutputStream(gifTemp))) {
                                en.start(gifOut);
                                for (int i = 0; i < entry.frameCount; i++) {
                                    Bitmap bm = BitmapFactory.decodeFile(entry.getFrameFile(i).getAbsolutePath());
                                    en.addFrame(bm);
                                    en.setDelay(entry.frameDelays[i]);
                                    // Each frame bitmap is recycled right after it is added, so
                                    // only one decoded frame is held at a time.
                                    bm.recycle();
                                }
                                finished = en.finish();
                            } finally {
                                // A GIF that was not finished, or not renamed below, is not kept.
                                if (!finished) {
                                    gifTemp.delete();
                                }
                            }
                            if (!finished) {
                                return;
                            }
                            // A failed rename discards the encoded temp file and posts nothing.
                            if (!gifTemp.renameTo(gifFile)) {
                                gifTemp.delete();
                                return;
                            }
                        }
                        dialog.resultFile.postValue(new File(AppUtils.getShareDir(ctx), AppUtils.md5(entry.name) + ".gif"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
            }
        }

        /**
         * Does nothing until a result file exists. A true isSave runs GifSaveTask on the executor
         * with the file and its name, and false only dismisses the dialog; isSave is unboxed, so
         * it must not be null.
         */
        public static void startEncoding(GifEncoderDialog dialog, UpdateCallback callback, Boolean isSave) {
            final File file = dialog.resultFile.getValue();
            if (file != null) {
                if (isSave) {
                    FragmentActivity activity = dialog.getActivity();
                    String name = file.getName();
                    SessionManager.executor.execute(new GifSaveTask(activity, callback, file, name));
                } else {
                    dialog.dismiss();
                }
            }
        }

        /**
         * Posted from the encoding thread and read with getValue on the main thread.
         */
        private MutableLiveData<File> resultFile = new MutableLiveData<>();

        /**
         * The "t" value reaches GifSaveObserver through onViewCreated; unlike showLoader, an
         * exception from show is not caught here.
         */
        public static void showEncoder(AnimListActivity activity, final String pkg, final String n, final int i) {
            final Bundle bundle = new Bundle();
            bundle.putString("pkg", pkg);
            bundle.putString("n", n);
            bundle.putInt("t", i);
            final GifEncoderDialog ged = new GifEncoderDialog();
            ged.setArguments(bundle);
            ged.show(activity.getSupportFragmentManager(), "gifEncoder");
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Context context = getContext();
            // Encoding starts before the view exists; LiveData keeps the posted file, so the
            // observer registered in onViewCreated still receives it.
            SessionManager.executor.execute(new GifTask(0, this, context));
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_load_anim, container, false);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final int t = getArguments().getInt("t");

            FragmentUpdateListener updateCallback = new FragmentUpdateListener(this);

            // Registered in onViewCreated, before the fragment starts, as the Activity Result API
            // requires; the launcher goes to the observer for requesting a permission.
            ActivityResultLauncher<String> launcher = registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    new GifSelectionCallback(this, updateCallback));

            resultFile.observe(getViewLifecycleOwner(), new GifSaveObserver(this, t, updateCallback, launcher));
        }

    }
}
