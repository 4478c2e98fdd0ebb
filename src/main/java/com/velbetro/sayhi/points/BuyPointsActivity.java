/*
 * Shows a two-page screen for earning points: the first page lists point packs and an optional VIP
 * row for in-app purchase, and the second is an offer wall with a daily-bonus row and install
 * offers. The activity owns the pager, the tabs and a broadcast receiver, and keeps the action-bar
 * subtitle showing ChatDataHelper.badgeCount. Purchases go through the shared VipBillingManager.
 * EventBus messages and loader callbacks refresh the lists; each fragment subscribes only between
 * its onStart and onStop.
 */
package com.velbetro.sayhi.points;

import app.dispatch.DispatchRunnable2;
import app.dispatch.ShowToastQuietTask;
import app.effect.AvatarCache;
import app.chat.CdnConfig;
import login.TabConfigurator;
import offer.OfferCatalog;
import task.ProfileLoadTask;
import app.theme.ThemeManager;
import app.util.AnimHelper;
import app.util.AppUtils;
import app.util.IntBox;
import app.util.VipBillingManager;
import app.vip.DialogDismissListener;
import app.vip.VipDialogFragment;
import call.SplitterItemDecoration;
import call.UpdateCallback;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melrabex.chatroulette.request.BaseRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.CustomAlertBuilderNew;
import common.customview.ZoomOutPageTransformer2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import live.aha.ui.DailyBonusActivity;
import live.aha.ui.MainBottomController;
import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class BuyPointsActivity extends SwipeActionBarActivity {

	public static final int DEFAULT_FLAG = 0;
	private VipBillingManager accountManager;
	/**
	 * True only between onResume and onPause; pointsReceiver drops broadcasts while it is false.
	 */
	boolean isResumed = true;

	/**
	 * Built once in the constructor so that onStart can register with the same filter each time.
	 */
	private final IntentFilter receiverFilter;

	public BuyPointsActivity() {
		super();
		IntentFilter filter = new IntentFilter();
		filter.addAction("live.aha.emsg");
		receiverFilter = filter;
	}

	/**
	 * Refreshes the points subtitle after any started activity returns, such as DailyBonusActivity
	 * with request code 157 from the offer wall; a missing action bar throws here and is only
	 * printed.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
	    super.onActivityResult(arg0, arg1, arg2);
	    try {
	        ActionBar actionBar = getSupportActionBar();
	        FriendManager.getInstance();
	        actionBar.setSubtitle(getString(R.string.you_have_points_now, String.valueOf(ChatDataHelper.badgeCount)));
	    } catch (Exception err) {
	        err.printStackTrace();
	    }
	}

	/**
	 * The pager adapter has to be set before TabLayoutMediator.attach(), because the mediator
	 * builds the tabs from the adapter's item count.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.inflateThemedView(this, R.layout.buy_points, true);

		accountManager = VipBillingManager.getInstance(this);

		final ViewPager2 viewPager = findViewById(R.id.viewpager);
		viewPager.setAdapter(new BuyPointsPagerAdapter(this));
		viewPager.setPageTransformer(new ZoomOutPageTransformer2());

		final TabLayout tabLayout = findViewById(R.id.tab_layout);

		tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.tv_color_disable), Color.WHITE);
		tabLayout.setSelectedTabIndicatorColor(1610612735);

		// TabConfigurator sets up each tab; the true flag makes the mediator rebuild the tabs when
		// the adapter data changes.
		new TabLayoutMediator(tabLayout, viewPager, true, new TabConfigurator(this)).attach();

		final View floatingLogo = findViewById(R.id.iv_floating_logo);
		// Selecting a page rebuilds the options menu, and scrolling moves the floating logo with
		// the tab position and offset.
		viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int i) {
				invalidateOptionsMenu();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				MainBottomController.positionTabIndicator(viewPager, position, positionOffset, floatingLogo);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The Up button finishes with the helper's transition instead of the default navigation.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			AnimHelper.finishWithTransition(this, false);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Clearing the flag here stops pointsReceiver from toasting while another screen is in front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
	}

	/**
	 * Returning from a stopped state refreshes the subtitle with no -1 check, unlike onStart.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		ActionBar actionBar = getSupportActionBar();
		FriendManager.getInstance();
		actionBar.setSubtitle(getString(R.string.you_have_points_now, String.valueOf(ChatDataHelper.badgeCount)));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * The flag is set before super so that it is already true for anything the resume triggers.
	 */
	@Override
	protected void onResume() {
		isResumed = true;
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Registers the receiver as exported, paired with the unregister in onStop; a badge count of
	 * -1 or less leaves the subtitle unchanged, while 0 shows "0".
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ContextCompat.registerReceiver(this, pointsReceiver, receiverFilter, ContextCompat.RECEIVER_EXPORTED);

		FriendManager.getInstance();
		int count = ChatDataHelper.badgeCount;
		if (count > -1) {
			getSupportActionBar().setSubtitle(
					getString(R.string.you_have_points_now, String.valueOf(count)));
		}
	}

	/**
	 * Must stay paired with the register in onStart, because unregistering a receiver that is not
	 * registered throws; an open progress dialog is also dismissed when the screen stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(pointsReceiver);
		ChatDataHelper.dismissProgress();
	}

	/**
	 * Handles "live.aha.emsg" broadcasts only while resumed; type 127 dismisses the progress
	 * dialog and shows a try-later toast, and any exception also dismisses it.
	 */
	private final BroadcastReceiver pointsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				final String action = intent.getAction();
				if (action.equals("live.aha.emsg")) {
					if (!isResumed) {
						return;
					}
					// A missing extra gives -1, which matches no case, so nothing happens.
					int dt = intent.getIntExtra("live.aha.dt", -1);

					switch (dt) {
					case 127:
						ChatDataHelper.dismissProgress();
						AppUtils.showLongToast(BuyPointsActivity.this, R.string.error_try_later);
					}
				}
			} catch (Exception err) {
				ChatDataHelper.dismissProgress();
				err.printStackTrace();
			}
		}
	};


	/**
	 * Supplies exactly two pages: page 0 is the points list and every other position is the offer
	 * wall.
	 */
	public static final class BuyPointsPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {

		public BuyPointsPagerAdapter(@androidx.annotation.NonNull FragmentActivity fragmentActivity) {
			super(fragmentActivity);
		}

		@androidx.annotation.NonNull
		@Override
		public Fragment createFragment(int position) {
			// The argument 0 is what PointsFragment.onViewCreated checks before it creates its
			// adapter.
			if (position == 0) {
				Fragment fragment = new PointsFragment();
				Bundle args = new Bundle();
				// Constructor parameters
				args.putInt("live.aha.dt", 0);
				fragment.setArguments(args);
				return fragment;
			}
			return new OfferWallFragment();
		}

		@Override
		public int getItemCount() {
			return 2;
		}
	}


	/**
	 * Lays out an optional header row, then an optional VIP row, then one row per point pack, and
	 * shifts the adapter position down past each leading row it includes.
	 */
	public static final class PointsAdapter extends RecyclerView.Adapter
	implements PointsViewHolder.ItemClickListener {

		/**
		 * Parallel arrays: pointLabels[i] is the text for the pack bought with productIds[i].
		 */
		private String[] pointLabels;
		private String[] productIds;

		private final boolean includeVip;
		private final VipBillingManager accountManager;
		private final Activity activity;
		final private boolean showHeader;
		final private LayoutInflater inflater;

		public PointsAdapter(Activity activity,
				VipBillingManager accoutManager, boolean showHeader,
				boolean vip) {
			this.activity = activity;
			this.inflater = LayoutInflater.from(activity);
			this.accountManager = accoutManager;
			this.showHeader = showHeader;
			this.includeVip = vip;
			loadLabels(activity);
		}

		/**
		 * With both VIP and header on, the count is 5 packs + 1 VIP + 1 header = 7; with neither
		 * it is 5.
		 */
		@Override
		public int getItemCount() {
			if (includeVip) {
				return pointLabels.length + 1 + (showHeader ? 1 : 0);
			}
			if (showHeader) {
				return pointLabels.length + 1;
			}
			return pointLabels.length;
		}

		/**
		 * Only the first row with the header on is type 0 (header); every other row is type 2
		 * (plain pack).
		 */
		@Override
		public int getItemViewType(int position) {
			if (showHeader) {
				return position == 0 ? 0:2;
			}
			return 2;
		}

		private boolean firstAnimation = true;

		/**
		 * Header rows show the current points; other rows map the position back to a pack index
		 * before binding.
		 */
		@Override
		public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {

			final PointsViewHolder h = (PointsViewHolder) holder;
			int viewType = getItemViewType(position);
			if (viewType == 0) {

				FriendManager.getInstance();
				h.titleView.setText(activity.getString(R.string.you_have_points_now,
						String.valueOf(ChatDataHelper.badgeCount)));

			} else {
				// Example with both extras: adapter position 3 becomes 2 after the header and 1
				// after the VIP row, so it binds pack "aha.1k".
				if (showHeader) {
					position --;
				}
				if (includeVip) {
					if (position == 0) {
						h.titleView.setText(R.string.prompt_subscribe_vip_price);
						// A VIP member sees the expiry date; otherwise the store price for "vip"
						// is shown if billing has loaded it, and the subtitle is hidden if not.
						if (ChatDataHelper.isVip()) {
							h.subtitleView.setVisibility(View.VISIBLE);
							h.subtitleView.setText(activity.getString(
									R.string.membership_eye_expired,
									ChatDataHelper.getVipExpireDate()));
						} else {
							HashMap<String, VipBillingManager.ProductInfo> productInfos = VipBillingManager.productInfos;
							if (productInfos.containsKey("vip")) {
								h.subtitleView.setText(productInfos.get("vip").formattedPrice);
								h.subtitleView.setVisibility(View.VISIBLE);
							} else {
								h.subtitleView.setVisibility(View.GONE);
							}
						}
						return;
					}
					--position;
				}

				// Prices come from VipBillingManager.productInfos keyed by product id; a product
				// with no entry yet has its price line hidden.
				h.titleView.setText(pointLabels[position]);

				HashMap<String, VipBillingManager.ProductInfo> productInfos = VipBillingManager.productInfos;
				if (productInfos.containsKey(productIds[position])) {
					h.subtitleView.setText(productInfos.get(productIds[position]).formattedPrice);
					h.subtitleView.setVisibility(View.VISIBLE);
				} else {
					h.subtitleView.setVisibility(View.GONE);
				}

				// The discount layout drops the badge drawable, hides the bonus label and fades in
				// the custom view only for the first such row this adapter binds.
				if (viewType == 1) {
					h.subtitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
					h.itemView.findViewById(R.id.tv_200_bonus).setVisibility(View.INVISIBLE);
					try {

						final View iv = h.itemView.findViewById(android.R.id.custom);
						if (firstAnimation) {
							firstAnimation = false;
							AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
							animation1.setStartOffset(300);
							animation1.setDuration(300);
							iv.startAnimation(animation1);
							shakeLater(iv);
						}
					} catch (Exception err) {
						err.printStackTrace();
					}

				} else {
					// Pack index 0 gets no badge, 1 to 3 get the 15, 25 and 35 percent badges, and
					// 4 or higher gets the 45 percent badge.
					int res = position == 0
							? 0 : position == 1
							? R.drawable.discount_15_off : position == 2
							? R.drawable.discount_25_off : position == 3
							? R.drawable.discount_35_off : R.drawable.discount_45_off;

					h.subtitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(res, 0, 0, 0);
				}
			}
		}

		// Shakes the discount badge (shakeView, through DispatchRunnable2 kind 7) once it has faded in.
		private void shakeLater(View iv) {
			// The fade starts after 300 ms and lasts 300 ms, so posting the shake at 800 ms starts
			// it 200 ms after the view is fully visible.
			iv.postDelayed(new DispatchRunnable2(7, this, iv), 800);
		}

		/**
		 * Static so the posted DispatchRunnable2 can call it with the adapter, whose activity
		 * supplies the context for loading the shake animation.
		 */
		public static void shakeView(PointsAdapter pointsAdapter, View imageView) {
			try {
				// Load the shake animation
				Animation bounceAnimation = AnimationUtils.loadAnimation(pointsAdapter.activity, R.anim.shake);

				// Apply the animation
				imageView.startAnimation(bounceAnimation);
			} catch (Exception err) {
				err.printStackTrace();
			}
		}

		/**
		 * Header holders get a null listener, so taps on the header do nothing; pack rows get this
		 * adapter as the click target.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final PointsViewHolder vh;
			View v;
			if (viewType == 0) {
				v = inflater.inflate(R.layout.sub_buy_points_header, parent, false);
				vh = new PointsViewHolder(v, null);
			} else {
				if (viewType == 1) {
					v = inflater.inflate(R.layout.sub_buy_points_discount, parent, false);
				} else {
					v = inflater.inflate(R.layout.sub_buy_points_item, parent, false);
				}
				v.setBackgroundResource(R.drawable.bkg_lv_selected);
				vh = new PointsViewHolder(v, this);
			}

			return vh;
		}

		/**
		 * Maps the clicked position the same way as binding: the VIP row opens VipDialogFragment,
		 * or shows a toast if already VIP, and pack rows start a purchase of the matching SKU.
		 */
		public final void onItemClick(int position) {
			position = showHeader ? position - 1: position;
			if (includeVip) {
				if (position == 0) {
					// The dialog is shown only when hosted by BuyPointsActivity, since that host
					// supplies the fragment manager; a VIP tap under any other host does nothing.
					if (activity instanceof BuyPointsActivity) {
						if (ChatDataHelper.isVip()) {
							AppUtils.showShortToast(activity, R.string.vip_already);
						} else {
							FragmentManager fm = ((BuyPointsActivity) activity).getSupportFragmentManager();
							new VipDialogFragment().show(fm, "VipDlg");
						}
					}
					return;
				}
				--position;
			}
			// Guards stray positions: RecyclerView.NO_POSITION (-1) becomes -2 after the header
			// and -3 after the VIP row, so no purchase starts.
			if (position > -1 && position < productIds.length) {
				final String sku = productIds[position];
				accountManager.purchaseSku(activity, sku);
			}
		}

		/**
		 * Reloads the labels and ids when this adapter's first product id matches the billing
		 * manager's first id, and then always redraws every row so new prices and points appear.
		 */
		public final void refreshIfUpdated() {
			if (productIds[0].equals(VipBillingManager.productIds[0])) {
				loadLabels(activity);
			}
			notifyDataSetChanged();
		}

		/**
		 * Fills both arrays in matching order with five packs, so any index below 5 is valid in
		 * both.
		 */
		private void loadLabels(Activity context) {
			pointLabels = new String[] {
					context.getString(R.string.aha_points_500),
					context.getString(R.string.aha_points_1000),
					context.getString(R.string.aha_points_5000),
					context.getString(R.string.aha_points_10000),
					context.getString(R.string.aha_points_50000)
			};
			productIds = new String[] {
					"aha.500", "aha.1k", "aha.5k",
					"aha.10k", "aha.50k"
			};


		}


	}

	/**
	 * Reads the title from android.R.id.text1 and the price or subtitle from android.R.id.text2 in
	 * every row layout.
	 */
	private static final class PointsViewHolder extends RecyclerView.ViewHolder
	implements View.OnClickListener {

		/**
		 * onClick casts the listener to PointsAdapter, so only a PointsAdapter or null may be
		 * passed in.
		 */
		public interface ItemClickListener {
		}
		public final TextView titleView;
		public final TextView subtitleView;

		private final ItemClickListener listener;

		public PointsViewHolder(View view, ItemClickListener itemClickListener) {
			super(view);
			this.titleView = (TextView) view.findViewById(android.R.id.text1);
			this.subtitleView = (TextView) view.findViewById(android.R.id.text2);
			this.listener = itemClickListener;

			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				((PointsAdapter) listener).onItemClick(getBindingAdapterPosition());
			}
		}
	}

	/**
	 * Hosts the point-pack list; it must be placed in a BuyPointsActivity, because onViewCreated
	 * and the points event cast the host to that class.
	 */
	public static class PointsFragment extends Fragment {

		public PointsAdapter adapter;
		private RecyclerView recyclerView;

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
				Bundle savedInstanceState) {

			// fragment_more's root view is the RecyclerView itself, hence the direct cast.
			final View view = inflater.inflate(R.layout.fragment_more, container, false);

			recyclerView = (RecyclerView) view;
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			recyclerView.addItemDecoration(new SplitterItemDecoration(getActivity()));

			return view;
		}

		/**
		 * EventBus delivery is limited to the started state; a sticky event posted while stopped
		 * is delivered again on the next register.
		 */
		@Override
		public void onStart() {
			super.onStart();
			EventBus.getDefault().register(this);
		}

		@Override
		public void onStop() {
			super.onStop();
			EventBus.getDefault().unregister(this);
		}

		/**
		 * Builds the list only when the argument is 0, showing both the header and the VIP row and
		 * sharing the activity's billing manager.
		 */
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			if (getArguments().getInt("live.aha.dt", 0) == 0) {
				final BuyPointsActivity activity = (BuyPointsActivity) getActivity();
				adapter = new PointsAdapter(getActivity(),
						activity.accountManager, true, true);
				recyclerView.setAdapter(adapter);
			}
		}

		/**
		 * Event 0 refreshes the list, 1 shows a try-later toast, 2 also updates the activity
		 * subtitle, and 88 refreshes and then removes itself as a sticky event so it is not
		 * delivered again; any exception is dropped.
		 */
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onMessageEvent(IntBox event) {
			try {
				if (event.value == 0) {
					if (adapter != null) {
						adapter.refreshIfUpdated();
					}
				} else if (event.value == 1) {
					AppUtils.showLongToast(getActivity(), R.string.error_try_later);
				} else if (event.value == 2) { // update points
					((BuyPointsActivity)getActivity()).getSupportActionBar().setSubtitle(
							getString(R.string.you_have_points_now, String.valueOf(ChatDataHelper.badgeCount)));
					if (adapter != null) {
						adapter.refreshIfUpdated();
					}
				} else if (event.value == 88) {
					if (adapter != null) {
						adapter.refreshIfUpdated();
					}
					EventBus.getDefault().removeStickyEvent(event);
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}


	/**
	 * Shows the offer wall: a daily-bonus row followed by entries from the shared OfferCatalog,
	 * with icons loaded from memory, from disk or over the network.
	 */
	public static class OfferWallFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

		public final static int DEFAULT_TYPE = 0;
		/**
		 * Shared by every icon request: code 0 posts a list refresh to the UI thread, 103 and
		 * 19235 show connection toasts, and other codes are ignored.
		 */
		private final UpdateCallback updateListener = new UpdateCallback() {
			@Override
			public void onUpdate(int resCode, Object response) {
				if (resCode == 0) {
					Activity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new RefreshListRunnable(OfferWallFragment.this));
					}
				} else if (resCode == 103) {
					AppUtils.showLongToast(getActivity(), R.string.error_not_connected);
				} else if (resCode == 19235) {
					AppUtils.showLongToast(getActivity(), R.string.error_network_not_available);
				}
			}
		};

		private OfferAdapter offerAdapter;
		private SwipeRefreshLayout refreshLayout;

		static OfferAdapter getOfferAdapter(OfferWallFragment fragment) {
			return fragment.offerAdapter;
		}

		static SwipeRefreshLayout getRefreshLayout(OfferWallFragment fragment) {
			return fragment.refreshLayout;
		}

		/**
		 * Pulling to refresh only stops the spinner; it does not reload offers.
		 */
		@Override
		public void onRefresh() {
			refreshLayout.setRefreshing(false);
		}

		/**
		 * The OfferLoader constructor starts the offer request straight away; its result is
		 * applied to OfferCatalog and the adapter later on the UI thread, after this list setup
		 * has finished.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// starts loading the offers
			final OfferLoader offerLoader = new OfferLoader();

			refreshLayout = getView().findViewById(R.id.progressbar);

			RecyclerView recyclerView = getView().findViewById(R.id.list);
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
			recyclerView.addItemDecoration(new SplitterItemDecoration(getContext()));
			recyclerView.setAdapter(offerAdapter = new OfferAdapter(getActivity()));

			refreshLayout.setOnRefreshListener(this);

		}

		/**
		 * Inflates through ThemeManager without attaching, so the host must be an
		 * AppCompatActivity.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return ThemeManager.inflateThemedView((AppCompatActivity) getActivity(),
											   R.layout.fragment_offer_wall, false);
		}

		final class OfferAdapter extends RecyclerView.Adapter
		implements View.OnClickListener {
			private final boolean showDailyBonus;
			private final Activity activity;
			private final LayoutInflater inflater;

			OfferAdapter(FragmentActivity activity) {
				super();
				this.activity = activity;
				this.inflater = activity.getLayoutInflater();
				this.showDailyBonus = true;
				// Stable ids are simply positions, so inserting offers at the front changes the id
				// of every row that follows.
				this.setHasStableIds(true);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * A null catalog still yields 1 row for the daily bonus; with 4 entries the count is
			 * 5.
			 */
			@Override
			public int getItemCount() {
				return OfferCatalog.entries == null ? (showDailyBonus ? 1 : 0) :
				OfferCatalog.entries.size() + (showDailyBonus ? 1 : 0);
			}

			/**
			 * Row 0 uses the daily-bonus layout (type 1); all other rows use the default type 0
			 * from super.
			 */
			@Override
			public int getItemViewType(int position) {
				if (position == 0) {
					return showDailyBonus ? 1 : super.getItemViewType(position);
				} else {
					return super.getItemViewType(position);
				}
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				OfferViewHolder offerViewHolder = (OfferViewHolder) holder;

				// The position tag is what onClick reads later, because the click listener is the
				// shared adapter.
				offerViewHolder.itemView.setTag(Integer.valueOf(position));

				if (this.showDailyBonus) {
					if (position == 0) {
						offerViewHolder.titleView.setText(R.string.daily_bonus);
						return;
					}
					--position;
				}

				// Offer rows are shifted by one for the bonus row, so adapter position 1 binds
				// catalog entry 0.
				final OfferCatalog.OfferEntry entry = OfferCatalog.entries.get(position);
				offerViewHolder.titleView.setText(entry.title);
				offerViewHolder.descriptionView.setText(entry.description);
				offerViewHolder.pointsView.setText(entry.price + "P");

				final String imageKey = entry.imageKey;
				UpdateCallback callback = updateListener;

				// The icon key is hashed with MD5 to name both the memory-cache entry and the file
				// in CdnConfig.rootDir; a cache hit is applied at once and ends the bind.
				String filename = AppUtils.md5(imageKey);
				Bitmap bitmap = AvatarCache.getCachedBitmap(filename);
				if (bitmap != null) {
					offerViewHolder.iconView.setImageBitmap(bitmap);
					return;
				}

				File file = new File(CdnConfig.rootDir, filename);
				// A file already on disk is decoded on the SessionManager executor, and
				// updateListener then refreshes the list.
				if (file.exists()) {
					// already downloaded
					SessionManager.executor.execute(
							new ProfileLoadTask(4, callback, file, filename));
					return;
				}
				// The icon is cleared first so a recycled row does not show another offer's image
				// while the download runs.
				offerViewHolder.iconView.setImageBitmap(null);
				Activity activity =  this.activity;
				TrackingInstant.requestAsync(activity, callback, imageKey);
			}

			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				final View view;
				final RecyclerView.ViewHolder vh;
				if (viewType == 1) {
					view = inflater.inflate(R.layout.item_daily_bonus, parent, false);
					vh = new OfferViewHolder(view);
					view.setOnClickListener(this);
				} else {
					view = inflater.inflate(R.layout.offer_wall_sub_item, parent, false);
					vh = new OfferViewHolder(view);
					view.setOnClickListener(this);
				}
				return vh;
			}

			/**
			 * Row 0 checks VIP status: members open DailyBonusActivity, non-members under an
			 * AppCompatActivity get a dialog offering the VIP subscription, and others get a
			 * toast.
			 */
			@Override
			public void onClick(View view) {
				int position = (Integer) view.getTag();
				try {

					if (this.showDailyBonus) {
						if (position == 0) {
							if (ChatDataHelper.isVip()) {
								Intent intent = new Intent(activity, DailyBonusActivity.class);
								activity.startActivityForResult(intent, 157);
							} else if (activity instanceof  AppCompatActivity) {
								CustomAlertBuilderNew alertBuilder = new CustomAlertBuilderNew(activity, 1)
										.setTopIcon(R.drawable.img_points_big)
										.setBanner(R.drawable.alert_dialog_banner_bkg,
												R.drawable.alert_dialog_banner_img);
								final AlertDialog vipDialog = alertBuilder.setTitle(R.string.daily_bonus)
										.setMessage(R.string.vip_only).show();
								alertBuilder.setOnActionCancelListener(R.string.cancel,
											new DialogDismissListener(vipDialog))
										.setOnActionListener(R.string.prompt_subscribe_vip_price,
												new DialogClickListener(this, vipDialog))
										.show();
							} else {
								AppUtils.showShortToast(activity, R.string.vip_function_only);
							}
							return;
						}
						--position;
					}
					// Any other row opens its offer URL; a bad URL or no matching app throws and
					// is only printed.
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(OfferCatalog.entries.get(position).url));
					activity.startActivity(intent);
				} catch (Exception err) {
					err.printStackTrace();
				}
			}

			/**
			 * Closes the VIP-only dialog before showing the subscription dialog; the adapter's
			 * activity must be an AppCompatActivity.
			 */
			public static void showVipDialog(OfferAdapter  offerAdapter,
											 Dialog        vipDialog) {
				vipDialog.dismiss();
				FragmentManager fm = ((AppCompatActivity)offerAdapter.activity).getSupportFragmentManager();
				new VipDialogFragment().show(fm, "VipDlg");
			}
		}

		/**
		 * One holder class serves both layouts; daily-bonus rows only set the title.
		 */
		private static final class OfferViewHolder extends RecyclerView.ViewHolder {
			TextView pointsView;
			TextView titleView;
			TextView descriptionView;
			ImageView iconView;

			public OfferViewHolder(View view) {
				super(view);
				this.pointsView = (TextView) view.findViewById(R.id.tv_points);
				this.titleView = (TextView) view.findViewById(R.id.tv_title);
				this.descriptionView = (TextView) view.findViewById(R.id.tv_description);
				this.iconView = (ImageView) view.findViewById(R.id.iv);
			}
		}

		/**
		 * Requests the offer list when constructed and merges the parsed offers into OfferCatalog.
		 */
		final class OfferLoader {

			final OfferWallFragment owner = OfferWallFragment.this;
			/**
			 * Kept for the loader's lifetime and only appended to, so a later response adds to the
			 * offers already collected.
			 */
			private ArrayList loadedOffers = null;

			/**
			 * Only code 0 is handled; the response must hold parallel arrays "d" (package names),
			 * "d2" (points) and "d3" (descriptions), read by the same index, and any JSON error is
			 * printed.
			 */
			public static void handleOffers(OfferLoader offerLoader, Activity activity, int resCode, Object response) {
				if (resCode == 0) {
					try {
						JSONObject obj = (JSONObject) response;
						JSONArray JSKEY_PACKAGE_INDEX = obj.getJSONArray("d");
						JSONArray JSKEY_POINTS_INDEX = obj.getJSONArray("d2");;
						JSONArray JSKEY_DESC_INDEX = obj.getJSONArray("d3");
						int len = JSKEY_PACKAGE_INDEX.length();

						if (len == 0) {
							return;
						}
						for (int i = 0; i < len; i++) {
							final String url = JSKEY_PACKAGE_INDEX.getString(i);
							// Packages already installed on the device are skipped, so no offer is
							// shown for them.
							if (ChatDataHelper.isPackageInstalled(activity, url)) {
								continue;
							}

							final OfferCatalog.OfferEntry entry = new OfferCatalog.OfferEntry(activity, url, JSKEY_DESC_INDEX.getString(i),
									"https://cdn.example/" + url, JSKEY_POINTS_INDEX.getInt(i));

							if (offerLoader.loadedOffers ==null) {
								offerLoader.loadedOffers = new ArrayList();
							}

							// Each offer is inserted at the front, which reverses the order: for
							// "d" = [a, b, c] with b installed, the list becomes [c, a].
							offerLoader.loadedOffers.add(0, entry);
						}

						// With no catalog yet, the loaded list is adopted as it is, and it stays
						// null if every package was installed; otherwise only offers not already
						// present (by equals) are added at the front.
						if (OfferCatalog.entries == null) {
							OfferCatalog.entries = offerLoader.loadedOffers;
						} else if (offerLoader.loadedOffers != null) {
							for (Object thisone : offerLoader.loadedOffers) {
								if (OfferCatalog.entries.indexOf(thisone) == -1) {
									OfferCatalog.entries.add(0, (OfferCatalog.OfferEntry) thisone);
								}
							}
						}

						// Adapter updates must run on the UI thread, so the notify step is posted
						// through the fragment's activity.
						offerLoader.getFragment().getActivity().runOnUiThread(new NotifyAdapterRunnable(offerLoader));

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			/**
			 * Starts the request only if the connectivity check passes, running it on
			 * ChatDataHelper's executor with a PurchaseUpdateListener bound to this loader and
			 * activity.
			 */
			OfferLoader() {
				final FragmentActivity activity = OfferWallFragment.this.getActivity();
				final PurchaseUpdateListener callback = new PurchaseUpdateListener(this, activity);

				if (BaseRequest.checkConnectivity(activity, callback)) {
					ChatDataHelper.executor.execute(
							new ShowToastQuietTask(2, activity, callback));
				}
			}

			private OfferWallFragment getFragment() {
				return OfferWallFragment.this;
			}

		}

	}

}
