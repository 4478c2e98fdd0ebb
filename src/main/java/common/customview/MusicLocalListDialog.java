/*
 * Lets the user pick one local MP3 from the device media store and passes it to the room's RTC
 * manager for playback. The static entry point checks the audio-read permission and either reports
 * it as missing through the callback or shows the dialog. In onCreate, the media store query runs
 * on a shared executor and its result is posted into LiveData. The view observes that LiveData to
 * fill a RecyclerView or show a no-data hint. Adapter clicks flow to onMusicChecked, which records
 * the choice and sends fragment results under one request key, and confirm plays the recorded
 * track only once RTC has joined. A nested ViewModel delays publishing the latest chosen track by
 * one second using a Timer.
 */
package common.customview;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.CdnConfig;
import app.util.AppUtils;

import com.dorraro.voice.RoomController;
import com.dorraro.voice.RoomRtcManager;

import call.UpdateCallback;

import io.agora.chatroom.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MusicLocalListDialog extends DialogFragment {
    /**
     * Result bundles use this key for the chosen track's content URI as a string, and KEY_CLOSE
     * for the close flag; all results go out under RESULT_REQUEST_KEY.
     */
    public static final String KEY_DATA = "data";
    public static final String RESULT_REQUEST_KEY = "localmusic";
    public static final String KEY_CLOSE = "close";
    private final MutableLiveData<ArrayList<MusicData>> mListData = new MutableLiveData<>();
    /**
     * Holds {display name, content URI string} of the checked track, or null when nothing is
     * checked; onCancel and onConfirmClick branch on it.
     */
    private String[] mSelectedData = null;

    private void setListData(Context context) {
        // Runs on the executor thread, so postValue is used instead of setValue.
        mListData.postValue(loadMusicList(context));
    }


    void cancelDialog(View view) {
        // Calls cancel rather than dismiss so that onCancel runs and the parent still receives a
        // result.
        getDialog().cancel();

    }

    void onMusicChecked(boolean isCheck, MusicData data) {
        // Each toggle sends a result: checking puts the URI under KEY_DATA, while unchecking sends
        // an empty bundle.
        Bundle bundle = new Bundle();
        if (isCheck) {
            mSelectedData = new String[]{data.name, data.uri.toString()};
            bundle.putString(KEY_DATA, data.uri.toString());
        } else {
            mSelectedData = null;
        }
        getParentFragmentManager().setFragmentResult(RESULT_REQUEST_KEY, bundle);
    }


    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Bundle bundle = new Bundle();
        // With no selection the bundle carries KEY_CLOSE=false; with a selection it goes out
        // empty.
        if (mSelectedData == null) {
            bundle.putBoolean(KEY_CLOSE, false);
        }
        getParentFragmentManager().setFragmentResult(RESULT_REQUEST_KEY, bundle);
    }


    void onConfirmClick(View v) {
        if (mSelectedData != null) {
            RoomRtcManager mRtcEngineManager =
                    RoomController.getInstance(getContext(), false).getRtcManager();
            // When the RTC channel is not joined, a toast is shown and the method returns before
            // the result and dismiss, so the dialog stays open. With no selection, the dialog just
            // closes with KEY_CLOSE=true.
            if (!mRtcEngineManager.joined) {
                AppUtils.showShortToast(getActivity(), R.string.error_need_take_mic);
                return;
            }
            mRtcEngineManager.playMusic(mSelectedData[0], mSelectedData[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_CLOSE, true);
        getParentFragmentManager().setFragmentResult(RESULT_REQUEST_KEY, bundle);
        dismiss();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts before the view exists; LiveData keeps the last posted list, so the
        // observer added in onViewCreated still receives it.
        loadListData(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_music, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sizes the window from dimension resources, and the transparent background lets the
        // inflated layout draw its own frame.
        getDialog().getWindow().setLayout(
                getContext().getResources().getDimensionPixelSize(R.dimen.dialog_member_width),
                getContext().getResources().getDimensionPixelSize(R.dimen.dialog_member_height));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        view.findViewById(R.id.btn_close).setOnClickListener(this::cancelDialog);
        RecyclerView recyclerView = view.findViewById(R.id.music_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ProgressBar progressBar = view.findViewById(android.R.id.progress);
        OnItemCheckedListener listener = this::onMusicChecked;
        view.findViewById(R.id.ok_btn).setOnClickListener(this::onConfirmClick);
        TextView hintView = view.findViewById(android.R.id.hint);
        // The observer is tied to the view lifecycle, and every emission builds a fresh adapter.
        mListData.observe(getViewLifecycleOwner(),
                musicList -> showListResult(hintView, recyclerView, listener, musicList));

    }

    void showListResult(TextView hintView, RecyclerView recyclerView, OnItemCheckedListener listener, ArrayList<MusicData> musicList) {
        // An empty list leaves the RecyclerView without an adapter and shows the no-data text in
        // the hint.
        if (musicList.size() == 0) {
            hintView.setText(live.aha.n.R.string.error_no_data);
            return;
        }
        hintView.setVisibility(View.GONE);
        // An empty preselected name means no row starts checked.
        MusicsAdapter myAdapter = new MusicsAdapter(getActivity(), musicList, "", listener);
        recyclerView.setAdapter(myAdapter);
    }

    void loadListData(Context context) {
        // Query the media store off the main thread
        CdnConfig.executor.execute(() -> setListData(context));
    }

    /**
     * Builds the list from external audio rows flagged as music; a null cursor yields an empty
     * list.
     */
    private static ArrayList<MusicData> loadMusicList(Context context) {
        Cursor cursor = null;
        Uri Uri_All = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = context.getContentResolver();
        String where = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        cursor = cr.query(Uri_All, MUSIC_PROJECTION, where, null, null);
        ArrayList<MusicData> musicList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // 声音ID、名字、歌手、路径、时间
                    Uri mediaUri =
                            ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    // A null artist and the literal "<unknown>" both become an empty string.
                    artist = artist == null ? "" : artist.trim();
                    if (artist.equals("<unknown>")) {
                        artist = "";
                    }
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String formatTime = getStringForTime(duration);
                    // Keeps only names ending in .mp3 in any case and longer than one second, and
                    // strips the four-character extension: "Song.MP3" with duration 245000 becomes
                    // name "Song" with duration "04:05".
                    if (name.toLowerCase(Locale.ENGLISH).endsWith(".mp3") && duration > 1000) {
                        musicList.add(new MusicData(path, artist, formatTime, name.substring(0, name.length() - 4), mediaUri));
                    }

                } while (cursor.moveToNext());

            }
            cursor.close();
        }
        return musicList;
    }

    /**
     * Columns are read back by name through getColumnIndex, so their order here does not matter.
     */
    private static final String[] MUSIC_PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION
    };

    /**
     * Truncates to whole seconds and adds an hours field only when needed: 185000 ms gives
     * "03:05", and 3725000 ms gives 3725 s, shown as "01:02:05".
     */
    public static String getStringForTime(long ms) {
        long totalSeconds = ms / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        if (hours == 0) {
            return new Formatter().format("%02d:%02d", minutes, seconds).toString();
        }
        return new Formatter().format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    public static void showMusicLocalListDialog(FragmentActivity activity, UpdateCallback callback) {
        String permission;
        // From API 33 the granular READ_MEDIA_AUDIO permission is checked; below that,
        // READ_EXTERNAL_STORAGE is checked.
        if (Build.VERSION.SDK_INT >= 33) {
            permission = "android.permission.READ_MEDIA_AUDIO";
        } else {
            permission = "android.permission.READ_EXTERNAL_STORAGE";
        }
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                // Code -2 with the permission name lets the caller request it; with a null
                // callback nothing happens.
                callback.onUpdate(-2, permission);
            }
        } else {
            MusicLocalListDialog dialog = new MusicLocalListDialog();
            dialog.show(activity.getSupportFragmentManager(), "MusicLocalListDialog");
        }
    }

    /**
     * duration holds preformatted text, name holds the name without its extension, and uri is the
     * content URI built from _ID.
     */
    static class MusicData {
        public final String path;
        public final String artist;
        public final String duration;
        public final String name;
        public final Uri uri;

        public MusicData(String path, String artist, String duration, String name, Uri uri) {
            this.path = path;
            this.artist = artist;
            this.duration = duration;
            this.name = name;
            this.uri = uri;
        }


    }

    interface OnItemCheckedListener {
        void onItemChecked(boolean isChecked, MusicData data);
    }

    static class MusicsAdapter extends RecyclerView.Adapter<MusicsAdapter.MyViewHolder> {
        private final Activity mContext;
        private final ArrayList<MusicData> musicList;
        /**
         * Index of the single checked row, or -1 for none.
         */
        private int checkedPostion = -1;
        private final OnItemCheckedListener mListener;

        MusicsAdapter(Activity context, ArrayList<MusicData> musicList, String seleceted, OnItemCheckedListener listener) {
            this.mContext = context;
            this.musicList = musicList;
            mListener = listener;
            setHasStableIds(true);
            // Preselects the first row whose name equals the given string.
            if (!TextUtils.isEmpty(seleceted)) {
                for (int i = 0; i < this.musicList.size(); i++) {
                    MusicData data = this.musicList.get(i);
                    if (TextUtils.equals(seleceted, data.name)) {
                        checkedPostion = i;
                        break;
                    }
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // Item ids come from the path's hashCode, as setHasStableIds requires; NO_POSITION
            // maps to 0.
            if (position == RecyclerView.NO_POSITION) {
                return 0;
            }
            return musicList.get(position).path.hashCode();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_music_detail, null, false);
            MyViewHolder viewHolder = new MyViewHolder(view);
            // The listener is attached once per holder, and the row is resolved at click time, so
            // recycled holders report their current row.
            view.setOnClickListener(v -> onItemClick(viewHolder, v));
            return viewHolder;
        }

        void onItemClick(MyViewHolder viewHolder, View view) {
            int position = viewHolder.getBindingAdapterPosition();
            // A negative position means the holder is not bound to a row, so the click is ignored.
            if(position<0) {
                return;
            }
            // Clicking the checked item again clears the selection
            boolean isCheck = false;
            if (checkedPostion == position) {
                checkedPostion = -1;
            } else {
                checkedPostion = position;
                isCheck = true;
            }
            // A full refresh redraws both the old and the new check icon.
            notifyDataSetChanged();
            mListener.onItemChecked(isCheck,musicList.get(position));

        }


        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {


            MusicData data = musicList.get(position);
            holder.pathTv.setText(data.name);
            holder.artistTv.setText(data.artist);
            holder.durationTv.setText(data.duration);

            // The icon is set on every bind from checkedPostion, so recycled holders never keep a
            // stale check.
            if (position != checkedPostion) {
                holder.checkIv.setImageResource(R.drawable.gift_ic_check_box_blank);
            } else {
                holder.checkIv.setImageResource(R.drawable.gift_ic_check_box_check);
            }


        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        static class MyViewHolder extends RecyclerView.ViewHolder {
            TextView pathTv, artistTv, durationTv;
            ImageView checkIv;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                pathTv = itemView.findViewById(R.id.path_tv);
                artistTv = itemView.findViewById(R.id.artist_tv);
                durationTv = itemView.findViewById(R.id.duration_tv);
                checkIv = itemView.findViewById(R.id.checkIv);
            }

        }

    }
    /**
     * One instance is kept per fragment through ViewModelProvider. setupAudio and the timer task
     * lock the same object, so mTimer and pendingData change consistently.
     */
    public static class SetupAudioVM extends ViewModel {
        public Timer mTimer = null;
        private final MutableLiveData<MusicData> mData = new MutableLiveData<>();
        private final MutableLiveData<Boolean> mPending  = new MutableLiveData<>();

        private MusicData pendingData = null;
        public static SetupAudioVM  fromFragment(Fragment f) {
            return new ViewModelProvider(f).get(SetupAudioVM.class);
        }


        public LiveData<MusicData> getAudioData() {
            return mData;
        }

        public LiveData<Boolean> isPending() {
            return mPending;
        }

        @Override
        protected void onCleared() {
            super.onCleared();
            // Cancelling here stops a scheduled publish from running after the ViewModel is gone.
            if (mTimer != null) {
                mTimer.cancel();
            }
        }
        public synchronized void setupAudio(MusicData data) {
            // Clearing drops any pending choice and stops the timer, then publishes an empty
            // MusicData with a null uri as the cleared value.
            if(data==null) {
                pendingData=null;
                if(mTimer!=null) {
                    mTimer.cancel();
                    mTimer=null;
                }

                mPending.postValue(false);
                mData.postValue(new MusicData("","","","",null));

            } else {
                // Only the first call in a window starts the timer, and later calls just replace
                // pendingData. For example, choosing A at 0 ms and B at 400 ms publishes only B,
                // at about 1000 ms.
                pendingData=data;
                // Publish the latest pending selection after a one-second delay
                if (mTimer == null) {
                    mPending.postValue(true);
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (SetupAudioVM.this) {
                                // If a clear call nulled the timer before this ran, nothing is
                                // published.
                                if (mTimer == null) {
                                    return;
                                }
                                mData.postValue(pendingData);
                                mPending.postValue(false);
                                mTimer.cancel();
                                mTimer = null;
                            }
                        }
                    }, 1000);

                }
            }
        }

    }


}
