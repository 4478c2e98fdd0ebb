/*
 * Lets the user preview background music and pick a track to add to a voice room, from a server
 * preset list or from local files. The preset list is fetched on a background executor when the
 * fragment is created and posted to a LiveData; the view observes it and fills three lists, one
 * per ViewPager2 page and tab. Tapping a row downloads the track through Glide, then plays it in a
 * local looping MediaPlayer on the main thread, while musicUrl_play, isStop and the player field
 * let late downloads be discarded. OK downloads the chosen track again and hands the file to the
 * room's RTC manager; Clear stops room music.
 */
package common.customview;

import app.chat.CdnConfig;
import app.room.UserInfoCache;
import app.theme.ThemeManager;
import app.util.AppUtils;
import com.melrabex.chatroulette.request.JsonRequest;
import com.dorraro.voice.RoomController;
import com.dorraro.voice.RoomRtcManager;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;
import androidx.activity.result.ActivityResultLauncher;
import live.aha.ui.R;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;

public class MusicPresetDialog extends DialogFragment {
	/**
	 * Category codes double as tab and page positions and as indexes into the loaded list (d1, d2,
	 * d3).
	 */
	private static final int TYPE_DYNAMIC = 0;
	private static final int TYPE_HAPPY = 1;
	private static final int TYPE_SOOTHING = 2;
	private ViewPagerAdapter mPagerAdapter;

	/**
	 * Returns an empty string for any type other than the three categories.
	 */
	private static String getHttpLinkByKey(int type, String key){
		String link = "";
		if(type == TYPE_DYNAMIC){
			link = "https://cdn.example/0music/dynamic/" + key + ".mp3";
		}else if(type == TYPE_HAPPY){
			link = "https://cdn.example/0music/happy/" + key + ".mp3";
		}else if(type == TYPE_SOOTHING){
			link = "https://cdn.example/0music/soothing/" + key + ".mp3";
		}
		return link;
	}

	/**
	 * Lists the track keys of one category and shows a playing animation on the row whose key
	 * matches the callback's current key.
	 */
	public static class MusicsAdapter extends RecyclerView.Adapter<MusicsAdapter.musicViewHolder> {
		private final Context mContext;
		private final MusicAdapterCallback mCallback;
		/**
		 * Null until the server list arrives, so getItemCount reports zero rows before loading.
		 */
		private String []musicKeys;
		private final int musicType;

		MusicsAdapter(Context context, int type, String []keys, MusicAdapterCallback c){
			mContext = context;
			musicKeys = keys;
			musicType = type;
			mCallback = c;
		}

		/**
		 * Display name is the key with underscores turned into spaces, e.g. "slow_rain" becomes
		 * "slow rain".
		 */
		public static String getMusicName(String key){
			return key.replace("_", " ");
		}

		static class musicViewHolder extends RecyclerView.ViewHolder {
			TextView musicItemTv;
			ImageView mIconView;

			public musicViewHolder(View v) {
				super(v);
				musicItemTv = v.findViewById(android.R.id.text1);
				mIconView = v.findViewById(android.R.id.icon);
			}
		}

		void onItemClick(final musicViewHolder holder, @SuppressLint("UnusedParameters") final View view) {
			// A negative position means the holder is no longer bound to an item, for example
			// during a data refresh, so the click is ignored.
			final int pos = holder.getBindingAdapterPosition();
			if (pos >= 0) {
				mCallback.onItemSelect(musicType, musicKeys[pos]);
			}
		}

		@Override
		public int getItemCount() {
			return musicKeys == null ? 0 : musicKeys.length;
		}

		/**
		 * Swaps in a new array and redraws every row; positions from the old array are no longer
		 * meaningful.
		 */
		public void updateDataList(String[] keys) {
			musicKeys = keys;
			notifyDataSetChanged();
		}

		@Override
		public void onBindViewHolder(@NonNull musicViewHolder holder, int position) {
			//播放动画
			holder.musicItemTv.setText(getMusicName(musicKeys[position]));
			// getCurrentPlayingKey returns null while nothing is playing, and TextUtils.equals
			// treats null against a key as unequal, so no row animates during loading.
			if(TextUtils.equals(mCallback.getCurrentPlayingKey(), musicKeys[position])){
				AnimationDrawable animationDrawable = (AnimationDrawable)ThemeManager.getDrawableOrNull(mContext, io.agora.chatroom.R.drawable.wave_playing);
				holder.mIconView.setImageDrawable(animationDrawable);
				animationDrawable.start();
			}else {
				holder.mIconView.setImageDrawable(null);
			}
		}

		@NonNull
		@Override
		public musicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(mContext).inflate(io.agora.chatroom.R.layout.music_item, parent, false);
			musicViewHolder viewHolder = new musicViewHolder(v);
			v.setOnClickListener(view -> onItemClick(viewHolder, view));
			return viewHolder;
		}
	}

	/**
	 * Hosts one page per category; each page's RecyclerView is given the matching MusicsAdapter,
	 * so the adapters outlive recycled pages.
	 */
	public static class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.VPViewHolder> {
		private final Context mContext;
		private final MusicsAdapter[] mAdapters;

		ViewPagerAdapter(Context context, MusicsAdapter[] photoAdapters){
			mContext = context;
			mAdapters = photoAdapters;
		}

		static class VPViewHolder extends RecyclerView.ViewHolder {
			RecyclerView musicsRv;

			public VPViewHolder(View v) {
				super(v);
				musicsRv = v.findViewById(io.agora.chatroom.R.id.music_rv);
			}
		}

		@Override
		public int getItemCount() {
			return mAdapters.length;
		}

		/**
		 * Redraws all three lists so the playing icon follows the current track on every page.
		 */
		public void updateAdapter(){
			for (MusicsAdapter adapter : mAdapters) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onBindViewHolder(@NonNull VPViewHolder holder, int position) {
			holder.musicsRv.setAdapter(mAdapters[position]);
		}

		@NonNull
		@Override
		public VPViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(mContext).inflate(io.agora.chatroom.R.layout.music_vp_item, parent, false);
			VPViewHolder viewHolder = new VPViewHolder(v);

			// Each page lays out its tracks in a vertical, non-reversed list.
			LinearLayoutManager linearLayout = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
			viewHolder.musicsRv.setLayoutManager(linearLayout);
			return viewHolder;
		}
	}

	private MediaPlayer mediaPlayer;

	/**
	 * Written from the executor with postValue and read on the main thread by the view's observer;
	 * an empty outer array signals a parse failure.
	 */
	MutableLiveData<String[][]> listData = new MutableLiveData<>();
	/**
	 * Key of the selected preset track, or empty when none is selected or the preview comes from a
	 * local file.
	 */
	private String checkedKEY = "";

	/**
	 * Request for the full preset list; the app id and the device language are sent as parameters.
	 */
	public static class GetMusicListReq extends JsonRequest { // 获取所有音乐
		public GetMusicListReq(final String appId, final String language) {
			super(true, true);
			request.addParam("c", appId);
			request.addParam("lan", language);
		}

		@Override
		protected String getRequestURL() {
			return "https://api.example/chatroom/music_list";
		}
	}

	/**
	 * Runs on the executor. Only a zero result from getJSONResult counts as success; any other
	 * result posts nothing, so the lists simply stay empty.
	 */
	void loadMusicList() { // 获取所有音乐
		JsonRequest jsonRequest = new GetMusicListReq(UserInfoCache.getUserAppId(), Locale.getDefault().getLanguage());
		if(jsonRequest.getJSONResult() == 0){
			// Row 0 holds d1, row 1 d2, row 2 d3, matching the category codes and tab order.
			String[][] list = new String[3][];
			try {
				JSONArray jsonArray = jsonRequest.response.getJSONArray("d1");
				String [] array = new String[jsonArray.length()];
				for(int i=0; i<jsonArray.length(); i++){
					array[i] = jsonArray.getString(i);
				}
				list[0] = array;
				jsonArray = jsonRequest.response.getJSONArray("d2");
				array = new String[jsonArray.length()];
				for(int i=0; i<jsonArray.length(); i++){
					array[i] = jsonArray.getString(i);
				}
				list[1] = array;
				jsonArray = jsonRequest.response.getJSONArray("d3");
				array = new String[jsonArray.length()];
				for(int i=0; i<jsonArray.length(); i++){
					array[i] = jsonArray.getString(i);
				}
				list[2] = array;

				listData.postValue(list);
			} catch (JSONException e) {
				e.printStackTrace();
				// Posting an empty array instead of nothing lets onMusicListLoaded show an error
				// toast.
				list = new String[0][];
				listData.postValue(list);
			}
		}
	}

	void onCloseClick(View view){
		dismiss();
	}

	/**
	 * Relies on a successful list having one entry per adapter; entry i goes to adapter i.
	 */
	void onMusicListLoaded(MusicsAdapter[] photoAdapters, String[][] list){
		if(list.length == 0){
			AppUtils.showShortToast(getActivity(), R.string.error_try_later);
		}else {
			for (int i = 0; i < photoAdapters.length; i++) {
				photoAdapters[i].updateDataList(list[i]);
			}
		}
	}

	/**
	 * Stops music already playing in the room, not the local preview player, then closes the
	 * dialog.
	 */
	void onClearButtonClick(View view){
		RoomController roomManager = RoomController.getInstance(getContext(), false);
		RoomRtcManager voiceRoomEngine =  roomManager.getRtcManager();
		voiceRoomEngine.stopMusic();

		dismiss();
	}

	private RelativeLayout progressRl;

	/**
	 * URL of the most recent preview request; a download that finishes for any other URL is
	 * dropped.
	 */
	private String musicUrl_play = "";
	/**
	 * Set between onStop and onStart so a download finishing while the dialog is hidden does not
	 * start playback.
	 */
	private boolean isStop = false;

	@Override
	public void onStart() {
		super.onStart();
		isStop = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		isStop = true;

		// Frees the preview player when the dialog stops and clears the selection, so reopening
		// starts with nothing chosen.
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}

			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			checkedKEY = "";
			progressRl.setVisibility(View.GONE);
		}
	}

	/**
	 * True only after the player has prepared and started; it decides whether any row shows the
	 * playing animation.
	 */
	private boolean isPlaying = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	       Bundle savedInstanceState) {
		return inflater.inflate(io.agora.chatroom.R.layout.music_dialog_preset, container, false);
	}

	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), io.agora.chatroom.R.style.MusicDialogStyle);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list fetch starts before any view exists; LiveData keeps the latest value and hands
		// it to the observer once the view registers.
		CdnConfig.executor.execute(this::loadMusicList);
	}

	private void playMusic(File file) throws IOException {
		playMusic(Uri.fromFile(file));
	}

	/**
	 * Preparation is asynchronous. The progress view stays visible until the prepared callback
	 * hides it, starts looping playback, marks the player as playing and redraws the lists.
	 */
	private void playMusic(Uri file) throws IOException {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setLooping(true);
		mediaPlayer.setDataSource(getActivity(), file);
		mediaPlayer.prepareAsync();
		mediaPlayer.setOnPreparedListener(mediaPlayer -> {
			progressRl.setVisibility(View.GONE);
			mediaPlayer.start();

			isPlaying = true;
			mPagerAdapter.updateAdapter();
		});
	}

	private interface MusicAdapterCallback{
		void onItemSelect(int type, String key);
		String getCurrentPlayingKey();
	}

	/**
	 * The argument is a full track URL. Any existing player is released first so at most one
	 * preview exists, then the progress view is shown while the file downloads.
	 */
	private void playMusic(final String key){
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}

			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			isPlaying = false;
			mPagerAdapter.updateAdapter();
		}

		progressRl.setVisibility(View.VISIBLE);

		// Downloads through Glide on the executor, then moves back to the main thread for the
		// player and the views. The activity is captured because the dialog may be closed first.
		final FragmentActivity activity = getActivity();
		CdnConfig.executor.execute(()->{
            try {
                File file = Glide.with(activity)
                        .downloadOnly()
						.load(key)
						.submit()
						.get();
	            new Handler(Looper.getMainLooper()).post(() -> onMusicDownloaded(key, file));
            } catch (ExecutionException e) {
	            e.printStackTrace();
	            new Handler(Looper.getMainLooper()).post(() -> onMusicDownloadFailed(key));
            } catch (InterruptedException e) {
	            e.printStackTrace();
            }
		});
	}

	public void onMusicDownloaded(final String key, File file){
		// Discards stale results. For example, tap track A, then track B: when A's file arrives,
		// musicUrl_play already holds B's URL, so A never plays.
		if(mediaPlayer != null || !TextUtils.equals(key, musicUrl_play) || isStop){
			return;
		}

		try {
			playMusic(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void onMusicDownloadFailed(final String key){
		// A failure for an older request, or after detaching, must not hide the progress view for
		// a newer download or toast without an activity.
		if(!TextUtils.equals(key, musicUrl_play) || getActivity() == null){
			return;
		}
		progressRl.setVisibility(View.GONE);
		AppUtils.showShortToast(getActivity(), R.string.error_try_later);
	}

	/**
	 * Clearing musicUrl_play first makes any download still in flight fail the check in
	 * onMusicDownloaded, so it cannot restart playback afterwards.
	 */
	public void clearCurrentMusic() {
		musicUrl_play = "";
		checkedKEY = "";
		progressRl.setVisibility(View.GONE);
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			checkedKEY = "";
			progressRl.setVisibility(View.GONE);

			isPlaying = false;
			mPagerAdapter.updateAdapter();
		}
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Dialog dialog = getDialog();
		// Width wraps the content, and height is taken from a dimension resource.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(io.agora.chatroom.R.dimen.dialog_rank_list_height));

		view.findViewById(io.agora.chatroom.R.id.iv_close).setOnClickListener(this::onCloseClick);

		TabLayout tableLayout = (TabLayout)view.findViewById(io.agora.chatroom.R.id.tablayout);

		ViewPager2 mViewPager = (ViewPager2)view.findViewById(io.agora.chatroom.R.id.vp_photo_list);
		progressRl = (RelativeLayout) view.findViewById(io.agora.chatroom.R.id.progress_rl);
		// Zero is ViewPager2's horizontal orientation, so pages swipe sideways.
		mViewPager.setOrientation(0);

		// One callback is shared by all three adapters, which keeps a single selection and a
		// single player across tabs.
		MusicAdapterCallback callback = new MusicAdapterCallback() {
			@Override
			public String getCurrentPlayingKey() {
				if(isPlaying){
					return checkedKEY;
				}
				return null;
			}

			@Override
			public void onItemSelect(int type, String key) {
				checkedKEY = key;

				// The URL is stored before playMusic starts the download, so the stale-result
				// checks compare against this request.
				musicUrl_play = getHttpLinkByKey(type, key);
				playMusic(musicUrl_play);
			}
		};

		final MusicsAdapter[] photoAdapters = {
				new MusicsAdapter(getActivity(), TYPE_DYNAMIC, null, callback),
				new MusicsAdapter(getActivity(), TYPE_HAPPY, null, callback),
				new MusicsAdapter(getActivity(), TYPE_SOOTHING, null, callback),
		};

		// Bound to the view lifecycle so updates stop once the view is destroyed; the adapters are
		// captured by the lambda.
		listData.observe(getViewLifecycleOwner(), (v)->onMusicListLoaded(photoAdapters, v));
		mPagerAdapter = new ViewPagerAdapter(getActivity(), photoAdapters);
		mViewPager.setAdapter(mPagerAdapter); //给ViewPager设置适配器

		// Changing tab stops and clears any preview so the selection never belongs to a hidden
		// page.
		mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				clearCurrentMusic();
			};
		});
		// 将TabLayout和ViewPager进行关联设置
		TabLayoutMediator tlm = new TabLayoutMediator(tableLayout, mViewPager, false, new TabLayoutMediator.TabConfigurationStrategy() {
			@Override
			public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
				//设置Tab显示标题
				if(position==0){
					tab.setText(getString(io.agora.chatroom.R.string.music_dynamic));
				}else if(position==1){
					tab.setText(getString(io.agora.chatroom.R.string.music_happy));
				}else if(position==2){
					tab.setText(getString(io.agora.chatroom.R.string.music_soothing));
				}
			}
		});//利用mediator实现关联setup
		tlm.attach();

		ActivityResultLauncher<String> local_launcher = registerForActivityResult(new RequestPermission(), this::onLocalPermissionResult);
		view.findViewById(io.agora.chatroom.R.id.local_btn).setOnClickListener(v->onLocalButtonClick(local_launcher, v));
		// Results from the local music list arrive under the "localmusic" key while this fragment
		// is at least started.
		getParentFragmentManager().setFragmentResultListener("localmusic", this, this::onLocalMusicResult);

		view.findViewById(io.agora.chatroom.R.id.ok_btn).setOnClickListener(this::onOkButtonClick);
		view.findViewById(io.agora.chatroom.R.id.clear_btn).setOnClickListener(this::onClearButtonClick);
	}

	void onOkButtonClick(final View view) {
		// The key and URL are copied before dismiss so the background download uses the selection
		// as it was on click.
		final String key = checkedKEY;
		if(!TextUtils.isEmpty(key)){
			FragmentActivity parent = getActivity();
			final String url = musicUrl_play;

			// The download runs on the executor and addMusicToChat runs on the main thread;
			// download errors are only logged, with no user message.
			CdnConfig.executor.execute(()->{
                try {
                    File file = Glide.with(parent)
                            .downloadOnly()
						    .load(url)
						    .submit()
						    .get();
					new Handler(Looper.getMainLooper()).post(() -> addMusicToChat(parent, key, file));
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            });
		}

		// Dismisses immediately, whether or not a track was selected or its download has finished.
		dismiss();
	}

	public static void addMusicToChat(FragmentActivity parent, String key, File file){
		RoomController roomManager = RoomController.getInstance(parent, false);
		RoomRtcManager voiceRoomEngine =  roomManager.getRtcManager();
		// Music can only be played into the room after the RTC engine has joined; otherwise the
		// user is told to take the mic.
		if(!voiceRoomEngine.joined){
			AppUtils.showShortToast(parent, io.agora.chatroom.R.string.error_need_take_mic);
			return;
		}
		voiceRoomEngine.playMusic(MusicsAdapter.getMusicName(key), Uri.fromFile(file).toString());
	}

	/**
	 * A "close" entry dismisses the dialog when it is true. Any other result stops the preset
	 * preview and, if a "data" URI is present, previews that local file. checkedKEY stays empty,
	 * so OK will not send a preset.
	 */
	void onLocalMusicResult(String requestKey, Bundle result){
		if(TextUtils.equals(requestKey, "localmusic")) {
			if(result.containsKey("close")){
				if(result.getBoolean("close")){
					dismiss();
				}
			}else {
				clearCurrentMusic();

				checkedKEY = "";
				if(result.containsKey("data")){
					try {
						playMusic(Uri.parse(result.getString("data")));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Opens the local music list; if it reports ret -2, its extra is the permission to request
	 * through the launcher.
	 */
	void onLocalButtonClick(ActivityResultLauncher<String> launcher, View view){
		MusicLocalListDialog.showMusicLocalListDialog(getActivity(), (ret, extra) -> onLocalMusicChosen(launcher, ret, extra));
	}

	/**
	 * When permission is granted, the local list opens again without a callback; a denial only
	 * shows a toast.
	 */
	void onLocalPermissionResult(Boolean result){
		if(result){
			MusicLocalListDialog.showMusicLocalListDialog(getActivity(), null);
		}else {
			AppUtils.showLongToast(getActivity(), R.string.error_no_data);
		}
	}

	static void onLocalMusicChosen(ActivityResultLauncher<String> launcher, int ret, Object extra) {
		if (ret == -2) {
			launcher.launch((String) extra);
		}
	}
}
