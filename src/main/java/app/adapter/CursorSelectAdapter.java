/*
 * Shows one row per cursor row, using the long in column 0 as both the stable item id and the
 * friend id. A long click enters a selection mode in which rows are toggled in selectedIds by
 * adapter position. mode is assigned only in onSizeChanged, which also swaps the edit bar and the
 * floating button. onStart deletes the messages of the selected rows, onEnd selects every row and
 * onReset clears a flag per selected row. onStart and onReset then return to normal mode and post
 * a SwitchRunnable. Friends not yet cached are bound with a placeholder and refreshed, and
 * listeners repaint on the UI thread.
 */
package app.adapter;

import app.banner.ChatItemBinder;
import app.effect.UserProfile;
import call.CallControls;
import call.CallItemViewHolder;
import call.UpdateCallback;
import call.UserUpdateListener;
import app.listeners.ActivityNavigator;
import app.theme.ThemeManager;
import app.util.ProfileNavigator;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

import live.aha.ui.MainActivity;
import live.aha.ui.MainBottomController;
import live.aha.ui.R;
import live.aha.ui.SwitchRunnable;

/**
 * A RecyclerView adapter over a cursor of friend ids, with a multi-selection mode
 * that is entered by a long click on an item.
 */
public final class CursorSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
      implements View.OnLongClickListener, CallControls {

   /**
    * Used for views, system services and UI-thread posting; when it is a MainActivity it also
    * supplies the controller if none was passed in.
    */
   private final Activity activity;
   private final ContentResolver resolver;
   private final LayoutInflater inflater;
   private final MainBottomController controller;
   /**
    * Rows are read by moving this cursor, so every method that calls moveToPosition shifts its
    * position; getItemCount sets it to null once it is closed.
    */
   protected Cursor cursor;

   // 0 = normal view, 1 = selection mode.
   private int mode = 0;

   /**
    * Stable ids are enabled here, and getItemId supplies them from column 0.
    */
   public CursorSelectAdapter(MainActivity activity, MainBottomController controller) {
      this.activity = activity;
      resolver = activity.getContentResolver();
      inflater = activity.getLayoutInflater();
      setHasStableIds(true);
      this.controller = controller;
   }

   /*
    * selection mode methods
    */

   @Override
   public int getState() {
      return mode;
   }

   /**
    * Deletes the messages of each selected row, read by position as the id in column 0; a position
    * the cursor rejects is printed and skipped.
    */
   @Override
   public void onStart() {
      // With nothing selected there is nothing to delete, so it only leaves selection mode.
      if (selectedIds.size() == 0) {
         onSizeChanged(0, 0);
         return;
      }
      for (Integer i : selectedIds) {
         try {
            cursor.moveToPosition(i);
            ChatDataHelper.deleteMessages(activity, String.valueOf(cursor.getLong(0)));
         } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
         }
      }
      // The selection must be cleared here because onSizeChanged(0, 0) does not clear it itself.
      selectedIds.clear();
      onSizeChanged(0, 0);
      // The controller passed in wins; only if it is null is a MainActivity host asked for one,
      // and with neither no SwitchRunnable is posted.
      MainBottomController sCtlr = controller;
      if (sCtlr == null) {
         if (activity instanceof MainActivity) {
            sCtlr = ((MainActivity) activity).getController();
         }
      }
      if (sCtlr != null) {
         SessionManager.executor.execute(new SwitchRunnable(sCtlr, 3));
      }
   }

   /**
    * Adds every position from 0 to count - 1, so a 5-row cursor gives selectedIds 0 to 4; mode is
    * not changed and the cursor must not be null.
    */
   @Override
   public void onEnd() {
      int count = cursor.getCount();
      for (int i = 0; i < count; i++) {
         selectedIds.add(i);
      }
      notifyDataSetChanged();
   }

   /**
    * Same shape as onStart, but clears a flag per selected row instead of deleting messages, and
    * posts the SwitchRunnable before leaving selection mode.
    */
   @Override
   public void onReset() {
      if (selectedIds.size() == 0) {
         onSizeChanged(0, 0);
         return;
      }
      for (Integer i : selectedIds) {
         try {
            cursor.moveToPosition(i);
            String id = String.valueOf(cursor.getLong(0));
            // The key is the String hashCode of the decimal id, so id 42 gives "42".hashCode() =
            // 52 * 31 + 50 = 1662.
            ActivityNavigator.clearMyselfFlag(activity.getContentResolver(), id.hashCode());
         } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
         }
      }
      selectedIds.clear();
      MainBottomController sCtlr = controller;
      if (sCtlr == null) {
         if (activity instanceof MainActivity) {
            sCtlr = ((MainActivity) activity).getController();
         }
      }
      if (sCtlr != null) {
         SessionManager.executor.execute(new SwitchRunnable(sCtlr, 3));
      }
      onSizeChanged(0, 0);
      notifyDataSetChanged();
   }

   /**
    * Switches between normal mode (0) and selection mode, selecting the given index
    * when selection mode is entered.
    */
   @Override
   public void onSizeChanged(int action, int selectedIndex) {
      MainBottomController ctlr = controller;
      if (ctlr == null) {
         if (activity instanceof MainActivity) {
            ctlr = ((MainActivity) activity).getController();
         }
      }
      // Without any controller the call returns early and does not even change mode.
      if (ctlr == null) return;
      mode = action;

      // The activity layout must contain R.id.fab; the button is hidden while selecting.
      final FloatingActionButton fab = activity.findViewById(R.id.fab);
      if (action == 0) {
         ctlr.showEditBar(1, false);
         fab.show();
      } else {
         ctlr.showEditBar(1, true);
         // Entering selection mode replaces any earlier selection, so onSizeChanged(1, 4) leaves
         // only 4 selected.
         selectedIds.clear();
         selectedIds.add(selectedIndex);
         fab.hide();
      }
      notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      // A cursor closed elsewhere is dropped here, so later calls see null and the list shows zero
      // rows.
      if (cursor != null && cursor.isClosed()) {
         cursor = null;
      }
      if (cursor == null) {
         return 0;
      } else {
         return cursor.getCount();
      }
   }

   @Override
   public long getItemId(int position) {
      // A missing cursor or a position it cannot reach yields id 0.
      if (cursor == null || !cursor.moveToPosition(position)) {
         return 0L;
      }
      return cursor.getLong(0);
   }

   @Override
   public int getItemViewType(int position) {
      return 0;
   }

   /**
    * Called when a queued friend refresh finishes; a result of 0 repaints through NotifyRunnable
    * posted with runOnUiThread.
    */
   private final UserUpdateListener resultListener = new UserUpdateListener() {
      @Override
      public void onUserUpdate(int result, UserProfile obj) {
         if (result == 0) {
            activity.runOnUiThread(new NotifyRunnable(CursorSelectAdapter.this));
         }
      }
   };

   /**
    * Handed to ChatItemBinder for each bound row; result codes other than 0 are ignored.
    */
   private final UpdateCallback updateListener = new UpdateCallback() {
      @Override
      public void onUpdate(int result, Object obj) {
         if (result == 0) {
            // reload the list on the UI thread
            activity.runOnUiThread(new NotifyRunnable2(CursorSelectAdapter.this));
         }
      }
   };

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because onCreateViewHolder only builds CallItemViewHolder instances.
      final CallItemViewHolder itemHolder = (CallItemViewHolder) holder;
      cursor.moveToPosition(position);
      final String id = String.valueOf(cursor.getLong(0));
      UserProfile friend = FriendManager.getInstance().getCachedFriend(resolver, id);
      if (friend == null) {
         // not cached yet: cache a placeholder and request the friend.
         friend = new UserProfile(id, "", 1);
         SessionManager.trackingMap.put(id, friend);
         // When the refresh reports 0, resultListener repaints and the row is bound again from
         // what getCachedFriend returns then.
         FriendManager.getInstance().queueRefresh(activity, id, resultListener);
      }
      ChatItemBinder.bindConversationItem(activity, friend, itemHolder, 0, mode, updateListener);
      // In selection mode the check image shows only on selected positions; in normal mode its
      // visibility stays as ChatItemBinder left it.
      if (mode == 1) {
         if (selectedIds != null && selectedIds.contains(position)) {
            itemHolder.layout.setVisibility(View.VISIBLE);
         } else {
            itemHolder.layout.setVisibility(View.GONE);
         }
      }
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(
         ViewGroup parent, int viewType) {
      CallItemViewHolder holder = null;
      // getItemViewType always returns 0, so only the default branch runs and a holder is always
      // built.
      switch (viewType) {
         default:
            final View item = inflater.inflate(R.layout.sub_select_child, parent, false);
            holder = ChatItemBinder.createItemViewHolder((ViewGroup) item, true);
            ((ImageView) holder.layout).setImageResource(R.drawable.img_checked);
            if (item != null) {
               item.setBackgroundResource(R.drawable.bkg_lv_selected);
               ThemeManager.applyViewTint(item);
               // Each row gets a click listener tied to its own holder, while all rows share this
               // adapter as long-click listener, which finds the holder through the view's tag.
               item.setOnClickListener(new ItemClickListener2(this, holder));
               item.setOnLongClickListener(this);
            }
            break;

         case 2:
            // no view holder for this type
            break;
      }

      return holder;
   }

   /**
    * onItemClick
    * 1. if in selection mode, toggle the selection of the item.
    * 2. if in normal mode, open the selected friend.
    *
    * @param holder The ViewHolder contains the data
    */
   public void onItemClick(CallItemViewHolder holder) {
      final UserProfile friend;
      // This is the layout position; NO_POSITION means the row is detached, and then the click
      // does nothing.
      final int position = holder.getPosition();
      if (position == RecyclerView.NO_POSITION) {
         friend = null;
      } else {
         try {
            cursor.moveToPosition(position);
            final String userId = String.valueOf(cursor.getLong(0));
            FriendManager fm = FriendManager.getInstance();
            friend = fm.getCachedFriend(resolver, userId);
         } catch (CursorIndexOutOfBoundsException e) {
            return;
         }
      }
      // A row whose friend is not cached yet ignores the click in either mode.
      if (friend == null) return;
      if (mode != 0) {
         // Toggling uses the adapter position, while the lookup above used the layout position.
         final int mPosition = holder.getAdapterPosition();
         if (selectedIds.contains(mPosition)) {
            selectedIds.remove(mPosition);
         } else {
            selectedIds.add(mPosition);
         }
         notifyDataSetChanged();
      } else {
         // normal mode: open the selected friend
         ProfileNavigator.openChat(activity, friend);
      }
   }

   @Override
   public boolean onLongClick(View view) {
      Vibrator vibrator;
      // Pattern 100 ms off, then 80 ms on, played once because repeat is -1.
      vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
      vibrator.vibrate(new long[]{100, 80}, -1);
      // The item view's tag must hold its CallItemViewHolder, or this cast fails.
      final CallItemViewHolder holder = (CallItemViewHolder) view.getTag();
      int position = holder.getAdapterPosition();
      // In normal mode the pressed row becomes the only selection; in selection mode a long press
      // toggles it like a click.
      if (mode == 0) {
         // Switch to selection mode
         onSizeChanged(1, position);
      } else {
         if (selectedIds.contains(position)) {
            selectedIds.remove(position);
         } else {
            selectedIds.add(position);
         }
      }
      notifyDataSetChanged();
      return true;
   }

   /**
    * Passing the same cursor does nothing; replacing it while selecting first lets
    * CallControls.remapSelection see the old and new cursors.
    */
   public void setCursor(Cursor cursor) {
      if (cursor == this.cursor) return;
      if (mode != 0) CallControls.remapSelection(this.cursor, cursor);
      this.cursor = cursor;
      notifyDataSetChanged();
   }
}
