/*
 * Builds and runs the options menu for the chat message that ChatActivity's adapter has selected.
 * Each start reads that message's text, time, sender side and failed state, then rebuilds two
 * parallel lists: action codes and labels. A tap maps the row index back to its action code. The
 * handler then acts on the snapshot taken at start, through ChatDataHelper, the translation
 * request or a new send.
 */
package ui;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;

import app.adapter.ChatMessageAdapter;
import app.chat.ChatMessageUtils;
import app.chat.action.RequestStarter;
import app.chat.ui.MessageDetailsDialog;
import app.effect.UserProfile;
import app.util.AppUtils;
import app.util.PermissionHelper;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;

import live.aha.ui.R;

/**
 * Options for the message the chat adapter last selected (a long press, or a tap on a failed
 * gift): its details, copy, translate (received text), resend (failed messages) and delete. The
 * activity keeps this dialog between shows, so the options are rebuilt each time it starts.
 */
public final class ChatOptionsDialog extends AppCompatDialog implements AdapterView.OnItemClickListener {
    /**
     * Action codes only tie a menu row to its handler, so their values need not match the order of
     * the rows.
     */
    private static final int DETAILS = 0, COPY = 1, TRANSLATE = 2, RESEND = 3, DELETE = 4;

    private final ChatActivity activity;
    private final UserProfile peer;
    private final PermissionHelper permissionHelper;
    /**
     * Kept parallel to the label adapter, so entry i is the action of row i; that is why both are
     * filled only through add.
     */
    private final ArrayList<Integer> actions = new ArrayList<>();
    private ArrayAdapter<String> items;

    /**
     * Snapshot of the selected message taken in onStart. The handlers read it after dismiss, and
     * it stays until the next start overwrites it.
     */
    private int position;
    private String message;
    private long time;
    private boolean fromMe;

    public ChatOptionsDialog(ChatActivity activity, UserProfile peer, PermissionHelper permissionHelper) {
        super(activity, R.style.dialog);
        this.activity = activity;
        this.peer = peer;
        this.permissionHelper = permissionHelper;
        setCanceledOnTouchOutside(true);
    }

    /**
     * The list and its adapter are made once, on first creation; onStart, which runs after this on
     * every show, refills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView list = new ListView(getContext());
        items = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(items);
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final ChatMessageAdapter adapter = activity.getSource();
        // A missing adapter gives -1, so the range check below dismisses before getItemCount is
        // ever called on null.
        position = adapter == null ? -1 : adapter.getSelectedPosition();
        if (position < 0 || position >= adapter.getItemCount()) {
            dismiss();
            return;
        }
        message = adapter.getMessageText(position);
        time = adapter.getMessageTime(position);
        fromMe = adapter.hasSendStatus(position);
        final boolean failed = adapter.isSelectedFailed();
        final int type = ChatMessageUtils.parseMessageType(message);

        // Example: a received, unfailed message of type 0 gives the rows DETAILS, COPY, TRANSLATE,
        // DELETE, while a sent, failed type-3 message gives DETAILS, RESEND, DELETE.
        actions.clear();
        items.clear();
        add(DETAILS, activity.getString(R.string.msg_details_type,
                activity.getString(ChatMessageUtils.getTypeLabelRes(message))));
        if (type == 0) {
            add(COPY, activity.getString(R.string.message_copy));
            if (!fromMe) {
                add(TRANSLATE, activity.getString(R.string.menu_translate));
            }
        }
        if (failed && (type == 0 || type == 3)) {
            add(RESEND, activity.getResources().getStringArray(R.array.message_text_long_click_plus)[3]);
        }
        add(DELETE, activity.getString(R.string.delete));
        items.notifyDataSetChanged();
    }

    private void add(int action, String label) {
        actions.add(action);
        items.add(label);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        dismiss();
        final ContentResolver cr = activity.getContentResolver();
        // index is the tapped row and actions holds that row's code; in the first example above,
        // row 2 is TRANSLATE.
        switch (actions.get(index)) {
            case DETAILS:
                MessageDetailsDialog.setDetails(peer, message, time, fromMe);
                activity.showDialog(1194);
                break;
            case COPY:
                ChatDataHelper.copyToClipboard(activity, message);
                break;
            case TRANSLATE: {
                // Copied into locals because the callback may arrive after the dialog has been
                // shown again for another message, which overwrites the fields.
                final String text = message;
                final long created = time;
                final String peerId = peer.userId;
                // The translation goes in the row's translation column, which the list shows under
                // the original.
                RequestStarter.fetchAsync(activity, AppUtils.getLanguageCode(), text, (code, result) -> {
                    // Only a non-empty string that differs from the original is stored. Any other
                    // outcome, including a nonzero code, ends in a try-later toast, posted to the
                    // UI thread whichever thread runs the callback.
                    if (code == 0 && result instanceof String && !((String) result).isEmpty()
                            && !text.equals(result)) {
                        ChatDataHelper.updateContent(created, cr, peerId, (String) result);
                    } else {
                        activity.runOnUiThread(() ->
                                AppUtils.showShortToast(activity, R.string.error_try_later));
                    }
                });
                break;
            }
            case RESEND:
                // The failed row is replaced by the new send.
                ChatDataHelper.deleteMessage(cr, peer.userId, time);
                // Type 3 is sent again with sendPoke on the text without its prefix; the only
                // other type that reaches here, 0, goes back through showStatus.
                if (ChatMessageUtils.parseMessageType(message) == 3) {
                    SessionManager.getInstance(activity).sendPoke(ChatMessageUtils.stripPrefix(message));
                } else {
                    activity.showStatus(message);
                }
                break;
            case DELETE:
                // The row is found by peer and time, the same key the resend deletes by.
                ChatDataHelper.deleteMessage(cr, peer.userId, time);
                break;
            default:
                break;
        }
    }
}
