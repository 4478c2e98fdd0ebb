/*
 * Runs one of several deferred tasks chosen by taskType, casting target and payload to what each
 * case expects. Case 0 refreshes the likes adapters named by an Integer payload. Case 1 writes a
 * Bitmap as a JPEG file, and case 2 shows the soft keyboard for a search view. Case 3 fills a
 * TextView with a language name looked up by the key in target. Cases 4 and 5 and the default
 * forward to VideoChatViewHelper for sending a session description, reporting a call error and
 * dismissing a popup.
 */
package live.aha.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import app.adapter.CountryCodeAdapter;
import app.chat.CdnConfig;
import app.effect.UserProfile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.SessionDescription;

public final class UiTaskRunnable implements Runnable {
    public final int taskType;
    public final Object target;
    public final Object payload;

    public UiTaskRunnable(int taskType, Object target, Object payload) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Object payload;
        Object target;
        int action = this.taskType;
        payload = this.payload;
        target = this.target;
        Object outer = target;
        switch (action) {
            case 0:
                LikesActivity.LikesUpdateListener listener = (LikesActivity.LikesUpdateListener) outer;

                listener.getClass();
                // A null payload does nothing. A payload that is not an Integer is caught by the
                // outer handler and also does nothing.
                if (payload != null) {
                    try {
                        int id = (Integer) payload;
                        LikesActivity activity1 = listener.outer;
                        try {
                            // 1 refreshes the second adapter, 0 the first, and any other number
                            // both. A null adapter is skipped. Example: 7 refreshes both.
                            if (id == 1) {
                                if (LikesActivity.getSecondAdapter(activity1) != null) {
                                    LikesActivity.getSecondAdapter(activity1).notifyDataSetChanged();
                                }
                            } else if (id == 0) {
                                if (LikesActivity.getFirstAdapter(activity1) != null) {
                                    LikesActivity.getFirstAdapter(activity1).notifyDataSetChanged();
                                }
                            } else {
                                if (LikesActivity.getFirstAdapter(activity1) != null) {
                                    LikesActivity.getFirstAdapter(activity1).notifyDataSetChanged();
                                }
                                if (LikesActivity.getSecondAdapter(activity1) != null) {
                                    LikesActivity.getSecondAdapter(activity1).notifyDataSetChanged();
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    } catch (Exception ignore) {
                    }
                }
                break;
            case 1:
                ((NoOpCallback) outer).getClass();
                OutputStream out = null;
                try {
                    Bitmap bitmap = (Bitmap) payload;
                    // The file goes in CdnConfig.rootDir and is named by the current time in
                    // milliseconds, so two writes in the same millisecond use the same name.
                    File file = new File(CdnConfig.rootDir, "" + System.currentTimeMillis());
                    try {
                        out = new BufferedOutputStream(new FileOutputStream(file));
                        // The bitmap is written as a JPEG at quality 70.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        out.close();
                        // out is cleared after a successful close, so the finally block does not
                        // close the stream a second time. It only closes it when compress or close
                        // threw earlier.
                        out = null;
                        bitmap.recycle();
                        VideoChatViewHelper.getActivity(null);
                        throw null;
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                AddBuddyActivity adactivity = (AddBuddyActivity) outer;
                SearchView sv = (SearchView) payload;
                int i = AddBuddyActivity.RESULT_NONE;
                adactivity.getClass();
                try {
                    View focused = sv.findFocus();
                    InputMethodManager imm = (InputMethodManager) adactivity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // The keyboard is asked to show for the view that has focus inside the search
                    // view, with flags 0. If the service or the focused view is missing, the
                    // exception is printed.
                    imm.showSoftInput(focused, 0);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            case 3:
                // In this case target holds a lookup key, not an object to act on.
                String key = (String) outer;
                TextView tv = (TextView) payload;
                ConcurrentHashMap<String, UserProfile> memo = TrackingInstant.userCache;
                try {
                    String name = CountryCodeAdapter.languageNames.get(key);
                    // Text is set only for known keys, so an unknown key leaves the TextView's
                    // current text as it is.
                    if (name != null) {
                        tv.setText(name);
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                break;
            case 4:
                VideoChatViewHelper.sendDescriptionDelayed((VideoChatViewHelper) outer, (SessionDescription) payload);
                break;
            case 5:
                VideoChatViewHelper.notifyCallError((VideoChatViewHelper) outer, (String) payload);
                break;
            default:
                VideoChatViewHelper.dismissPopup((VideoChatViewHelper) outer, (PopupWindow) payload);
                break;
        }
    }

}
