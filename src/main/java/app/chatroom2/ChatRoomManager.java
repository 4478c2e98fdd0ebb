/*
 * Tracks client-side room selection state. This covers the current room id, a fixed array of ten
 * option slots, a map of boolean flags keyed by string, and a list of pending members.
 * findFreeSlot combines slots with flags: a slot counts as free when it is empty, or when it holds
 * a non-flag option whose value has no flag entry. getSlots and getPending return the live
 * structures, so callers' changes alter this state. reset clears all four pieces of state.
 */
package app.chatroom2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import app.room.UserInfoCache;

public final class ChatRoomManager {
  private HashMap flags;
  private String currentRoomId;
  private ChatRoomOption[] slots;
  private final ArrayList<ChatRoomMember> pending;

  public ChatRoomManager() {
    slots = new ChatRoomOption[10];
    flags = new HashMap();
    pending = new ArrayList<>();
  }

  /**
   * When immediate is true, or the caller is off the main thread, the add is posted to the main
   * looper and runs later. Only a main-thread caller with immediate false adds at once.
   */
  public final void addItem(final ChatRoomMember room, final boolean immediate) {
    if (immediate) {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(() -> pending.add(room));
    } else if (Looper.myLooper() == Looper.getMainLooper()) {
      pending.add(room);
    } else {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(() -> {
        try {
          pending.add(room);
        } catch (Exception e) {
          e.printStackTrace();
        }
      });
    }
  }

  public final void setFlag(String key, boolean value) {
    flags.put(key, value);
  }

  /**
   * Returns the first usable index, or -1 when none is usable. For example, with slot 0 holding
   * option "a" and flags {a=false}, hasFlag("a") is true, so slot 0 is skipped.
   */
  public final int findFreeSlot() {
    for (int i = 0; i < slots.length; i++) {
      ChatRoomOption slot = slots[i];
      if (slot == null) {
        return i;
      }
      if (!slot.isFlag() && !hasFlag(slot.getStringValue())) {
        return i;
      }
    }
    return -1;
  }

  public final ArrayList<ChatRoomMember> getPending() {
    return pending;
  }

  public final HashSet getFlagKeys() {
    // Returns a copy of the keys, so changing the result does not touch the flags.
    return new HashSet(flags.keySet());
  }

  public final ChatRoomOption[] getSlots() {
    return slots;
  }

  public final int indexOfSlot(String name) {
    for (int i = 0; i < slots.length; i++) {
      ChatRoomOption slot = slots[i];
      if (slot != null && TextUtils.equals(name, slot.getStringValue())) {
        return i;
      }
    }
    return -1;
  }

  public final boolean isCurrent(String name) {
    return TextUtils.equals(name, currentRoomId);
  }

  public final boolean isDefault() {
    return TextUtils.equals(UserInfoCache.currentUserId, currentRoomId);
  }

  public final boolean getFlag(String key) {
    // An absent key reads as false.
    Boolean value = (Boolean) (flags.get(key));
    return value != null ? value : false;
  }

  public final boolean hasFlag(String key) {
    // This is true for any stored entry, including one mapped to false.
    return (Boolean) (flags.get(key)) != null;
  }

  public final void reset() {
    currentRoomId = null;
    ChatRoomOption[] slotArray = slots;
    Arrays.fill(slotArray, 0, slotArray.length, null);
    flags.clear();
    pending.clear();
  }

  public final void removeFlag(String key) {
    flags.remove(key);
  }

  public final void setCurrentRoomId(String roomId) {
    if (TextUtils.equals(roomId, currentRoomId)) {
      return;
    }
    currentRoomId = roomId;
  }

  /**
   * slotIndex outside 0..9 throws ArrayIndexOutOfBoundsException. The call changes nothing when
   * the new value is the same object, or when both options are non-null with equal string values.
   */
  public final void setSlot(int slotIndex, ChatRoomOption value) {
    ChatRoomOption existing = slots[slotIndex];
    if (value == existing) {
      return;
    }
    if (value != null && existing != null &&
        TextUtils.equals(value.getStringValue(), existing.getStringValue())) {
      return;
    }
    slots[slotIndex] = value;
  }
}
