/*
 * Shows the redeem history as a paged RecyclerView list. onCreate builds the list and calls load,
 * which uses the loading flag to stop overlapping fetches and runs fetchHistory on the shared
 * executor. Each page is requested with the current row count as its offset and appended on the UI
 * thread. The result goes to an UpdateCallback that posts an adapter refresh. Scrolling to the
 * last row asks for the next page, and tapping a row opens a redeem dialog that continues in
 * EmailInputClickListener.
 */
package com.velbetro.sayhi.chatroom;

import app.util.AnimHelper;

import app.theme.ThemeManager;

import app.effect.PromptImageSet;

import app.effect.PromptMeta;

import app.network.call.FetchOfferRequest;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrabex.chatroulette.request.ArrayRequest;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.CustomAlertBuilder;

import call.UpdateCallback;

import java.util.ArrayList;

import live.aha.ui.R;

public class ShowExchangeHistoryActivity extends SwipeActionBarActivity
		implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Raw list of PromptMeta entries, null until the first non-empty page arrives; it is only
	 * assigned or appended inside runOnUiThread blocks.
	 */
	private ArrayList items;
	private SwipeRefreshLayout refreshLayout;
	private HistoryAdapter adapter;
	private LinearLayoutManager layoutManager;

	/**
	 * Shared by the initial load and by scroll paging.
	 */
	private final UpdateCallback loadCallback = new HistoryLoadCallback();

	final class HistoryLoadCallback implements UpdateCallback {
		// The enclosing activity, for callers outside this class.
		final ShowExchangeHistoryActivity outer = ShowExchangeHistoryActivity.this;

		@Override
		public void onUpdate(int errorCode, Object o) {
			// Nonzero codes leave the list and the adapter as they are.
			if (errorCode != 0) {
				return;
			}
			// The adapter refresh is posted to the UI thread.
			runOnUiThread(new HistoryNotifyTask(this));

		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh only hides the spinner again; it starts no fetch.
		refreshLayout.setRefreshing(false);
	}

	/**
	 * True while a fetch is in flight: load sets it, and fetchHistory clears it on the UI thread
	 * when it finishes or fails.
	 */
	private boolean loading = false;

	static HistoryAdapter getAdapter(ShowExchangeHistoryActivity activity) {
		return activity.adapter;
	}

	/**
	 * With reload false, rows already loaded are reused; with reload true the next page is always
	 * fetched.
	 */
	private void load(boolean reload, UpdateCallback callback) {

		// A call dropped here never invokes its callback.
		if (loading) return;

		// With items present and reload false, the callback fires synchronously with code 0 and
		// nothing is fetched.
		if (items != null && !reload) {
			callback.onUpdate(0, null);
			return;
		}
		loading = true;

		// The spinner is shown before the background fetch starts.
		refreshLayout.setRefreshing(true);

		// Runs off the UI thread; fetchHistory posts every list and view change back with
		// runOnUiThread.
		SessionManager.executor.execute(() -> fetchHistory(this, callback));
	}


	public static void fetchHistory(
			ShowExchangeHistoryActivity activity,
			UpdateCallback callback) {
		try {
			// The offset is the number of rows held so far, so with 20 rows loaded the next
			// request starts at 20.
			final int offset = activity.items == null ? 0 : activity.items.size();
			ArrayRequest<PromptMeta> request = new FetchOfferRequest(offset);
			// Only result 0 with a non-empty page changes the list or calls the callback; an empty
			// page or another code just ends loading, and the callback never hears about it.
			if (request.getJSONResult() == 0) {
				ArrayList<PromptMeta> list = request.getItems();
				if (list != null && list.size() > 0) {
					activity.runOnUiThread(() -> {
						// The first page becomes the list itself, and later pages are appended to
						// it.
						if (activity.items == null) {
							activity.items = list;
						} else {
							activity.items.addAll(list);
						}
						callback.onUpdate(0, null);
					});
				}
			}
			// The spinner and the in-flight flag are cleared on the UI thread whatever the result code.
			activity.runOnUiThread(() -> {
				activity.loading = false;
				stopRefreshing(activity);
			});

		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions take the same cleanup path, so loading cannot stay true and block every
			// later fetch.
			activity.runOnUiThread(() -> {
				activity.loading = false;
				stopRefreshing(activity);
			});
		}
	}

	/**
	 * Failures here, such as a layout that is not set yet, are swallowed.
	 */
	public static void stopRefreshing(ShowExchangeHistoryActivity activity) {
		try {
			activity.refreshLayout.setRefreshing(false);
		} catch (Exception ignored) {
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The themed layout must be inflated before any view below is looked up.
		ThemeManager.inflateThemedView(this, R.layout.show_exchange_history,
				true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setLogo(R.drawable.crystal_small);
		getSupportActionBar().setTitle(R.string.redeem_history);

		// The SwipeRefreshLayout found under the progressbar id serves as the loading indicator.
		refreshLayout = findViewById(R.id.progressbar);
		refreshLayout.setOnRefreshListener(this);


		final RecyclerView list = findViewById(R.id.list);

		// The layout manager is kept in a field because the scroll listener needs the last visible
		// position.
		list.setLayoutManager((layoutManager = new LinearLayoutManager(list.getContext(), LinearLayoutManager.VERTICAL, false)));
		list.setAdapter((adapter = new HistoryAdapter(this)));
		list.addOnScrollListener(
				new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {

						// Asks for the next page whenever the scroll state changes with the last
						// row visible. With an empty list both sides are -1, so any scroll also
						// triggers a fetch. The loading flag prevents parallel requests.
						if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
							loadMore(ShowExchangeHistoryActivity.this, loadCallback);
						}
					}
				});

		// Initial load; fetches only when no rows are held yet.
		load(false, loadCallback);
	}

	static void loadMore(
			ShowExchangeHistoryActivity activity,
			UpdateCallback callback) {
		// Always passes reload true, so the loading check in load is its only guard.
		activity.load(true, callback);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			AnimHelper.finishWithTransition(this, false);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	final class HistoryAdapter extends RecyclerView.Adapter implements View.OnClickListener {

		// The enclosing activity, for callers outside this class.
		final ShowExchangeHistoryActivity outer = ShowExchangeHistoryActivity.this;
		private final Activity activity;
		private final LayoutInflater inflater;

		/**
		 * Passed to image loading so that a finished load refreshes the whole list through
		 * AdapterNotifyTask.
		 */
		private final UpdateCallback callback = new HistoryAdapterCallback(this);

		public HistoryAdapter(Activity activity) {
			this.activity = activity;
			inflater = activity.getLayoutInflater();
		}


		@Override
		public int getItemCount() {
			// Zero rows until the first page arrives.
			return items == null ? 0 : items.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
			HistoryViewHolder vh = (HistoryViewHolder) holder;

			final PromptMeta item = (PromptMeta) items.get(i);
			// The bind-time position is stored as the tag so onClick can find the item.
			vh.itemView.setTag(i);

			vh.email.setText(item.label);
			// The title row shows the item's imageUrl text, while iconUrl is the source loaded
			// into the avatar.
			vh.itemTitle.setText(item.imageUrl);

			PromptImageSet.loadImage(this.activity, item.iconUrl, vh.avatar, this.callback);

			vh.time.setText(
					DateUtils.formatDateTime(
							activity,
							item.timestamp,
							DateUtils.FORMAT_ABBREV_ALL));

			// Level 2 shows the not-handled text; every other level counts as handled.
			vh.status.setText(item.level == 2
					? activity.getString(R.string.show_exchange_not_handled)
					: activity.getString(R.string.show_exchange_handled));

			// The crystals column shows the item's order value.
			vh.crystals.setText(String.valueOf(item.order));
			vh.orderId.setText("ID:" + item.key);

		}


		@Override
		public void onClick(View view) {
			// The position comes from the tag set in onBindViewHolder.
			int i = (int) view.getTag();
			PromptMeta item = (PromptMeta) items.get(i);

			// The positive label is entry 3 of that string array, so the array must have at least
			// four entries.
			String negative = activity.getResources().getStringArray(R.array.message_text_long_click_plus)[3];
			// The message repeats the row title; the positive button opens the email prompt and
			// the negative one does nothing.
			new CustomAlertBuilder(activity, 1)
					.setTitle(R.string.redeem)
					.setMessage(item.imageUrl)
					.setPositiveButton(negative, new EmailInputClickListener(this, item))
					.setNegativeButton(R.string.cancel, new CancelClickListener())
					.show();

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
			View itemView = inflater.inflate(R.layout.show_exchange_history_item, parent, false);
			HistoryViewHolder viewHolder = new HistoryViewHolder(itemView);
			// One adapter instance handles clicks for every row.
			itemView.setOnClickListener(this);
			return viewHolder;
		}


	}

	/**
	 * Holds a row's views, looked up once when the row is inflated, so binding does no view
	 * lookups.
	 */
	static final class HistoryViewHolder extends RecyclerView.ViewHolder {


		ImageView avatar;
		TextView itemTitle;
		TextView email;
		TextView time;
		TextView status;
		TextView crystals;
		TextView orderId;

		HistoryViewHolder(View itemView) {
			super(itemView);

			avatar = itemView.findViewById(R.id.iv);

			itemTitle = itemView.findViewById(R.id.tv_item);
			email = itemView.findViewById(R.id.tv_email);
			time = itemView.findViewById(R.id.tv_time);
			status = itemView.findViewById(R.id.tv_status);
			crystals = itemView.findViewById(R.id.tv_crystals);

			orderId = itemView.findViewById(R.id.tv_order_id);
			// The theme tint is applied once per new row, not on every bind.
			ThemeManager.applyViewTint(itemView);
		}
	}
}
