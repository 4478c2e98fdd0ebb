/*
 * Wires up the chat input area. At construction it finds the gift container, the text field and
 * the send button, builds a smiley panel and a word-suggestion popup around the field, and
 * attaches a text watcher and a touch listener. Those listeners read this controller's
 * package-private fields on each event. Gift animations play on demand into the container, with
 * the player created and loaded on first use.
 */
package app.banner;

import app.util.AnimPack;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.profile.ReceivedGiftsActivity;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

import live.aha.ui.R;

public final class GiftAnimController {

	private final FrameLayout container;
	private AnimPack giftPlayer;
	final ChatActivity activity;
	public final SmileyPanel inputHelper;
	final WordSuggestPopup giftPanel;
	/**
	 * True while the send button carries its colour filter; EditTextWatcher flips it only when the
	 * text moves between empty and non-empty.
	 */
	boolean animating = false;
	ImageButton sendButton;
	
	public final void showGift(final String giftName) {
		// The player is created and loaded once, then reused for every later gift.
		if ( giftPlayer == null ) {
			giftPlayer = new AnimPack(activity, activity.getPackageName());
			giftPlayer.load();
		}
		ReceivedGiftsActivity.playGiftAnim(
			activity, container, giftPlayer, giftName, null, 0x60000000
		);
	}
	
	/**
	 * The chat screen whose plugin packs the stamps are read from.
	 */
	static ChatActivity getDir(GiftAnimController controller) {
		return controller.activity;
	}

	public GiftAnimController(
		ChatActivity activity,
		View fragmentView) 
	{
		this.activity = activity;
		ViewGroup base = (ViewGroup) fragmentView;
		container = fragmentView.findViewById(R.id.gift_anim_container); 
		EditText input = fragmentView.findViewById(R.id.et);
		input.requestFocus();
		this.inputHelper = new SmileyPanel(activity, input, (ViewGroup) fragmentView.findViewById(R.id.tmp5), true);
		this.giftPanel = new WordSuggestPopup(activity, fragmentView, input, new CachedFileResolver(this, activity) );
		this.giftPanel.setDrawables(
				ContextCompat.getDrawable(activity, R.drawable.popbkg),
				ContextCompat.getDrawable(activity, R.drawable.bkg_lv_selected)
			);
		
		// Both listeners keep a reference to this controller and read its panel, popup, flag and
		// send button when they fire.
		input.addTextChangedListener(new EditTextWatcher(this));
		input.setOnTouchListener(new TouchHideListener(this));
		this.sendButton = fragmentView.findViewById(R.id.bt_video_or_send);
	}
}
