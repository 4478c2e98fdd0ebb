/*
 * Drives my own profile screen, opened by tapping the main screen's header. It checks the points
 * counter and a name edit, username validation with its set-once rule, the five-hobby limit, and a
 * gallery picture taken through cropping to upload. Every test starts from openMyProfile. Outcomes
 * are read from toasts and SessionManager statics. avatarOf asks as a separate account, so the
 * upload test compares the picture name the server hands out before and after.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.request.OnlineStatusRequest;
import com.velbetro.sayhi.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.profile.MyProfileActivity;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My profile from the main screen's header: counters, name, username, hobbies. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest extends AppTestBase {

    /**
     * Signs in, taps the header line and returns the profile screen that this tap starts.
     */
    static MyProfileActivity openMyProfile() throws Exception {
        MainActivity main = signIn();
        main.findViewById(R.id.head_line).performClick();
        return next(main, MyProfileActivity.class);
    }

    @Test
    public void countersAndNameEdit() throws Exception {
        MyProfileActivity profile = openMyProfile();
        TextView points = profile.findViewById(R.id.tv_points);
        // The points label must show ChatDataHelper.badgeCount as plain decimal text.
        assertEquals(String.valueOf(ChatDataHelper.badgeCount), points.getText().toString());
        TextView name = profile.findViewById(R.id.tv_name);
        name.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText("Nora Lee");
        dialog.findViewById(R.id.bt_action).performClick();
        // The label changes asynchronously, so it is polled. The latest toast is used as the
        // failure message, so a refused rename shows its reason.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                waitUntil(() -> "Nora Lee".contentEquals(name.getText())));
        assertEquals("Nora Lee", SessionManager.lastNickname);
    }

    @Test
    public void usernameIsCheckedThenSetOnce() throws Exception {
        MyProfileActivity profile = openMyProfile();
        profile.findViewById(R.id.tv_my_username).performClick();
        SetMyUsernameActivity set = next(profile, SetMyUsernameActivity.class);
        EditText et = set.findViewById(R.id.et);
        // "ab1" has three characters and must get the too-short error.
        et.setText("ab1");
        set.findViewById(R.id.bt_set_user_name).performClick();
        assertEquals(set.getString(R.string.error_set_my_username_too_short), ShadowToast.getTextOfLatestToast());
        // "nora_1" gets a different error from the length one, so it clears the length check but
        // is still refused as invalid.
        et.setText("nora_1");
        set.findViewById(R.id.bt_set_user_name).performClick();
        assertEquals(set.getString(R.string.error_invalid_username), ShadowToast.getTextOfLatestToast());
        // "Nora2024" is accepted: the screen finishes, and the stored value is checked in lower
        // case, "nora2024".
        et.setText("Nora2024");
        set.findViewById(R.id.bt_set_user_name).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitUntil(set::isFinishing));
        assertEquals("nora2024", SessionManager.systemMessage);
        // Set once: the profile now refuses to open the screen again.
        profile.findViewById(R.id.tv_my_username).performClick();
        assertEquals(profile.getString(R.string.error_username_already_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hobbiesUpToFive() throws Exception {
        MyProfileActivity profile = openMyProfile();
        profile.findViewById(R.id.tv_hobby).performClick();
        SetHobbiesActivity hobbies = next(profile, SetHobbiesActivity.class);
        RecyclerView list = hobbies.findViewById(R.id.list);
        // At least six rows are needed because the loop below taps positions 0 through 5.
        waitUntil(() -> list.getChildCount() > 5);
        for (int i = 0; i < 6; i++) {
            list.getChildAt(i).performClick();
            waitUntil(() -> true);
        }
        // The sixth tap is refused with the limit toast, so only five rows stay chosen.
        assertEquals(hobbies.getString(R.string.error_profile_limit), ShadowToast.getTextOfLatestToast());
        org.robolectric.Shadows.shadowOf(hobbies).clickMenuItem(R.id.action_save);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitUntil(hobbies::isFinishing));
        // The save sends the chosen row positions 0 to 4 as a JSON array under "d". The refused
        // sixth row, index 5, is absent.
        assertEquals("{\"d\":[0,1,2,3,4]}", SessionManager.hobbies);
    }

    /** The picture name of a user as another phone gets it ("" for none). */
    private static String avatarOf(String id) {
        // A one-element array lets the lambda hand back its result. It stays "" if the request
        // fails, returns no items, or its first item has no image file.
        String[] img = {""};
        try {
            asOther("fb-avatar-viewer", "Viv", login -> {
                // The request is made while signed in as a different account, so it sees what the
                // server reports for my id to others.
                com.melrabex.chatroulette.request.ArrayRequest<app.effect.UserProfile> r = new OnlineStatusRequest(new HashSet<>(java.util.Collections.singleton(id)));
                if (r.getJSONResult() == 0 && !r.getItems().isEmpty() && r.getItems().get(0).imageFile != null) {
                    img[0] = r.getItems().get(0).imageFile;
                }
            });
        } catch (Exception e) {
            // Checked exceptions become an AssertionError, so avatarOf declares none and can be
            // called inside the waitUntil condition at the end of the upload test.
            throw new AssertionError(e);
        }
        return img[0];
    }

    /** I drag the frame over my whole (square) picture: confirming recycled the picture the crop screen still drew. */
    @Test
    public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
        MyProfileActivity profile = openMyProfile();
        String mine = me();
        String before = avatarOf(mine);
        // nanoTime in the file name keeps each run's picture distinct within the cache directory.
        File picture = new File(app().getCacheDir(), "gallery-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 600 by 600 ARGB bitmap is written as a PNG at quality 100.
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.iv_avatar).performClick();
        AlertDialog media = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 in the media dialog's list starts the gallery pick, which must be started for
        // a result with request code 991.
        org.robolectric.Shadows.shadowOf(media.getListView()).performItemClick(1);
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery =
                org.robolectric.Shadows.shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(991, gallery.requestCode);
        // The gallery's answer is fed back as a file Uri pointing at the picture just written.
        org.robolectric.Shadows.shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));

        // peek leaves the crop intent queued for next() while keeping it, so the crop result can
        // be sent back with it later.
        Intent cropIntent = org.robolectric.Shadows.shadowOf(profile).peekNextStartedActivity();
        CropImageActivity crop = next(profile, CropImageActivity.class);
        View ok = find(crop.getWindow().getDecorView(), crop.getString(android.R.string.ok));
        // The crop frame is found by layout position, as the first child of the OK button's
        // grandparent.
        View frame = ((ViewGroup) ok.getParent().getParent()).getChildAt(0);
        // half is 40% of the shorter side, which puts the starting corners at the centre plus or
        // minus half. For a 500 by 800 view, half is 200 and the corners are (50,200) and
        // (450,600).
        float w = frame.getWidth(), h = frame.getHeight(), half = Math.min(w, h) * 0.4f;
        // The frame starts at 80% in the middle: drag its top-left corner, then its bottom-right one, outward.
        for (float[] drag : new float[][] {{w / 2 - half, h / 2 - half, 0, 0}, {w / 2 + half, h / 2 + half, w, h}}) {
            // Each drag is a DOWN on one frame corner, then a MOVE to the matching view corner,
            // (0,0) or (w,h). No UP event is sent.
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, drag[0], drag[1], 0));
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, drag[2], drag[3], 0));
        }
        ok.performClick();
        assertTrue(crop.isFinishing());
        // The screen still draws until it is gone.
        frame.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                // Only the Matrix overload of drawBitmap is checked. It fails the test as soon as
                // the frame draws a bitmap that has already been recycled.
                assertFalse("draws a recycled picture", bitmap.isRecycled());
            }
        });
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(crop).getResultCode());
        // The crop's result goes back to the profile paired with the intent peeked earlier, so the
        // profile handles it as the crop's answer.
        org.robolectric.Shadows.shadowOf(profile).receiveResult(cropIntent, Activity.RESULT_OK,
                org.robolectric.Shadows.shadowOf(crop).getResultIntent());

        // Another phone now sees my new picture.
        assertTrue(waitUntil(() -> !before.equals(avatarOf(mine))));
    }
}
