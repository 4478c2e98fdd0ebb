/*
 * Shows a chat in a fragment chosen from the intent's data URI and sends messages through it. The
 * activity keeps one ChatFragment in the content area per chat id and forwards status and
 * smiley-panel messages to it. The fragment loads the friend profile on a background executor and
 * the message cursor through a loader, both into LiveData, and builds its adapter once the profile
 * arrives. Its send paths read the current cursor to tell the sender whether unsent messages
 * remain.
 */
package com.velbetro.sayhi;

import app.adapter.ChatMessageAdapter;
import app.effect.UserProfile;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import call.StatusSink;

import app.listeners.ActivityNavigator;

import live.aha.ui.R;

import app.provider.ChatProvider2;

import app.chat.BubbleClickListener;
import app.chat.BubbleDragListener;
import app.chat.BubbleSendCallback;
import app.chat.BubbleTouchListener;
import app.chat.ChatClickListener;
import app.chat.ChatMessageUtils;
import app.chat.UserPrefs;

import com.velbetro.sayhi.viewhelper.SmileyPanel;

public class BubbleChatActivity extends AppCompatActivity implements StatusSink, chat.MessageSender {

	/**
	 * The chat id is the last path segment of the data URI; a missing intent or URI leaves the
	 * current fragment in place.
	 */
	private void openChatFromIntent(Intent intent) {
		if (intent == null || intent.getData() == null) {
			return;
		}
		String id = intent.getData().getLastPathSegment();

		Fragment newF = getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Reopening the chat already shown does nothing, so a repeated intent does not reset the
		// fragment.
		if (newF instanceof ChatFragment) {
			if (TextUtils.equals(((ChatFragment) newF).getChatId(), id)) {
				return;
			}
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		Fragment f = new ChatFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		f.setArguments(args);

		// The fragment fills android.R.id.content directly, since onCreate sets no layout of its
		// own.
		ft.replace(android.R.id.content, f, "bubbleChat");
		ft.commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openChatFromIntent(intent);
	}

	/** A stamp or GIF from the smiley panel goes out like a status. */
	@Override
	public void sendMessage(String text) {
		showStatus(text);
	}

	@Override
	public void showStatus(String msg) {
		// Does nothing when the content area holds no ChatFragment.
		Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (f instanceof ChatFragment) {
			((ChatFragment) f).sendMessageWithCallback(this, msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openChatFromIntent(getIntent());
	}

	public static class ChatFragment extends Fragment {

		private String chatId;
		private EditText inputEdit;

		public final static int 
		DEFAULT_TYPE = 0;		
		/**
		 * Static, so the 500 ms send throttle is shared by every ChatFragment instance.
		 */
		private static long lastSendTime;
		private SmileyPanel inputHelper = null;
		private ChatMessageAdapter adapter = null;
		private final MutableLiveData<UserProfile> messagesLiveData = new MutableLiveData<>();
		private final MutableLiveData<Cursor> cursorLiveData 
		= new MutableLiveData<>();

		public static void onInputTouch(ChatFragment f, MotionEvent event) {
			// A touch down on the input closes the smiley panel if it is showing.
			if (event.getAction() == MotionEvent.ACTION_DOWN && f.inputHelper.isPanelShowing()) {
				f.inputHelper.togglePanel();
			}
		}

		public static void loadFriend(ChatFragment f, Context context) {
			f.messagesLiveData.postValue(FriendManager.getFriendFromDb(context, f.chatId));
		}

		public static void toggleSmileyPanel(ChatFragment f) {
			f.inputHelper.togglePanel();
		}

		public static void playEffect(ChatFragment f, Activity act, String name) {
			try {
				ActivityNavigator.showPluginInView(act, (ViewGroup) f.getView().findViewById(R.id.anim_container), name);
				if (f.inputHelper.isPanelShowing()) {
					f.inputHelper.hidePanel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public static void sendInput(ChatFragment f) {
			String msg = f.inputEdit.getText().toString();
			if (msg.length() > 0) {
				f.sendMessage(msg);
			}
		}

		static String getChatIdOf(ChatFragment f) {
			return f.chatId;
		}

		static MutableLiveData<Cursor> getCursorLiveData(ChatFragment f) {
			return f.cursorLiveData;
		}

		public final String getChatId() {
			return chatId;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			final Bundle args = getArguments();
			// The id argument must be present; the profile is read off the main thread and
			// delivered with postValue.
			this.chatId = args.getString("id");
			final Context ctx = getContext();
			SessionManager.executor.execute(() -> {
				final UserProfile 
				up = FriendManager.getFriendFromDb(ctx, chatId);
				messagesLiveData.postValue(up);				
			});
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_bubble_chat, container, false);
		}


		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState); 			
			((SwipeRefreshLayout)view.findViewById(R.id.progressbar)).setEnabled(false);
			RecyclerView list = (RecyclerView)view.findViewById(android.R.id.list);
			LinearLayoutManager llm = new LinearLayoutManager(getContext());
			// Stacking from the end bottom-aligns the list so it opens at its last rows.
			llm.setStackFromEnd(true);
			list.setLayoutManager(llm);
			messagesLiveData.observe(getViewLifecycleOwner(), up -> {
				// The first profile builds the adapter and applies any cursor that arrived
				// earlier; later profiles only update the display name.
				if(adapter== null) {
					adapter = new ChatMessageAdapter(getActivity(), up, list);
					list.setAdapter(adapter);

					Cursor c = cursorLiveData.getValue();
					if ( c!= null) {
						adapter.swapCursor(c);
					}
				} else {
					adapter.syncDisplayName(up);
				}
			});
			cursorLiveData.observe(getViewLifecycleOwner(), cursor -> {
				final ChatMessageAdapter a = adapter;
				// A cursor loaded before the adapter exists stays in cursorLiveData until the
				// profile observer picks it up.
				if (a!=null) {
					a.swapCursor(cursor);
				}
			});
			// The loader id and the URI path both use the chat id's hash code, so each chat gets
			// its own loader.
			LoaderManager.getInstance(this).initLoader(chatId.hashCode(), null, new LoaderManager.LoaderCallbacks<Cursor>() {

				@Override
				public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
					cursorLiveData.setValue(c);
				}

				@Override
				public Loader<Cursor> onCreateLoader(int id, Bundle args) {
					Uri uri = ChatProvider2.CONTENT_URI.buildUpon().appendPath("title").
					appendPath(String.valueOf(getChatIdOf(ChatFragment.this).hashCode())).build();
					return new CursorLoader(getContext(), uri, ChatActivity.PROJECTION, null, null, null);
				}

				@Override
				public void onLoaderReset(Loader<Cursor> loader) {
					// Clearing the value makes the adapter swap to a null cursor when the loader's
					// data goes away.
					cursorLiveData.setValue(null);
				}

			});

			inputEdit = (EditText) view.findViewById(R.id.et);
			inputHelper = new SmileyPanel(getActivity(), 
					inputEdit, (ViewGroup) view.findViewById(R.id.tmp5), true);
			inputHelper.disablePlusButton();
			view.findViewById(android.R.id.custom).setOnClickListener(new ChatClickListener(this, 0));
			view.findViewById(R.id.bt_video_or_send).setOnClickListener(new BubbleClickListener(this));
			inputEdit.setOnTouchListener(new BubbleTouchListener(this));
			ViewCompat.setOnReceiveContentListener(inputEdit, new String[] {"image/*"}
			, new BubbleDragListener(this));

		}





		protected final void sendMessage(String msg) {
			// Input is trimmed first, so whitespace-only text is never sent.
			msg = msg.trim();

			if(msg.length() > 0) 
			{
				// Text starting with either reserved prefix is rejected and the input cleared.
				if(msg.startsWith("W://") || msg.startsWith("o://")) {
					AppUtils.showLongToast(getActivity(), "Invalid Character");
					inputEdit.setText("");
					return;
				}

				final long now = System.currentTimeMillis();
				// Throttle example: a send at 1000 ms followed by one at 1400 ms is refused with a
				// toast and leaves lastSendTime at 1000, so a try at 1550 ms goes through.
				if ( now  - lastSendTime < 500L) {
					AppUtils.showLongToast(getActivity(),R.string.error_action_too_fast);
				} else {
					final MutableLiveData<Cursor> lld=cursorLiveData;

					final Cursor c = lld.getValue();
					// Without a loaded cursor the send is dropped silently, keeping the text and
					// the throttle time unchanged.
					if(c==null) {
						return;
					}
					lastSendTime = now;
					if(c!=null) {
						final boolean hasU = ChatMessageUtils.hasUnsentMessages(c);
						FriendManager.getInstance().sendAction(getActivity(),chatId, msg, hasU, null, null);
					}
					inputEdit.setText("");
					// After a send in an active session, the panel is hidden if it shows,
					// otherwise the keyboard.
					if (UserPrefs.isSessionActive()) {
						if (inputHelper.isPanelShowing()) {
							inputHelper.hidePanel();
						} else {
							AppUtils.hideKeyboard(getActivity(), inputEdit);	
						}
					}
				}
			}
		}
		
		/**
		 * Sends msg as given, with no trimming, prefix check or throttle, and hands the result to
		 * a BubbleSendCallback; it is dropped when no cursor is loaded.
		 */
		public final void sendMessageWithCallback( Activity act, String msg) {
			final MutableLiveData<Cursor> lld = cursorLiveData;
			final Cursor c = lld.getValue();
			if(c==null) return;
			final boolean hasU = ChatMessageUtils.hasUnsentMessages(c);
			FriendManager.getInstance().sendAction(act, chatId, msg
					, hasU, null, 
					new BubbleSendCallback(this, act, msg));
		}

	}




}
