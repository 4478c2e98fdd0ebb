/*
 * Tests the room owner's manage dialog and the pickers it leads to, in each case after creating
 * and entering my own room. Most cases open the dialog from the room title, then tap a field. That
 * field either opens the "room_edit" editor or the VIP, password, member or block-list dialog, or
 * starts a picker activity for a result. Robolectric neither starts activities nor delivers their
 * results, so the cases build each picker from the recorded intent and pass its result back with
 * receiveResult. Every change is then checked on the ChatRoomDetail held by the room controller's
 * room-info LiveData.
 */
package live.aha.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.dorraro.voice.ChatRoomDynamicActivity;
import com.dorraro.voice.ChatRoomListAHAActivity;

import io.agora.chatroom.R;

import live.aha.AppTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Voice room manage dialog beyond the name: status, announcement, password, block list, pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceLobbyTest.NoNativeLibraries.class)
public class VoiceRoomManageTest extends AppTestBase {

    @After
    public void leaveRoom() {
        // Besides leaving the room, this resets the VIP expiry to 0, because several cases grant
        // VIP. Without the reset, a later case that expects the VIP gate would find it already
        // open.
        new VoiceRoomTest().leaveRoom();
        com.velbetro.sayhi.ChatDataHelper.setVipExpire(app(), 0);
    }

    /** Signs in, creates my room from the lobby and enters it. */
    static ChatRoomDynamicActivity enterMyRoom() throws Exception {
        return VoiceRoomTest.enterMyRoom();
    }

    /** Opens the manage dialog from the room's title; returns its view. */
    private static View manage(ChatRoomDynamicActivity room) {
        room.findViewById(R.id.tv_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper first commits the fragment transaction, and requireView throws if
        // "chMDlg" has no view yet.
        return ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("chMDlg")).requireView();
    }

    /** Taps the manage dialog's field and saves the edit dialog with the text typed in the given box. */
    private static void edit(ChatRoomDynamicActivity room, int field, int box, String value) {
        // The same "room_edit" tag serves every field. The name and the announcement both type
        // into et_title, and the status types into et_status, and bt_action saves the text.
        manage(room).findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View edit = ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("room_edit")).requireView();
        ((EditText) edit.findViewById(box)).setText(value);
        edit.findViewById(R.id.bt_action).performClick();
    }

    @Test
    public void editsStatusAndAnnouncement() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        edit(room, R.id.tv_status, R.id.et_status, "Sea songs tonight");
        edit(room, R.id.tv_announcement, R.id.et_title, "Be kind");
        assertTrue(waitUntil(() -> {
            // The status edit is checked on the summary field, and the announcement edit on the
            // announcement field.
            app.chatroom2.ChatRoomDetail d = (app.chatroom2.ChatRoomDetail) room.getRoomController().getRoomInfoLiveData().getValue();
            return "Sea songs tonight".equals(d.summary) && "Be kind".equals(d.announcement);
        }));
        // Reopening the dialog checks that it shows the saved values, not just that they are
        // stored in the model.
        View dialog = manage(room);
        assertTrue(text(dialog), shows(dialog, "Sea songs tonight") && shows(dialog, "Be kind"));
    }

    /**
     * I set my room's status and announcement, clear its name, save the name editor untouched, then
     * change the announcement: the status and the empty name stay (the rename sent the announcement
     * as the status; the untouched save stored the default name "Room <id>" shown for an empty one).
     */
    @Test
    public void clearedNameStaysEmptyAndKeepsTheStatus() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        // The waits below read fields of this one object, so they pass only if saves update it in
        // place rather than post a new detail.
        app.chatroom2.ChatRoomDetail d = (app.chatroom2.ChatRoomDetail) room.getRoomController().getRoomInfoLiveData().getValue();
        edit(room, R.id.tv_status, R.id.et_status, "Sea songs tonight");
        edit(room, R.id.tv_announcement, R.id.et_title, "Be kind");
        assertTrue(waitUntil(() -> "Sea songs tonight".equals(d.summary) && "Be kind".equals(d.announcement)));
        // Clearing the name is the first of three edits. The later checks look for side effects of
        // these edits on the status and the name.
        edit(room, R.id.tv_name, R.id.et_title, "");
        assertTrue(waitUntil(() -> d.name.isEmpty()));
        manage(room).findViewById(R.id.tv_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("room_edit")).requireView().findViewById(R.id.bt_action).performClick();
        edit(room, R.id.tv_announcement, R.id.et_title, "Be nice");
        assertTrue(waitUntil(() -> "Be nice".equals(d.announcement)));
        // The failure message shows name and summary together, so either wrong field is visible.
        assertTrue(d.name + " / " + d.summary, d.name.isEmpty() && "Sea songs tonight".equals(d.summary));
        // The next case's lobby looks for "Room" on my room, which this server keeps.
        edit(room, R.id.tv_name, R.id.et_title, "Room");
        // Waiting here keeps the next case from starting before the rename reaches the model.
        assertTrue(waitUntil(() -> "Room".equals(d.name)));
    }

    @Test
    public void passwordNeedsVipThenLocksTheRoom() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        manage(room).findViewById(R.id.bt_set_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without VIP, the password button leads to the "VipDlg" offer instead of an input.
        assertNotNull(room.getSupportFragmentManager().findFragmentByTag("VipDlg"));
        // A VIP (as after a purchase) may set it.
        com.velbetro.sayhi.ChatDataHelper.setVipExpire(app(), com.velbetro.sayhi.ChatDataHelper.getServerTime() + 86400000L);
        manage(room).findViewById(R.id.bt_set_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) find(input.getWindow().getDecorView(), EditText.class)).setText("1234");
        ((androidx.appcompat.app.AlertDialog) input).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        String set = room.getString(R.string.password_set);
        assertTrue(waitUntil(() -> set.equals(ShadowToast.getTextOfLatestToast())));
        // A set password shows up on the model as lockMode 1.
        assertTrue(((app.chatroom2.ChatRoomDetail) room.getRoomController().getRoomInfoLiveData().getValue()).lockMode == 1);
    }

    @Test
    public void followerListMakesAnAdmin() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        // My user id doubles as my room's key for the follow request.
        String roomKey = app.room.UserInfoCache.currentUserId;
        asOther("fan", "Fan", login -> assertTrue(new app.chatroom.FollowRoomRequest(roomKey, true).getJSONResult() == 0));
        room.findViewById(R.id.btn_num).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View members = ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("member_list")).requireView();
        androidx.viewpager2.widget.ViewPager2 pages = members.findViewById(R.id.rv_member_list);
        // The case expects page 1 of the member pager to hold the followers, where the new
        // follower appears.
        pages.setCurrentItem(1, false);
        View[] row = {null};
        assertTrue(text(members), waitUntil(() -> (row[0] = find(members, "Fan")) != null));
        // Climbs from the matched text to the direct child of a RecyclerView, the list row that
        // holds bt_add_admin.
        while (!(row[0].getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row[0] = (View) row[0].getParent();
        }
        row[0].findViewById(R.id.bt_add_admin).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirm, page 2 is expected to list admins.
        pages.setCurrentItem(2, false);
        assertTrue(waitUntil(() -> {
            // ViewPager2's child 0 is its inner RecyclerView. Page 2's view and its list may not
            // exist yet, hence the null check inside the wait.
            View admins = find(((androidx.recyclerview.widget.RecyclerView) pages.getChildAt(0)).getLayoutManager().findViewByPosition(2),
                    androidx.recyclerview.widget.RecyclerView.class);
            return admins != null && shows(admins, "Fan");
        }));
    }

    @Test
    public void blockListUnblocksAMember() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        // Room members are addressed as "a_" plus the account id.
        String guest = "a_" + asOther("pest", "Pest", null);
        int[] blocked = {-1};
        // The callback stores the result code, and the wait needs 0 before the list is opened, so
        // the blocked guest is already on the server list.
        room.getRoomController().blockUser((code, data) -> blocked[0] = code, guest);
        assertTrue(waitUntil(() -> blocked[0] == 0));
        manage(room).findViewById(R.id.bt_block_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View list = ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("BlockUserListDialog"))
                .requireView().findViewById(R.id.rv_member_list);
        assertTrue(text(list), waitUntil(() -> shows(list, "Pest")));
        View row = find(list, "Pest");
        // Climbs to the list's direct child, so the tap lands on the row whose click asks to
        // unblock.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Once confirmed, the guest's row must disappear from the same list view.
        assertTrue(text(list), waitUntil(() -> !shows(list, "Pest")));
    }

    @Test
    public void backgroundPickerNeedsVipThenSetsTheBackground() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        manage(room).findViewById(R.id.bt_set_theme).performClick();
        // In the theme dialog, bt_action leads to the background templates, and bt_cancel, used in
        // the next case, leads to the effects.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_action).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
        com.dorraro.voice.BkgTemplateActivity templates = Robolectric.buildActivity(
                com.dorraro.voice.BkgTemplateActivity.class, pick.intent).setup().get();
        androidx.recyclerview.widget.RecyclerView grid = templates.findViewById(R.id.list);
        assertTrue(waitUntil(() -> grid.getChildCount() > 1));
        // Child 1 is the second template, and the wait above ensures at least two are shown.
        grid.getChildAt(1).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult preview = shadowOf(templates).getNextStartedActivityForResult();
        // The template id travels to the preview in "live.aha.dt" and is later expected as the
        // room background.
        String id = preview.intent.getStringExtra("live.aha.dt");
        // Not a VIP: the preview offers VIP and returns nothing.
        com.dorraro.voice.BkgPreviewActivity shown = Robolectric.buildActivity(
                com.dorraro.voice.BkgPreviewActivity.class, preview.intent).setup().get();
        shown.findViewById(R.id.bt_action).performClick();
        // A non-VIP tap finishes the preview without RESULT_OK, so no background is passed back.
        assertTrue(shown.isFinishing() && shadowOf(shown).getResultCode() != android.app.Activity.RESULT_OK);
        // A VIP's choice is saved and the room takes it.
        com.velbetro.sayhi.ChatDataHelper.setVipExpire(app(), com.velbetro.sayhi.ChatDataHelper.getServerTime() + 86400000L);
        shown = Robolectric.buildActivity(com.dorraro.voice.BkgPreviewActivity.class, preview.intent).setup().get();
        shown.findViewById(R.id.bt_action).performClick();
        // The preview's result is forwarded to the templates screen, which should finish. The
        // latest toast is printed if it does not.
        shadowOf(templates).receiveResult(preview.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitUntil(templates::isFinishing));
        shadowOf(room).receiveResult(pick.intent, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
        // The background stored in the model must equal the chosen template id.
        assertTrue(id.equals(((app.chatroom2.ChatRoomDetail) room.getRoomController().getRoomInfoLiveData().getValue()).background));
    }

    @Test
    public void effectPickerSetsTheRoomEffect() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        // VIP is granted before opening, so the effect choice is not gated.
        com.velbetro.sayhi.ChatDataHelper.setVipExpire(app(), com.velbetro.sayhi.ChatDataHelper.getServerTime() + 86400000L);
        manage(room).findViewById(R.id.bt_set_theme).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
        com.dorraro.voice.RoomEffectPreviewActivity effects = Robolectric.buildActivity(
                com.dorraro.voice.RoomEffectPreviewActivity.class, pick.intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = effects.findViewById(android.R.id.list);
        assertTrue(waitUntil(() -> list.getChildCount() > 1));
        list.getChildAt(1).performClick();
        effects.findViewById(R.id.bt_action).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitUntil(effects::isFinishing));
        Intent chosen = shadowOf(effects).getResultIntent();
        shadowOf(room).receiveResult(pick.intent, shadowOf(effects).getResultCode(), chosen);
        String effect = chosen.getStringExtra("live.aha.dt");
        // The chosen effect id must be non-empty and is stored in the same background field as a
        // template.
        assertTrue(effect, !effect.isEmpty()
                && effect.equals(((app.chatroom2.ChatRoomDetail) room.getRoomController().getRoomInfoLiveData().getValue()).background));
    }

    @Test
    public void avatarPickerCropsAndUploadsThePicture() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        manage(room).findViewById(R.id.iv_avatar).performClick();
        // The avatar tap starts the system picker for a result.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
        // The system picker hands back a picture.
        java.io.File picture = new java.io.File(app().getCacheDir(), "picked.png");
        // Writes a 300x300 PNG of one colour to the cache, a real image the cropper can decode.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(room).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));
        // Delivering the picked file makes the room start the cropper for a result.
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(room).getNextStartedActivityForResult();
        android.app.Activity cropper = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, crop.intent).setup().get();
        // The cropper is expected to finish on its own once set up, and its result is then handed
        // back to the room.
        assertTrue(waitUntil(cropper::isFinishing));
        // The old image URL is read before the crop result is delivered, so the wait below can
        // tell that an upload replaced it.
        String before = ((app.chatroom2.ChatRoomDetail) room.getRoomController().getRoomInfoLiveData().getValue()).imageUrl;
        shadowOf(room).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitUntil(() -> {
            String now = ((app.chatroom2.ChatRoomDetail) room.getRoomController().getRoomInfoLiveData().getValue()).imageUrl;
            return !android.text.TextUtils.isEmpty(now) && !now.equals(before);
        }));
    }
}
