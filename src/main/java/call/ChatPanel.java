/*
 * Base of the in-call chat panel. It keeps every user's messages in a map keyed by user id, shows
 * only the current user's list through MessageAdapter, and shows received gifts with a count per
 * gift through GiftAdapter. sendMessage either sends at once and echoes the text locally, or, when
 * the current user's language differs from the device's, passes the send to MessageSendCallback
 * after a translation request. addMessage stores each message, toggles the empty view and overlay
 * depending on chat mode and readiness, then refreshes the list. Subclasses supply readiness, chat
 * mode, packet sending, peer selection and the local avatar drawable.
 */
package call;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.util.Pair;
import app.effect.ImageCache;
import app.effect.JsonMessage;
import app.effect.UserProfile;
import app.chat.action.RequestStarter;
import app.util.AppUtils;

import common.customview.RoundDrawable;

import com.velbetro.sayhi.ChatDataHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import live.aha.ui.CallMatchController;
import live.aha.ui.MatchFlipActivity;
import live.aha.ui.R;
import live.aha.ui.SoloCallingActivityInstant;
import live.aha.ui.TrackingInstant;

import org.json.JSONObject;

public abstract class ChatPanel implements View.OnClickListener {

	public final Activity activity;
	public final boolean isVideo;

	public long lastActive;
	
	public UserProfile currentUser;

	/**
	 * Messages per user id, in arrival order. Each pair is (isLocal, text), and MessageAdapter
	 * shows only the list stored under currentUser.
	 */
	private final HashMap<String, List<Pair<Boolean, String>>> messageMap
	= new HashMap<String, List<Pair<Boolean, String>>>();
	
	
	public RecyclerView chatList;
	
	public AlertDialog dialog;

	protected View overlay;
	
	protected MessageAdapter messageAdapter;

	public EditText inputField;

	public final Uri uri;
	
	public final int callType;
	
	protected String peerId;

	public int state = 0;

	public View chatView;

	public long lastTime = 0L;

	protected ChatPanel(final Activity activity, final int callType, final boolean isVideo, final Uri uri) {
		this.activity = activity;
		this.isVideo = isVideo;
		this.callType = callType;
		this.uri = uri;
	}

	/**
	 * Casts the list's adapter to GiftAdapter, as set by createGiftList; any other adapter throws
	 * ClassCastException.
	 */
	public static void clearGiftList(final RecyclerView view) {
		((GiftAdapter) view.getAdapter()).clearGifts();
	}

	/**
	 * Same cast rule as clearGiftList. A gift whose key is already listed raises that entry's
	 * count instead of adding a row.
	 */
	public static void addGift(final RecyclerView view, final ImageCache gift) {
		((GiftAdapter) view.getAdapter()).addGiftItem(gift);
	}

	/**
	 * @param from user
	 * @param data message text
	 * @param isLocal message belongs to local user
	 */
	public final void addMessage(final UserProfile from, final String data, final boolean isLocal) {
		
		// Every branch below calls messageAdapter, so it must be built before the first message
		// arrives. A user's list is created on their first message and appended to afterwards, so
		// two messages from one id give one list of size 2.
		final HashMap<String, List<Pair<Boolean, String>>> messageMap = this.messageMap;
		// check if user in map
		final String uid = from.userId;
		List<Pair<Boolean, String>> set;
		if (!messageMap.containsKey(uid)) {
			set = new ArrayList<Pair<Boolean,String>>();
			messageMap.put(uid, set);
		} else {
			set = messageMap.get(uid);	
		}
		set.add(new Pair<Boolean, String>(isLocal, data));

		// display content
		if (isChatMode()) {
			messageAdapter.notifyDataSetChanged();
		} else {
			// Not ready: the empty view flips, a showing overlay is hidden, and then the list
			// refreshes.
			if (!isReady()) {
				this.toggleEmptyView();
				if (isOverlayVisible()) {
					this.toggleOverlay();
				}
				messageAdapter.notifyDataSetChanged();
			} else {
				// Ready: the overlay flips on every message, so starting hidden, two messages in a
				// row show it and then hide it.
				this.toggleOverlay();
				messageAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/** A peer has been matched and its profile is known. */
	public final boolean isMatched() {
		return peerId != null && currentUser != null;
	}

	public final String getPeerId() {
		return peerId;
	}
	
	public abstract void onTimeUpdate(final long elapsedTime, boolean keepGoing);
	
	/**
	 * Inflates the gift ViewStub, so call it once: after inflate the stub leaves the layout and a
	 * second findViewById for it returns null. The grid has four columns and a fresh GiftAdapter.
	 */
	public final RecyclerView createGiftList() {
		final Activity activity = this.activity;
		final RecyclerView list = (RecyclerView) ((ViewStub) activity.findViewById(R.id.stub_gift_received)).inflate();
		list.setLayoutManager(new GridLayoutManager(list.getContext(), 4));
		list.setAdapter(new GiftAdapter(activity));
		return list;
	}
	
	/** Whether the overlay is currently visible **/
	public final boolean isOverlayVisible() {
		final View overlay = this.overlay;
		if (overlay == null) {
			return false;
		}
		return overlay.getVisibility() == View.VISIBLE;
	}
	
	protected abstract RoundDrawable createAvatarDrawable();
	 
	/**
	 * Needs currentUser and inputField set. Any exception, including one from a null currentUser,
	 * is caught and printed before setText runs, so the typed text stays in the field.
	 */
	protected final void sendMessage(final String msg) {
		try {
			final JSONObject payload = new JSONObject();
			payload.put("e", "m");

			// Sends directly when the current user has no language, the device code is missing, or
			// the two match. For example, 'en' with 'en' sends at once, while 'en' with 'de' goes
			// to translation.
			String lang1 = currentUser.getLanguage();
			String lang2;
			if (lang1 == null || lang1.length() == 0 
					|| (lang2 = AppUtils.getLanguageCode()) == null || lang2.length() == 0 
					|| lang2.equals(lang1)) {
				payload.put("d",  URLEncoder.encode(msg, "UTF-8"));
				sendPacket(JsonMessage.wrap(payload));
				addMessage(currentUser, msg, true);
			
			} else { // Translate
				// Casts this panel to CallMatchController, so the translation path needs the panel
				// to be one; otherwise the cast throws and the catch below handles it. The field
				// is cleared without waiting for the translation.
				final MessageSendCallback presender = new MessageSendCallback((CallMatchController)this, msg, payload);
				RequestStarter.fetchAsync(activity, currentUser.getLanguage(), msg, presender);
			}
			inputField.setText("");
		
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public abstract boolean isSingleChat();

	public abstract boolean isChatMode();

	static final class GiftAdapter 
	extends RecyclerView.Adapter {
		
		/**
		 * One entry per distinct gift key, with how many times that gift arrived.
		 */
		private final ArrayList<GiftCount> gifts = new ArrayList<GiftCount>();
		private final LayoutInflater inflater;
		private final Activity activity;
		/**
		 * Handed to each gift's showIn. Whenever it is called, it posts a full list refresh to the
		 * UI thread.
		 */
		private final UpdateCallback callback = new UpdateCallback() {
			@Override
			public final void onUpdate(final int what, final Object result) {
				// refresh the list on the UI thread
				GiftAdapter.this.activity.runOnUiThread(new NotifyRunnable((ChatPanel.GiftAdapter) GiftAdapter.this));
			}
		};

		public GiftAdapter(final Activity activity) {
			this.activity = activity;
			this.inflater = LayoutInflater.from(activity);
		}

		@Override
		public final int getItemCount() {
			return gifts.size();
		}

		/**
		 * Linear scan by key. The same key added three times leaves one row that shows x3.
		 */
		public final void addGiftItem(final ImageCache giftImage) {
			for (final GiftCount gc : gifts) {
				if (gc.gift.getKey().equals(giftImage.getKey())) {
					gc.count++;
					notifyDataSetChanged();
					return;
				}
			}
			GiftCount gc = new GiftCount();
			gc.gift = giftImage;
			gc.count = 1;
			gifts.add(gc);
			notifyDataSetChanged();
		}
		
		public final void clearGifts() {
			gifts.clear();
			notifyDataSetChanged();
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			final GiftViewHolder gvHolder = (GiftViewHolder) holder;
			gifts.get(position).gift.showIn(activity, gvHolder.container, callback);

			final Locale locale = Locale.ENGLISH;
			// Shows the count as x followed by the number, for example x2.
			gvHolder.title.setText("x" + gifts.get(position).count);
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup hostView, final int viewType) {
			final View view = inflater.inflate(R.layout.sub_video_gift_item, hostView, false);
			final GiftViewHolder holder = new GiftViewHolder(view);
			view.setOnClickListener(new GiftClickListener(this, holder));
			return holder;
		}

		private static final class GiftCount {
			ImageCache gift;
			int count;
		}

		/**
		 * Looks up the tapped gift by the holder's current adapter position and passes it to the
		 * hosting activity. Activities other than SoloCallingActivityInstant or MatchFlipActivity
		 * ignore the tap.
		 */
		public static void onItemClick(final GiftAdapter adapter, final GiftViewHolder holder) {
			final int pos = holder.getAdapterPosition();
			final ImageCache gift = adapter.gifts.get(pos).gift;
			final Activity activity = adapter.activity;
			if (activity instanceof SoloCallingActivityInstant) {
				((SoloCallingActivityInstant) activity).showGift(gift, false);

			} else if (activity instanceof MatchFlipActivity) {
				((MatchFlipActivity) activity).onRemoteEvent(gift, false);
			}
		}
	}

	public final class MessageAdapter 
	extends RecyclerView.Adapter {
		
		private Activity activity;
		private LayoutInflater inflater;
		
		public MessageAdapter(final Activity activity) {
			this.activity = activity;
			this.inflater = activity.getLayoutInflater();
			// chatList must already be set and use a LinearLayoutManager (or subclass) before the
			// adapter is built, or the observer's cast fails.
			this.registerAdapterDataObserver(new ScrollToBottomObserver(chatList));
		}

		@Override
		public final int getItemCount() {
			// number of messages for the current user
			final UserProfile currentUser = ChatPanel.this.currentUser;
			if (currentUser == null) {
				return 0;
			}
			final String key = currentUser.userId;
			if (messageMap.containsKey(key)) {
				return messageMap.get(key).size();
			}
			return 0;
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			final ChatPanel panel = ChatPanel.this;
			if (panel.currentUser == null) {
				return;
			}
			final Pair<Boolean, String> msg = messageMap.get(panel.currentUser.userId).get(position);
			final Activity activity = this.activity;
			final MessageViewHolder vh = (MessageViewHolder) holder;
			// first is isLocal. Local messages use the panel's avatar drawable, or a default image
			// when that drawable is null; remote messages load the current user's avatar.
			if (msg.first) {
				final RoundDrawable drawable = panel.createAvatarDrawable();
				if (drawable != null) {
					vh.avatar.setImageDrawable(drawable);
				} else {
					final ImageView avatar = vh.avatar;
					final HashMap<Integer, Timer> timers = ChatDataHelper.timers;
					final ConcurrentHashMap<String, UserProfile> userCache = TrackingInstant.userCache;
					avatar.setImageResource(R.drawable.avatar_unknown_default);
				}
			} else {
				panel.currentUser.showAvatar(activity, vh.avatar);
			}
			vh.text.setText(AppUtils.buildSpannable(activity, msg.second));
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup hostView, final int viewType) {
			final View view = inflater.inflate(R.layout.sub_chat_video_msg, hostView, false);
			final MessageViewHolder holder = new ChatPanel.MessageViewHolder(view);
			holder.avatar = (ImageView)view.findViewById(R.id.iv);
			holder.text = (TextView)view.findViewById(R.id.tv);
			return holder;
		}
		
		final class ScrollToBottomObserver
		extends RecyclerView.AdapterDataObserver {

			private final RecyclerView recyclerView;
			private final LinearLayoutManager layoutManager;

			public ScrollToBottomObserver(final RecyclerView recyclerView) {
				this.recyclerView = recyclerView;
				this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			}
			
			@Override
			public final void onChanged() {
				// count is the total after the change, so the list scrolls only when the
				// previously last row is visible. With 10 items, a last visible position of 8
				// scrolls to 9, and a last visible position of 5 stays put.
				final int count = MessageAdapter.this.getItemCount();
                final int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // If the user is near the bottom of the list, scroll to the
                // last message to show the newly added one.
                if (lastVisiblePosition >= count - 2) {
                    // scroll to last message
                    recyclerView.scrollToPosition(count - 1);
                }
			}
		}
	}

	static final class GiftViewHolder
	extends RecyclerView.ViewHolder {

		final TextView title;
		final ViewGroup container;

		public GiftViewHolder(final View itemView) {
			super(itemView);
			final ImageView iv = (ImageView) itemView.findViewById(R.id.iv); 
			this.container = (ViewGroup) itemView.findViewById(R.id.container);
			this.title = (TextView) itemView.findViewById(R.id.tv);
		}
	}

	/**
	 * avatar and text are assigned in onCreateViewHolder, not by the constructor.
	 */
	final class MessageViewHolder
	extends RecyclerView.ViewHolder {
		
		ImageView avatar;
		TextView text;
		
		public MessageViewHolder(View itemView) {
			super(itemView);
		}
	}

	public abstract void onHangUp();
	
	protected abstract boolean isReady();
	
	public abstract void selectPeer(UserProfile user);
	
	public abstract void setMuted(boolean muted);
	
	/**
	 * Flips chatView between GONE and VISIBLE; INVISIBLE counts as shown and becomes GONE. Without
	 * a chatView it only calls isReady and returns.
	 */
	public final void toggleEmptyView() {
		final View chatView = this.chatView;
		if (chatView == null) {
			this.isReady();
			return;
		}
		if (chatView.getVisibility() != View.GONE) {
			chatView.setVisibility(View.GONE);
		} else {
			chatView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Flips the overlay between VISIBLE and INVISIBLE; GONE counts as hidden and becomes VISIBLE.
	 * Does nothing with no overlay.
	 */
	public final void toggleOverlay() {
		final View overlay = this.overlay;
		if (overlay == null) {
			return;
		}
		if (overlay.getVisibility() == View.VISIBLE) {
			overlay.setVisibility(View.INVISIBLE);
		} else {
			overlay.setVisibility(View.VISIBLE);
		}
	}
	
	public abstract void sendPacket(final JsonMessage packet);
	
	public abstract void selectUser(final UserProfile user);
}
