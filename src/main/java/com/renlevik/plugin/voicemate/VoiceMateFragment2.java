/*
 * Voice mate screen: a three-column grid of mood tiles sends each tap to ChatLoader. ChatLoader
 * fetches a reply on a background executor, downloads any audio with Glide and publishes progress
 * as int arrays, while VoicePlayer wraps one MediaPlayer and publishes its own state arrays.
 * onViewCreated hands both streams, together with the message and status LiveData, to observer
 * classes, and applyState redraws the summary panel from each message posted to messageLive. Every
 * request gets a fresh pendingIds array, and results whose array no longer matches are dropped, so
 * only the latest tap wins.
 */
package com.renlevik.plugin.voicemate;

import app.chat.CdnConfig;
import app.ui.BottomMarginObserver;
import app.ui.ChildClickObserver;
import app.ui.FavouriteIconObserver;
import app.ui.SeekRangeViewModel;
import app.ui.SystemCompat;
import app.util.AppUtils;
import app.provider.ChatProvider2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.ColorUtils;
import androidx.core.util.Pair;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;

import common.customview.NewMsgDrawable;

import hearsilent.discreteslider.DiscreteSlider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMateFragment2 extends Fragment {

	/**
	 * Background colour last shown by the summary panel, shared by every instance; applyState runs
	 * the explode animation only when the new colour differs from this value.
	 */
	static int lastColor;

	/**
	 * Owns one MediaPlayer for the current message and follows the STATE_ constants; every change
	 * goes through setState so observers of stateLive see it. Once released is set on view
	 * destroy, every public method returns without touching the player.
	 */
	static final class VoicePlayer {
		static final int STATE_IDLE = 0;
		static final int STATE_PREPARING = 2;
		static final int STATE_SEEKING = 3;
		static final int STATE_PAUSED = 4;
		static final int STATE_PLAYING = 5;
		static final int STATE_COMPLETE = 6;

		private final MediaPlayer player = new MediaPlayer();
		/**
		 * Each value is {state, 1 if a prepareAsync is still outstanding, else 0}.
		 */
		public final MutableLiveData<int[]> stateLive = new MutableLiveData<>();

		int state = STATE_IDLE;
		/**
		 * True from prepareAsync until the prepared listener finishes, which lets observers tell a
		 * state caused by a prepare from other state changes.
		 */
		public boolean pendingPrepare = false;
		private VoiceMateFragment2.VoiceMessage current;
		private boolean released = false;
		/**
		 * Playback speed factor, loaded from the speed saved for the saved voice and applied
		 * before every start.
		 */
		private float volume = 1;
		/**
		 * When false, the next prepared mood -2 message stays paused; the prepared listener then
		 * sets it back to true, so the suppression lasts for one prepare only.
		 */
		public boolean autoResume = true;

		public VoicePlayer(Fragment f) {
			volume = VoiceMateHelper.getSpeed(f.getContext(), VoiceMateHelper.getSavedVoiceId(f.getContext()));
			Context c = f.getContext();
			player.setOnPreparedListener(mp -> {

				final int dur = mp.getDuration();

				// Starts only when the fragment is resumed, sound is on and the message is not
				// marked played; every other case parks the player in PAUSED, so resume() can
				// start it later.
				if (f.isResumed() && VoiceMateHelper.isSoundEnabled(c)) {
					if (current != null && !current.played) {
						if (current.mood == -2 && !autoResume) {
							setState(STATE_PAUSED);
							autoResume = true;
						} else {
							// PlaybackParams need API 23; the speed is applied just before start,
							// so the new source plays at the chosen rate.
							if (Build.VERSION.SDK_INT >= 23) {
								PlaybackParams params = player.getPlaybackParams();
								SystemCompat.setPlaybackSpeed(params, volume);
								player.setPlaybackParams(params);
							}
							mp.start();
							setState(STATE_PLAYING);
						}
					} else {
						setState(STATE_PAUSED);
					}
				} else {
					setState(STATE_PAUSED);
				}
				// Cleared after setState, so the state published for the prepare result still
				// carries flag 1.
				pendingPrepare = false;

			});
			player.setOnErrorListener(new PlaybackErrorHandler(this));
			player.setOnCompletionListener(new PlaybackCompletionAction(this));
			// seekTo is called only by resume() after COMPLETE, so this restarts a finished
			// message from 0 under the same resumed and sound checks.
			player.setOnSeekCompleteListener((mp) -> {
				if (f.isResumed() && VoiceMateHelper.isSoundEnabled(c)) {
					if (Build.VERSION.SDK_INT >= 23) {
						PlaybackParams params = player.getPlaybackParams();
						SystemCompat.setPlaybackSpeed(params, volume);
						player.setPlaybackParams(params);
					}
					mp.start();
					setState(STATE_PLAYING);
				} else {
					setState(STATE_PAUSED);
				}
			});
			// Registered on the view lifecycle, so its events follow the view rather than the
			// fragment.
			f.getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventForwarder(this));
		}

		/**
		 * Publishes synchronously with setValue, so callers must be on the main thread; the
		 * MediaPlayer callbacks arrive there because the player was created on that thread.
		 */
		private void setState(int s) {
			state = s;
			int[] d;
			d = new int[] {
					s,
					pendingPrepare ? 1 : 0
			};
			stateLive.setValue(d);
		}

		/**
		 * While playing on API 23 or later, refreshes the cached speed from the live
		 * PlaybackParams; in any other state it returns the cached value.
		 */
		public final float getSpeed2() {
			if (released) return volume;
			if (state == STATE_PLAYING) {
				if (Build.VERSION.SDK_INT >= 23) {
					volume = player.getPlaybackParams().getSpeed();
				}
			}
			return volume;
		}

		public final void pause() {
			if (released) return;
			if (state == STATE_PLAYING) {
				player.pause();
				setState(STATE_PAUSED);
			}
		}

		/**
		 * Resets the player and starts an asynchronous prepare of the message's file; the prepared
		 * listener then decides whether it plays. A null, missing or empty file, or a failing
		 * setDataSource, leaves the player IDLE instead.
		 */
		public final void play(Context c, VoiceMateFragment2.VoiceMessage msg) {
			if (released) return;
			current = msg;
			// reset() returns the player to its idle state, so setDataSource is accepted even when
			// a previous source was loaded.
			player.reset();
			if (msg.audioFile != null && msg.audioFile.length() > 0) {
				try {
					player.setDataSource(c, Uri.fromFile(msg.audioFile));
					player.prepareAsync();
					pendingPrepare = true;
					setState(STATE_PREPARING);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			setState(STATE_IDLE);
		}

		/**
		 * From PAUSED it restarts in place; from COMPLETE it seeks to 0 and lets the seek-complete
		 * listener do the start. Any other state is ignored, so a call during PREPARING does
		 * nothing.
		 */
		public final void resume() {
			if (released) return;
			if (state == STATE_PAUSED) {
				if (Build.VERSION.SDK_INT >= 23) {
					PlaybackParams params = player.getPlaybackParams();
					SystemCompat.setPlaybackSpeed(params, volume);
					player.setPlaybackParams(params);
				}
				player.start();
				setState(STATE_PLAYING);
			} else if (state == STATE_COMPLETE) {
				player.seekTo(0);
				setState(STATE_SEEKING);
			}
		}

		/**
		 * Applies a new speed at once when the player holds prepared media; in IDLE, PREPARING or
		 * SEEKING it only caches the speed for the next start.
		 */
		public final void setSpeed(float f) {
			if (released) return;
			if (state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETE) {
				if (Build.VERSION.SDK_INT >= 23) {
					PlaybackParams params = player.getPlaybackParams();
					SystemCompat.setPlaybackSpeed(params, f);
					player.setPlaybackParams(params);
					// Setting a non-zero speed can start a paused MediaPlayer, so a paused player
					// is paused again.
					if (state == STATE_PAUSED) {
						player.pause();
					}
					volume = f;
				}
			} else volume = f;

		}

		/**
		 * ON_PAUSE pauses playback; ON_DESTROY releases the MediaPlayer for good, and released
		 * then blocks further calls, because a released MediaPlayer cannot be used again.
		 */
		public static void onLifecycleEvent(VoiceMateFragment2.VoicePlayer voicePlayer, Lifecycle.Event e) {
			if (e.equals(Lifecycle.Event.ON_PAUSE)) {
				voicePlayer.pause();
			} else if (e.equals(Lifecycle.Event.ON_DESTROY)) {
				voicePlayer.player.release();
				voicePlayer.released = true;
			}
		}

		public static void setStateIdle(VoiceMateFragment2.VoicePlayer vp) {
			vp.setState(VoiceMateFragment2.VoicePlayer.STATE_IDLE);
		}

		/**
		 * Marks playback COMPLETE, the state from which resume() replays the message from the
		 * start.
		 */
		public static void setStateSeekable(VoiceMateFragment2.VoicePlayer vp) {
			vp.setState(VoiceMateFragment2.VoicePlayer.STATE_COMPLETE);
		}
	}

	/**
	 * One reply shown by the screen. ChatLoader sets kind 1 when not logged in, 2 at the free
	 * limit, 3 when there is no usable reply and 4 for a reply; applyState also handles kinds 5, 6
	 * and 7. texts, when set, is {text, audio key, name or voice code}.
	 */
	static final class VoiceMessage {
		public final int mood;
		public final int kind;
		public final String[] texts;
		public final File audioFile;
		public final long time;
		public boolean autoPlay = false;
		/**
		 * A message marked played is not auto-started by the prepared listener; text-only replies
		 * are created with it already set.
		 */
		public boolean played = false;

		public VoiceMessage(int gt, int k, String[] t, File f, long m) {
			mood = gt;
			kind = k;
			texts = t;
			audioFile = f;
			time = m;
		}
	}

	// =====================================================
	// 3  chat loader
	// =====================================================

	public static final int NONE = 0;

	/**
	 * Requests replies for a mood and reports on stateLive as {state, mood} while working and
	 * {READY, mood, kind} when done. State goes from REQUEST to PLAY_READY while audio downloads
	 * and then to READY; PLAY_READY is skipped when there is no audio. pendingIds holds the array
	 * made for the latest request and is compared by reference.
	 */
	static final class ChatLoader {
		public static final int STATE_IDLE = 0;
		static final int STATE_REQUEST = 1;
		static final int STATE_PLAY_READY = 2;
		static final int STATE_READY = 3;

		public final MutableLiveData<int[]> stateLive = new MutableLiveData<>();
		/**
		 * Created on the constructing thread, the main thread here, so every task posted to it
		 * runs there.
		 */
		final Handler handler;
		private final Context appContext;

		int state = STATE_IDLE;
		int[] pendingIds;
		VoiceMessage current = null;

		public ChatLoader(Fragment f) {
			appContext = f.getContext().getApplicationContext();
			handler = new Handler();
			final Context appFctx = f.getContext().getApplicationContext();
			CdnConfig.executor.execute(new TaggedRunnable(0, this, appFctx));
		}

		/**
		 * Reads the newest stored row for the fixed title and parses its JSON note, which uses the
		 * same keys (gt, d, k, n) that requestReply writes. It then posts startTalk to the
		 * handler. No row or bad JSON leaves the loader unchanged.
		 */
		public static void loadLatestRecord(VoiceMateFragment2.ChatLoader chatLoader, Context appContext) {
			ContentResolver cr = appContext.getContentResolver();
			Cursor c = cr.query(
					ChatProvider2.CONTENT_URI,
					null,
					"title=?",
					new String[] { String.valueOf(420456104) },
					"_id desc limit 1");
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				String note = c.getString(c.getColumnIndex("note"));
				long time = c.getLong(c.getColumnIndex("created"));
				// Rows whose myself column is 2 are restored with autoPlay set.
				boolean autoPlay = c.getShort(c.getColumnIndex("myself")) == 2;
				try {
					JSONObject obj = new JSONObject(note);
					int mood = obj.getInt("gt");
					String text = obj.getString("d");
					String sampleUrl = obj.getString("k");
					String name = obj.getString("n");
					chatLoader.handler.post(() -> startTalk(chatLoader, sampleUrl, mood, text, name, time, autoPlay, appContext));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The cursor is closed after a JSON error as well, because that error is caught inside
			// the block above.
			if (c != null) c.close();
		}

		/**
		 * Restores the loader from a stored reply. An empty key or "0" means no audio, so the
		 * message becomes a READY kind 4 marked played; otherwise the resolved URL is downloaded
		 * and VoiceMateCallback receives the file.
		 */
		public static void startTalk(VoiceMateFragment2.ChatLoader chatLoader, String sampleUrl, int mood, String text, String name, long time, boolean autoPlay, Context appContext) {
			if (TextUtils.isEmpty(sampleUrl) || TextUtils.equals(sampleUrl, "0")) {
				chatLoader.state = ChatLoader.STATE_READY;
				chatLoader.current = new VoiceMateFragment2.VoiceMessage(mood, 4, new String[] { text, sampleUrl, name }, null, time);
				chatLoader.current.autoPlay = autoPlay;
				chatLoader.current.played = true;
				chatLoader.stateLive.postValue(new int[] {
						ChatLoader.STATE_READY,
						mood,
						4
				});
			} else {
				String audioUrl = VoiceMateHelper.resolveUrl(sampleUrl);
				Glide.with(appContext)
						.asFile()
						.load(audioUrl)
						.listener(new VoiceMateCallback(chatLoader, mood, text, sampleUrl, name, time, autoPlay))
						.submit();
			}
		}

		/**
		 * Handles a tap. Without login it ends at once with kind 1. A tap on the mood already in
		 * flight is ignored, and any other tap replaces pendingIds. Example: tap 1 then 3, and the
		 * reply for 1 finds pendingIds pointing at the array for 3, so it is dropped.
		 */
		public final void requestMood(int mood) {
			ExecutorService executor = SessionManager.executor;
			if (!TrackingInstant.isLoggedIn()) {
				state = ChatLoader.STATE_READY;
				current = new VoiceMateFragment2.VoiceMessage(mood, 1, null, null, 0);
				// A fresh array here also makes any reply still in flight stale.
				pendingIds = new int[] { mood };
				stateLive.postValue(new int[] {
						ChatLoader.STATE_READY,
						mood,
						1
				});
				return;
			}

			if ((state == ChatLoader.STATE_PLAY_READY || state == ChatLoader.STATE_REQUEST) && pendingIds != null && pendingIds[0] == mood) {
				// 已经在请求，且请求，类型相同，不需要进行操作。
				return;
			}

			state = ChatLoader.STATE_REQUEST;
			final int[] ids = pendingIds = new int[] { mood };
			stateLive.postValue(new int[] {
					ChatLoader.STATE_REQUEST,
					mood
			});
			// ids is captured so the worker reports back with the same array it started with.
			CdnConfig.executor.execute(() -> requestReply(mood, VoiceMateFragment2.ChatLoader.this, ids));
		}

		public final VoiceMateFragment2.VoiceMessage getCurrent() {
			return current;
		}

		public final boolean isBusy() {
			return state == STATE_PLAY_READY || state == STATE_REQUEST;
		}

		/**
		 * Ends the request in flight: no token is pending any more, and the loader is READY again,
		 * so the next tap on any mood starts a new request.
		 */
		public static void clearPending(VoiceMateFragment2.ChatLoader chatLoader) {
			chatLoader.pendingIds = null;
			chatLoader.state = ChatLoader.STATE_READY;
		}

		/**
		 * Ignored unless ids is still the pending array, so a newer tap is never overwritten by
		 * the limit message for an older one.
		 */
		public static void onLimitReached(int mood, VoiceMateFragment2.ChatLoader chatLoader, int[] ids) {
			if (chatLoader.pendingIds == ids) {
				chatLoader.state = ChatLoader.STATE_READY;
				chatLoader.current = new VoiceMateFragment2.VoiceMessage(mood, 2, null, null, 0L);
				chatLoader.stateLive.postValue(new int[] {
						ChatLoader.STATE_READY,
						mood,
						2
				});
			}
		}

		/**
		 * Runs on CdnConfig.executor. It checks the free daily limit, builds the reply and stores
		 * non-intro replies in history with a count. The reply is the voice intro for mood -2,
		 * otherwise a chat request seeded with the mood's praise prompt. The result then goes to
		 * onResponseReady on the handler's thread.
		 */
		public static void requestReply(int mood, VoiceMateFragment2.ChatLoader chatLoader, int[] ids) {
			final Handler handler = chatLoader.handler;
			final Context c = chatLoader.appContext;
			// 不能超过免费帐号的试听次数
			if (mood >= 0 && !ChatDataHelper.isVipUser(c) && VoiceMateHelper.getDailyCount(c, 1, 0) >= VoiceMateHelper.fastLimit) {
				handler.post(new ToastRunnable(mood, chatLoader, ids));
				return;
			}

			final String[] info;
			final long time = ChatDataHelper.getServerTime();
			final Pair<VoiceMateHelper.VoiceConfig, VoiceMateHelper.VoiceItem> nc = VoiceMateHelper.stateLiveData.getValue();
			// Mood -2 makes no chat request: the selected voice's intro, sample URL and voice code
			// form the reply.
			if (mood == -2) {
				if (nc == null) return;
				VoiceMateHelper.VoiceItem item = nc.second;
				info = new String[] {
						item.getIntro(c),
						item.sampleUrl,
						item.voiceCode
				};
			} else {
				String[] texts = nc.first.praises;
				// Moods 1 to 8 map to index mood-1, and anything else, such as 9, gets index 8 and
				// an empty prompt; mood 5 reads praises[4].
				int index = switch (mood) {
					case 1 -> 0;
					case 2 -> 1;
					case 3 -> 2;
					case 4 -> 3;
					case 5 -> 4;
					case 6 -> 5;
					case 7 -> 6;
					case 8 -> 7;
					default -> 8;
				};
				String praise = (index >= 8 ? "" : texts[index]);

				ArrayList<Pair<String, String>> story = new ArrayList<>();
				story.add(new Pair<>("user", praise));

				// Voice code "1" is sent when no voice config is loaded.
				info = VoiceMateHelper.requestChatReply(c, story, mood, (VoiceMateHelper.stateLiveData.getValue() == null ? "1" : VoiceMateHelper.stateLiveData.getValue().second.voiceCode));
			}

			try {
				// Only replies with at least three entries are stored; loadLatestRecord reads the
				// same keys back.
				if (info != null && info.length > 2) {
					JSONObject obj = new JSONObject();
					obj.put("gt", mood);
					obj.put("d", info[0]);
					obj.put("k", info[1]);
					obj.put("n", info[2]);

					if (mood != -2) {
						String note = obj.toString();
						// Intro replies are neither saved to history nor counted toward the daily
						// limit.
						ChatDataHelper.insertMessageIfAbsent(time, c.getContentResolver(), "chatgpt_history", note, (short) 1);
						VoiceMateHelper.recordDailyCount(c, 1, 0);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			final String[] finalInfo = info;
			handler.post(() -> onResponseReady(mood, time, chatLoader, ids, finalInfo));
		}

		/**
		 * Runs on the handler's thread and drops stale results. An audio key other than empty or
		 * "0" moves the loader to PLAY_READY and downloads the file through ChatAudioCallback with
		 * the same ids. Otherwise it ends READY with kind 4, or with kind 3 when info is null or
		 * shorter than 3.
		 */
		public static void onResponseReady(int mood, long time, VoiceMateFragment2.ChatLoader chatLoader, int[] ids, String[] info) {
			if (chatLoader.pendingIds != ids) return;

			final MutableLiveData<int[]> stateLive = chatLoader.stateLive;
			if (info != null && info.length >= 3) {
				if (!TextUtils.isEmpty(info[1]) && !TextUtils.equals(info[1], "0")) {
					chatLoader.state = ChatLoader.STATE_PLAY_READY;
					stateLive.postValue(new int[] {
							ChatLoader.STATE_PLAY_READY,
							mood
					});
					String audioUrl = VoiceMateHelper.resolveUrl(info[1]);
					Glide.with(chatLoader.appContext)
							.asFile()
							.load(audioUrl)
							.listener(new ChatAudioCallback(mood, time, chatLoader, ids, info))
							.submit();
				} else {
					chatLoader.state = ChatLoader.STATE_READY;
					chatLoader.current = new VoiceMateFragment2.VoiceMessage(mood, 4, info, null, time);
					stateLive.postValue(new int[] {
							ChatLoader.STATE_READY,
							mood,
							4
					});
				}
			} else {
				// no usable reply
				chatLoader.state = ChatLoader.STATE_READY;
				chatLoader.current = new VoiceMateFragment2.VoiceMessage(mood, 3, null, null, time);
				stateLive.postValue(new int[] {
						ChatLoader.STATE_READY,
						mood,
						3
				});
			}
		}

	}

	/**
	 * The holder finds the title, icon and loading views by id; exactly one of icon and animation
	 * is set, depending on whether the icon view is a Lottie view.
	 */
	static final class MoodViewHolder extends RecyclerView.ViewHolder {
		public final TextView title;
		private final AppCompatImageView icon;
		public final LottieAnimationView animation;
		public final View loadingView;

		public MoodViewHolder(View v) {
			super(v);
			title = v.findViewById(android.R.id.title);
			View view = v.findViewById(android.R.id.icon);
			if (view instanceof LottieAnimationView) {
				icon = null;
				animation = (LottieAnimationView) view;
			} else {
				icon = (AppCompatImageView) view;
				animation = null;
			}
			loadingView = v.findViewById(live.aha.n.voicemate.R.id.loading);
			loadingView.setAlpha(0.75f);
		}
	}

	/**
	 * Fixed grid of nine tiles. selectedPos and selectedState track the tile tied to the current
	 * request. updateSelection turns changes into partial rebinds with payload "1" while
	 * requesting, "3" while audio downloads and "2" to stop, and the full bind redraws from the
	 * same fields.
	 */
	static class MoodAdapter extends RecyclerView.Adapter {

		private final LayoutInflater inflater;

		private final Fragment fragment;

		private final int[] moods;

		private int selectedPos = -1;
		private int selectedState = -1;
		private final FragmentActivity activity;
		private boolean loading = false;

		public MoodAdapter(Fragment f) {
			fragment = f;
			inflater = f.getLayoutInflater();
			activity = f.getActivity();
			// Screen order: mood 9 is the custom tile at position 4, -2 is last, and mood 7 has no
			// tile.
			moods = new int[] {
					1, 2, 3, 4,
					9, 6, 5, 8,
					-2
			};
			// Ids equal positions, which stay stable because the list never changes.
			setHasStableIds(true);
		}

		@Override
		public final int getItemCount() {
			return moods.length;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final int getItemViewType(int position) {
			// View type 1 is the custom tile, which is inflated from its own layout.
			return moods[position] == 9 ? 1 : 0;
		}

		/**
		 * Only the custom tile draws the loading badge, so only that tile is rebound.
		 */
		public final void setLoading(boolean d) {
			loading = d;
			refreshCustomItem();
		}

		/**
		 * Moves the highlight to newMood with a ChatLoader state. Example: tile 0 is in REQUEST
		 * and mood 2 arrives in REQUEST, so newPos is 1; position 0 gets "2" and position 1 gets
		 * "1". State 0, or a mood with no tile, clears the highlight and stops the old tile.
		 * Identical repeat calls do nothing.
		 */
		public final void updateSelection(int newMood, int newState) {
			int newPos = -1;
			for (int i = 0; i < moods.length; i++) {
				if (newMood == moods[i]) {
					newPos = i;
					break;
				}
			}
			final int oldPos = selectedPos;
			if (newPos == oldPos && newState == selectedState) {
				return;
			}

			if (newState != 0 && newPos >= 0) {
				if (oldPos >= 0 && selectedState != 0) {
					selectedPos = newPos;
					selectedState = newState;
					//选中的图标和当前选中的图标不一样，刷新当前没被选中的item animation
					if (oldPos != newPos)
						notifyItemChanged(oldPos, "2");
					//选择的图标开始播放动画
					if (selectedState == ChatLoader.STATE_PLAY_READY)
						notifyItemChanged(selectedPos, "3");
					else if (selectedState == ChatLoader.STATE_REQUEST)
						notifyItemChanged(selectedPos, "1");
				} else {
					selectedPos = newPos;
					selectedState = newState;
					//刷新当前点击的item animation
					if (newPos >= 0) {
						if (newState == ChatLoader.STATE_PLAY_READY)
							notifyItemChanged(newPos, "3");
						else if (newState == ChatLoader.STATE_REQUEST)
							notifyItemChanged(newPos, "1");
					}
				}
				return;
			}

			selectedPos = -1;
			if (oldPos >= 0 && selectedState != 0) {
				//刷新当前没被选中的item animation
				notifyItemChanged(oldPos, "2");
			}
			selectedState = 0;
		}

		/**
		 * Finds mood 9's position (4 with this list) and fully rebinds it; nothing happens if 9 is
		 * absent.
		 */
		public final void refreshCustomItem() {
			int i = 0;
			for (; i < moods.length; i++) {
				if (9 == moods[i]) {
					break;
				}
			}
			if (i >= moods.length) {
				i = -1;
			}
			if (i >= 0) {
				notifyItemChanged(i);
			}
		}

		@Override
		public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
			MoodViewHolder holder = (MoodViewHolder) viewHolder;
			holder.itemView.setBackgroundColor(colorForMood(moods[position]));

			int res1, res2;
			// Picks the title, message and Lottie resources. Mood -2 uses the about-me set, and
			// moods 1 to 8 index the arrays at mood-1. Mood 9 falls to index 8: the custom title
			// with no message or animation.
			int raw = 0;
			{
				int res = 0;
				if (moods[position] == -2) {
					res = live.aha.n.voicemate.R.string.voice_mate_about_me;
					res1 = live.aha.n.voicemate.R.string.voice_mate_intro_female;
					raw = live.aha.n.voicemate.R.raw.voice_mate_about_me;
				} else if (moods[position] < 0) {
					res = live.aha.n.voicemate.R.string.voice_mate_intro_female;
					res1 = 0;
				} else {
					final int[] resMsg = new int[] {
							live.aha.n.voicemate.R.string.msg_voice_mate_praise_me,//1
							live.aha.n.voicemate.R.string.msg_voice_mate_love_letter,//2
							live.aha.n.voicemate.R.string.msg_voice_mate_cold_facts,//3
							live.aha.n.voicemate.R.string.msg_voice_mate_jokes,//4
							live.aha.n.voicemate.R.string.msg_voice_mate_recommendation,//5
							live.aha.n.voicemate.R.string.msg_voice_mate_friend_challenge,//6
							live.aha.n.voicemate.R.string.msg_voice_mate_tell_story,//7
							live.aha.n.voicemate.R.string.msg_voice_mate_truth_or_dare,//8
							0
					};
					final int[] resTitle = new int[] {
							live.aha.n.voicemate.R.string.voice_mate_praise_me,//1
							live.aha.n.voicemate.R.string.voice_mate_love_letter,//2
							live.aha.n.voicemate.R.string.voice_mate_cold_facts,//3
							live.aha.n.voicemate.R.string.voice_mate_jokes,//4
							live.aha.n.voicemate.R.string.voice_mate_recommendation,//5
							live.aha.n.voicemate.R.string.voice_mate_friend_challenge,//6
							live.aha.n.voicemate.R.string.voice_mate_tell_story,//7
							live.aha.n.voicemate.R.string.voice_mate_truth_or_dare,//8
							live.aha.n.voicemate.R.string.voice_mate_custom,
					};
					final int[] resLottie = new int[] {
							live.aha.n.voicemate.R.raw.voice_mate_praise_me,
							live.aha.n.voicemate.R.raw.voice_mate_love_letter,
							live.aha.n.voicemate.R.raw.voice_mate_travia,
							live.aha.n.voicemate.R.raw.voice_mate_jokes,
							live.aha.n.voicemate.R.raw.voice_mate_recommendation,
							live.aha.n.voicemate.R.raw.voice_mate_challenge,
							live.aha.n.voicemate.R.raw.voice_mate_about_me,
							live.aha.n.voicemate.R.raw.voice_mate_truth_or_dare,
							0
					};
					int index = switch (moods[position]) {
						case 1 -> 0;
						case 2 -> 1;
						case 3 -> 2;
						case 4 -> 3;
						case 5 -> 4;
						case 6 -> 5;
						case 7 -> 6;
						case 8 -> 7;
						default -> 8;
					};
					res = resTitle[index];
					res1 = resMsg[index];
					raw = resLottie[index];
				}
				res2 = res;
			}

			TextView titleTv = holder.title;
			// The custom tile has no animation view, so it shows the voice avatar cropped to a
			// 200px circle and, once the voice config has loaded, a chat-with title.
			if (holder.animation == null) {
				RequestManager requestManager = Glide.with(fragment);
				requestManager
						.load(VoiceMateHelper.getIconUrl(activity))
						.circleCrop()
						.override(200, 200)
						.into(holder.icon);
				Pair<VoiceMateHelper.VoiceConfig, VoiceMateHelper.VoiceItem> nc = VoiceMateHelper.stateLiveData.getValue();
				if (nc != null) {
					titleTv.setText(activity.getString(live.aha.n.voicemate.R.string.voice_mate_chat_with, nc.second.getDisplayName(activity)));
				} else {
					titleTv.setText(res2);
				}
				// The overlay is cleared on every bind, so the badge is drawn at most once and
				// disappears when loading turns false.
				holder.itemView.getOverlay().clear();
				if (loading) {

					holder.itemView.getOverlay().add(
							new NewMessageBadgeDrawable(fragment.getActivity(), holder.icon));
				}
			} else {
				holder.animation.setAnimation(raw);
				titleTv.setText(res2);

			}
			View loadingView = holder.loadingView;
			//选择的图标开始播放动画
			if (selectedPos == position && selectedState != 0) {
				if (holder.animation != null) {
					holder.animation.setRepeatCount(-1);
					holder.animation.playAnimation();
				}
				if (selectedState == ChatLoader.STATE_PLAY_READY)
					loadingView.setVisibility(View.INVISIBLE);
				else loadingView.setVisibility(View.VISIBLE);
			} else {
				if (holder.animation != null) {
					holder.animation.setRepeatCount(0);
					holder.animation.cancelAnimation();
					holder.animation.setFrame(0);
				}
				loadingView.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position, @NonNull List payloads) {
			MoodViewHolder holder = (MoodViewHolder) viewHolder;
			if (payloads.size() == 1) {
				Object payload = payloads.get(0);
				if ("2".equals(payload)) {
					holder.animation.setRepeatCount(0);
					holder.animation.cancelAnimation();
					holder.animation.setFrame(0);
					holder.loadingView.setVisibility(View.INVISIBLE);
					return;
				}
				if ("1".equals(payload)) {
					holder.animation.setRepeatCount(-1);
					holder.animation.post(new RefreshRunnable(holder));
					holder.loadingView.setVisibility(View.VISIBLE);
					holder.loadingView.post(new AnimationRunnable(holder, 1));
					return;
				}
				if ("3".equals(payload)) {
					holder.animation.setRepeatCount(-1);
					holder.animation.post(new RefreshTaskRunnable(holder));
					holder.loadingView.setVisibility(View.INVISIBLE);
					return;
				}
			}
			super.onBindViewHolder(holder, position, payloads);
		}

		@NonNull
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view;
			if (viewType == 0) {
				view = inflater.inflate(live.aha.n.voicemate.R.layout.item_voice_mate, parent, false);
			} else {
				view = inflater.inflate(live.aha.n.voicemate.R.layout.item_voice_mate_custom, parent, false);
			}

			// Tiles are a third of the screen width tall, matching the three-column grid; a 1080px
			// wide screen gives 360px.
			int height = AppUtils.getScreenWidth(activity) / 3;
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			lp.height = height;
			view.setLayoutParams(lp);

			final MoodViewHolder holder = new MoodViewHolder(view);
			view.setOnClickListener(new ItemClickListener(this, holder));
			return holder;
		}

		/**
		 * Checks run in this order: holder still bound (position -1 otherwise), network, login,
		 * voice config. Each failure shows a toast and stops. The custom tile only sends the "rc"
		 * fragment result, while other moods go to requestMood; the cast needs the adapter to be a
		 * VoiceMateAdapter.
		 */
		public static void onItemClicked(MoodAdapter moodAdapter, MoodViewHolder holder) {
			final int pos = holder.getBindingAdapterPosition();
			if (pos < 0) return;

			FragmentActivity a = moodAdapter.activity;
			if (!AppUtils.isNetworkConnected(a)) {
				AppUtils.showLongToast(a, R.string.error_network_not_available);
				return;
			}

			ExecutorService executor = SessionManager.executor;
			if (!TrackingInstant.isLoggedIn()) {
				AppUtils.showLongToast(a, R.string.error_not_connected);
				return;
			}

			Pair<VoiceMateHelper.VoiceConfig, VoiceMateHelper.VoiceItem> nc = VoiceMateHelper.stateLiveData.getValue();
			if (nc == null) {
				AppUtils.showLongToast(a, R.string.error_try_later);
				return;
			}

			final int mood = moodAdapter.moods[pos];
			if (mood == 9) {
				moodAdapter.fragment.getParentFragmentManager().setFragmentResult("rc", new Bundle());
				return;
			} else if (mood == -2) {
				((VoiceMateAdapter) moodAdapter).voicePlayer.autoResume = true;
			}

			((VoiceMateAdapter) moodAdapter).chatLoader.requestMood(mood);
		}
	}

	/**
	 * Colour for each tile and for the summary background; moods 1, 7 and any unlisted value share
	 * the default.
	 */
	private static int colorForMood(int mood) {
		return switch (mood) {
			case -2 -> -16677761;
			case 2 -> -16764590;
			case 3 -> -5220061;
			case 4 -> -8267569;
			case 5 -> -4797005;
			case 6 -> -679331;
			case 8 -> -12525360;
			case 9 -> -7339999;
			default -> -1703936;
		};
	}

	// =====================================================
	// 4  Lifecycle
	// =====================================================

	@Nullable
	@Override
	public final View onCreateView(@NonNull LayoutInflater i, @Nullable ViewGroup c, @Nullable Bundle b) {
		return i.inflate(live.aha.n.voicemate.R.layout.fragment_voice_mate, c, false);
	}

	@Override
	public final void onViewCreated(@NonNull View v, @Nullable Bundle b) {
		super.onViewCreated(v, b);

		// The loader and player are created for each view, so a recreated view starts with fresh
		// state.
		final VoiceMateFragment2.ChatLoader chatLoader = new VoiceMateFragment2.ChatLoader(this);
		final VoiceMateFragment2.VoicePlayer player = new VoiceMateFragment2.VoicePlayer(this);
		final MutableLiveData<VoiceMateFragment2.VoiceMessage> messageLive = new MutableLiveData<>();
		final MutableLiveData<int[]> statusLive = new MutableLiveData<>();
		final MutableLiveData<Boolean> summaryLive = new MutableLiveData<>();
		final MutableLiveData<Integer> seekLive = new MutableLiveData<>();

		RecyclerView recyclerView = v.findViewById(android.R.id.list);
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
		MoodAdapter moodAdapter = new VoiceMateAdapter(this, player, chatLoader);
		recyclerView.setAdapter(moodAdapter);
		// statusLive passes tile selection updates to the adapter.
		statusLive.observe(getViewLifecycleOwner(), new SwitchableObserver(moodAdapter, 0));

		final DiscreteSlider seekbar = v.findViewById(live.aha.n.voicemate.R.id.seekbar);
		seekbar.setCount(4);
		seekbar.setValueLabelFormatter(new SpeedLabelFormatter());
		seekbar.setOnValueChangedListener(new DiscreteSlider.OnValueChangedListener() {
			@Override
			public final void onValueChanged(int i) {
				// Slider position to speed: position 0 gives 0.5x, 1 gives 1.0x and 3 gives 2.0x.
				// The speed is saved under the voice id only when a voice is loaded.
				float val = i * 0.5f + 0.5f;
				player.setSpeed(val);
				Pair<VoiceMateHelper.VoiceConfig, VoiceMateHelper.VoiceItem> nc = VoiceMateHelper.stateLiveData.getValue();
				if (nc != null) {
					VoiceMateHelper.setSpeed(VoiceMateFragment2.this.getContext(), nc.second.voiceId, val);
				}
			}
		});
		seekLive.observe(getViewLifecycleOwner(), new CounterUpdater(1, this, seekbar));

		ViewGroup lb = v.findViewById(live.aha.n.voicemate.R.id.layout_bottom);
		BottomMarginObserver j = new BottomMarginObserver(lb);
		FragmentActivity a = getActivity();
		// The view model is scoped to the activity, so the bottom bar's margin follows a range
		// shared across that activity.
		ViewModelProvider modelProvider = new ViewModelProvider(a);
		SeekRangeViewModel model = modelProvider.get(SeekRangeViewModel.class);
		model.getRightRange()
				.observe(getViewLifecycleOwner(), j);
		// Bottom bar children by index: 0 is the mood icon and 3 the send icon; children 1, 2, 4
		// and 5 get their listeners below.
		ImageView iv_mood = (ImageView) lb.getChildAt(0);
		ImageView iv_send = (ImageView) lb.getChildAt(3);
		summaryLive.observe(getViewLifecycleOwner(), new FavouriteIconObserver(iv_send, 1));

		final ScrollView summaryV = v.findViewById(android.R.id.summary);
		final TextView titleTv = v.findViewById(android.R.id.text1);
		final View exV = v.findViewById(live.aha.n.voicemate.R.id.iv_explode);

		// Every VoiceMessage posted to messageLive redraws the summary panel through applyState.
		messageLive.observe(getViewLifecycleOwner(), (Observer<VoiceMessage>) message -> applyState(this, lb, summaryV, titleTv, v, exV, summaryLive, player, seekbar, message));

		// Both state streams are observed with the view lifecycle owner, so no callback reaches a
		// destroyed view.
		chatLoader.stateLive.observe(getViewLifecycleOwner(), new VoiceMateStatusObserver(this, messageLive, statusLive, chatLoader, player));
		player.stateLive.observe(getViewLifecycleOwner(), new VoiceMateIconObserver(this, messageLive, chatLoader, statusLive, iv_mood));

		// Menu item 1 opens the favourites dialog when logged in, and item 2 toggles sound,
		// pausing playback when muting. The provider is tied to the view lifecycle and is active
		// only while RESUMED.
		getActivity().addMenuProvider(new MenuProvider() {
			@Override
			public final boolean onMenuItemSelected(@NonNull MenuItem item) {
				int itemId = item.getItemId();
				Fragment fragment = VoiceMateFragment2.this;
				if (itemId == 1) {
					FragmentActivity activity = fragment.getActivity();
					ExecutorService executor = SessionManager.executor;
					if (TrackingInstant.isLoggedIn()) {
						new FavouriteListDialog().show(activity.getSupportFragmentManager(), "vmfavdlg");
					}
					return true;
				}
				if (itemId == 2) {
					if (VoiceMateHelper.isSoundEnabled(fragment.getActivity())) {
						VoiceMateHelper.setSoundEnabled(fragment.getActivity(), false);
						item.setIcon(live.aha.n.voicemate.R.drawable.voice_mate_sound_off);
						player.pause();
					} else {
						VoiceMateHelper.setSoundEnabled(fragment.getActivity(), true);
						item.setIcon(live.aha.n.voicemate.R.drawable.voice_mate_sound_on);
					}
				}
				return false;
			}

			@Override
			public final void onMenuClosed(@NonNull Menu menu) {
			}

			@Override
			public final void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
				MenuItem favItem = menu.add(0, 1, 0, R.string.favourite);
				favItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				favItem.setIcon(live.aha.n.voicemate.R.drawable.voice_mate_favourite_list);
				MenuItem soundItem = menu.add(0, 2, 0, R.string.sound);
				soundItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (VoiceMateHelper.isSoundEnabled(VoiceMateFragment2.this.getActivity())) {
					soundItem.setIcon(live.aha.n.voicemate.R.drawable.voice_mate_sound_on);
				} else {
					soundItem.setIcon(live.aha.n.voicemate.R.drawable.voice_mate_sound_off);
				}
			}

			@Override
			public final void onPrepareMenu(@NonNull Menu menu) {
			}
		}, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

		lb.getChildAt(0).setOnClickListener(new VoiceMateClickHandler(this, messageLive, player, 0));
		lb.getChildAt(1).setOnClickListener(new PersonalityClickListener(this, messageLive, 1));
		lb.getChildAt(2).setOnClickListener(new SliderToggleClickListener(seekbar, seekLive, player));
		iv_send.setOnClickListener(new VoiceMateSendClickListener(this, messageLive, summaryLive));
		// Registered during onViewCreated, before the fragment starts, as
		// registerForActivityResult requires; the launcher is handed to the click handler of child
		// 4.
		final ActivityResultLauncher pickLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), new ChildClickObserver(lb));
		lb.getChildAt(4).setOnClickListener(new VoiceMateClickHandler(this, messageLive, pickLauncher, 1));
		lb.getChildAt(5).setOnClickListener(new PersonalityClickListener(this, messageLive, 0));

		// The fragment results "rfav" and "init_mute", the shared voice config and chat updates
		// are all observed for the lifetime of the view.
		getParentFragmentManager().setFragmentResultListener("rfav", getViewLifecycleOwner(), new ReferrerResultListener(messageLive, summaryLive));
		getParentFragmentManager().setFragmentResultListener("init_mute", getViewLifecycleOwner(), new ResultResetListener(player));
		VoiceMateHelper.stateLiveData.observe(getViewLifecycleOwner(), new ProfileLoadObserver(this, moodAdapter, chatLoader));
		ChatDataHelper.updateLiveData.observe(getViewLifecycleOwner(), new ConnectionStateObserver(this, moodAdapter));
	}

	/**
	 * Redraws from one message. Kinds 4, 5 and 6 show the bar and summary with texts[0] as the
	 * title, tint the explode view and pass autoPlay to summaryLive, so texts must be non-null for
	 * them. Kind 7 pauses playback and hides everything. A null message or any other kind changes
	 * nothing.
	 */
	public static void applyState(VoiceMateFragment2 fragment, ViewGroup lb, ScrollView summaryV, TextView titleTv, View v, View exV, MutableLiveData<Boolean> summaryLive, VoicePlayer player, DiscreteSlider seekbar, VoiceMessage message) {
		if (message != null) {
			switch (message.kind) {
				case 6, 4, 5 -> {
					lb.setVisibility(View.VISIBLE);
					summaryV.setVisibility(View.VISIBLE);
					titleTv.setText(message.texts[0]);

					Context a = fragment.getActivity();
					try {
						int color;
						if (message.mood == -2) {
							// 0.7 x 255 = 178.5, which rounds to alpha 179.
							color = ColorUtils.setAlphaComponent(colorForMood(-2), Math.round(0.7f * 255));
						} else {
							int baseColor;
							// Negative moods other than -2 use the header colour resource.
							if (message.mood < 0) {
								baseColor = a.getResources().getColor(R.color.bkg_header);
							} else {
								baseColor = colorForMood(message.mood);
							}
							color = ColorUtils.setAlphaComponent(baseColor, Math.round(0.7f * 255));
						}
						exV.setBackgroundColor(color);
						exV.setVisibility(View.VISIBLE);

						// The animation runs only when the colour differs from lastColor, so an
						// equal colour shows no animation.
						if (color != lastColor) {
							Animation ex = (ScaleAnimation) AnimationUtils.loadAnimation(a, live.aha.n.voicemate.R.anim.explode);
							ex.setAnimationListener(new ColorSwitchAnimationListener(v, exV, color));
							ex.setDuration(800);
							exV.startAnimation(ex);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					summaryLive.postValue(message.autoPlay);
				}
				case 7 -> {
					player.pause();
					titleTv.setText("");
					summaryV.setVisibility(View.INVISIBLE);
					seekbar.setVisibility(View.GONE);
					lb.setVisibility(View.INVISIBLE);

				}
			}
		}
	}

	/**
	 * Overlay drawable that places a new-message badge by the anchor icon's top-right corner; it
	 * draws nothing of its own beyond the badge.
	 */
	public static final class NewMessageBadgeDrawable extends Drawable {

		private final NewMsgDrawable badge;
		private final View anchor;

		public NewMessageBadgeDrawable(FragmentActivity context, AppCompatImageView anchor) {
			badge = NewMsgDrawable.obtain(context, 1);
			this.anchor = anchor;
		}

		/**
		 * Moves the canvas to (anchor right - width/2, anchor top + height/2) before drawing;
		 * anchor right 300, top 20 and a 40x40 badge give (280, 40).
		 */
		@Override
		public final void draw(@NonNull Canvas canvas) {
			int y = anchor.getTop() + badge.getIntrinsicHeight() / 2;
			int x = anchor.getRight() - badge.getIntrinsicWidth() / 2;
			canvas.save();
			canvas.translate(x, y);
			badge.draw(canvas);
			canvas.restore();
		}

		/**
		 * Alpha and colour filter are ignored, so the badge always draws with its own paint.
		 */
		@Override
		public final void setAlpha(int alpha) {

		}

		@Override
		public final void setColorFilter(@Nullable ColorFilter colorFilter) {

		}

		@Override
		public final int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}

}
