package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.FaceDetector;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.velbetro.sayhi.viewhelper.AnimListActivity;
import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;

import app.chat.action.FilterListRequest;
import app.effect.EffectOption;
import app.effect.JsonMessage;
import app.util.BlurEffect;
import app.util.NoEffect;
import app.util.SepiaEffect;

import live.aha.AppTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/** The video of a random match: face detection on the partner's frames, or my tap, lifts the blur (and shows the partner's filter); a chosen filter is drawn on my camera; a stamp of a loaded pack plays on both sides. */
@RunWith(RobolectricTestRunner.class)
public class MatchVideoTest extends AppTestBase {

    /**
     * Plain shadow standing in for the device's face detector (android.media.FaceDetector), whose
     * native part Robolectric can't run (it finds nothing): it finds one face, with the confidence
     * 0.6, while the test says a face is in view; it counts the pictures it was given.
     */
    @Implements(FaceDetector.class)
    public static class FaceInView {
        static volatile boolean face;
        static final java.util.concurrent.atomic.AtomicInteger looks = new java.util.concurrent.atomic.AtomicInteger();
        @RealObject
        private FaceDetector detector;

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            looks.incrementAndGet();
            if (!face) {
                return 0;
            }
            faces[0] = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                    ReflectionHelpers.ClassParameter.from(FaceDetector.class, detector));
            ReflectionHelpers.setField(faces[0], "mConfidence", 0.6f);
            return 1;
        }
    }

    @After
    public void leave() throws Exception {
        Matching.leave();
    }

    /** The phone has a front camera (camera2), whose frames the call sends. */
    private static void frontCamera() {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(camera).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(app().getSystemService(CameraManager.class)).addCamera("1", camera);
    }

    @Test
    @Config(shadows = FaceInView.class)
    public void theBlurredPartnerIsShownWhenTheDetectorFindsAFaceInTheirFrames() throws Exception {
        FaceInView.face = false;
        FaceInView.looks.set(0);
        frontCamera();
        MatchFlipActivityApp a = Matching.match("fb-sam", "Sam", 0);
        VideoChatViewHelper call = (VideoChatViewHelper) a.callController;
        // Blur is on by default: the partner's video is blurred, and the hint shows once their frames reach the detector.
        View hint = blurHint(call);
        assertTrue(arrives(() -> shows(hint, a.getString(R.string.aha_blur_hint, ""))));
        assertTrue(call.remoteRenderer.getCurrentEffect() instanceof BlurEffect);
        // No face yet: the video stays blurred while frames go on; a face lifts the blur and the hint.
        assertTrue(waitUntil(() -> FaceInView.looks.get() >= 3));
        assertTrue(call.remoteRenderer.getCurrentEffect() instanceof BlurEffect);
        FaceInView.face = true;
        assertTrue(arrives(() -> hint.getVisibility() == View.GONE));
        assertTrue(call.remoteRenderer.getCurrentEffect() instanceof NoEffect);
    }

    /** The blur hint on the page of the call. */
    private static View blurHint(VideoChatViewHelper call) {
        View page = call.remoteRenderer;
        while (page.findViewById(R.id.blur_hint) == null) {
            page = (View) page.getParent();
        }
        return page.findViewById(R.id.blur_hint);
    }

    @Test
    public void thePartnersFilterWaitsBehindTheBlurTillIRemoveIt() throws Exception {
        frontCamera();
        MatchFlipActivityApp a = Matching.match("fb-uli", "Uli", 0);
        VideoChatViewHelper call = (VideoChatViewHelper) a.callController;
        View hint = blurHint(call);
        assertTrue(arrives(() -> shows(hint, a.getString(R.string.aha_blur_hint, ""))));
        String sepia = a.getString(R.string.effect_key_sepia);
        Matching.partner.client.sendEvent(JsonMessage.wrap(new JSONObject().put("e", "aha")
                .put("k", "effect").put("gt", new JSONObject().put("0", sepia))));
        // A message sent after the filter shows once the filter has come.
        a.findViewById(R.id.bt_chat).performClick();
        Matching.partner.client.sendEvent(JsonMessage.wrap(new JSONObject().put("e", "m").put("d", "see me")));
        assertTrue(arrives(() -> shows(a.getWindow().getDecorView(), "see me")));
        assertTrue(call.remoteRenderer.getCurrentEffect() instanceof BlurEffect);
        hint.findViewById(R.id.bt_remove_blur).performClick();
        assertTrue(waitUntil(() -> hint.getVisibility() == View.GONE));
        assertEquals(SepiaEffect.class, call.remoteRenderer.getCurrentEffect().getClass());
    }

    @Test
    public void aFilterChosenInTheMatchIsDrawnOnMyCameraAndSentToThePartner() throws Exception {
        frontCamera();
        MatchFlipActivityApp a = Matching.match("fb-tia", "Tia", 0);
        VideoChatViewHelper call = (VideoChatViewHelper) a.callController;
        a.findViewById(R.id.bt_filter).performClick();
        RecyclerView pages = (RecyclerView) ((android.view.ViewGroup) a.findViewById(R.id.filter_viewpager)).getChildAt(0);
        RecyclerView[] filters = {null};
        assertTrue(waitUntil(() -> pages.getChildCount() > 0
                && (filters[0] = (RecyclerView) pages.getChildAt(0)).getChildCount() > 2));
        // Item 0 picks at random and item 1 is no effect.
        filters[0].getChildAt(2).performClick();
        java.util.function.Supplier<java.util.Optional<JSONObject>> effect =
                () -> Matching.partner.heard.stream().filter(m -> "effect".equals(m.optString("k"))).findFirst();
        assertTrue(arrives(() -> effect.get().isPresent()));
        JSONObject sent = effect.get().get();
        String key = sent.getJSONObject("gt").getString("0");
        assertEquals(new EffectOption(0, a, key).getEffect().getClass(), call.localRenderer.getCurrentEffect().getClass());
        assertEquals(key, app.chat.UserPrefs.getEffectMap(a).optString("0"));
    }

    /** The item view at position of a list, scrolled into view. */
    private static View at(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        // Windows are not marked visible here: a list scrolled in code is laid out by hand.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertTrue(waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Loads a sticker pack in the store (its list, then the pack's screen, which downloads it).
     * The view-model factory keeps the first Application it was given: it forgets it first, as a new
     * process would.
     */
    private static void loadInStore(String name) throws Exception {
        ReflectionHelpers.setStaticField(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ExploreAnimListActivity explore = Robolectric.buildActivity(ExploreAnimListActivity.class).setup().get();
        RecyclerView packs = explore.findViewById(android.R.id.list);
        assertTrue(waitUntil(() -> packs.getChildCount() > 0));
        while (shadowOf(explore).getNextStartedActivityForResult() != null) {
            // screens started before
        }
        at(packs, java.util.Arrays.asList(ExploreAnimListActivity.AnimData.PLUGIN_NAMES).indexOf(name)).performClick();
        assertTrue(waitUntil(() -> shadowOf(explore).peekNextStartedActivityForResult() != null));
        Intent grid = shadowOf(explore).getNextStartedActivityForResult().intent;
        RecyclerView cells = Robolectric.buildActivity(AnimListActivity.class, grid).setup().get().findViewById(R.id.rv_anim);
        assertTrue(waitUntil(() -> cells.getChildCount() > 2));
    }

    /**
     * Whether the in-call animation view comes to show a stamp of the given frame count: runs what
     * is due on the main thread, with the clock and the display's frames held (a started stamp goes
     * on playing), till then.
     */
    private static boolean plays(MatchFlipActivityApp a, int frames) throws InterruptedException {
        ShadowChoreographer.setPaused(true);
        try {
            for (int i = 0; i < 300; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                View v = a.findViewById(R.id.iv_anim);
                if (v != null && v.getVisibility() == View.VISIBLE && v.getBackground() instanceof AnimationDrawable
                        && ((AnimationDrawable) v.getBackground()).getNumberOfFrames() == frames) {
                    return true;
                }
                Thread.sleep(100);
            }
            return false;
        } finally {
            ShadowChoreographer.setPaused(false);
        }
    }

    @Test
    public void aStampOfALoadedPackPickedInTheMatchPlaysOnBothSides() throws Exception {
        frontCamera();
        loadInStore("baby");
        MatchFlipActivityApp a = Matching.match("fb-ida", "Ida", 0);
        a.findViewById(R.id.bt_filter).performClick();
        ViewPager2 pager = a.findViewById(R.id.filter_viewpager);
        pager.setCurrentItem(2, false);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        assertTrue(waitUntil(() -> pages.findViewHolderForAdapterPosition(2) != null));
        RecyclerView anims = (RecyclerView) pages.findViewHolderForAdapterPosition(2).itemView;
        java.util.List<EffectOption>[] tab = new java.util.List[1];
        FilterListRequest.loadFilterList(a, 2, (r, list) -> tab[0] = (java.util.List<EffectOption>) list);
        int baby = 0;
        while (!tab[0].get(baby).getKey().equals("baby")) {
            baby++;
        }
        at(anims, baby).performClick();
        // The pack's stamps (baby_1 .. baby_3) follow the back cell; baby_1 has 4 frames, baby_2 has 5.
        assertTrue(waitUntil(() -> anims.getAdapter().getItemCount() == 4));
        at(anims, 1).performClick();
        assertTrue(plays(a, 4));
        assertTrue(arrives(() -> Matching.partner.heard.stream().anyMatch(m -> "effect".equals(m.optString("k"))
                && "baby_baby_1".equals(m.optJSONObject("gt").optString("2")))));
        // Once mine has played, the partner's stamp shows (after the blur is off).
        View mine = a.findViewById(R.id.iv_anim);
        assertTrue(waitUntil(() -> mine.getVisibility() != View.VISIBLE));
        View hint = blurHint((VideoChatViewHelper) a.callController);
        assertTrue(arrives(() -> shows(hint, a.getString(R.string.aha_blur_hint, ""))));
        hint.findViewById(R.id.bt_remove_blur).performClick();
        Matching.partner.client.sendEvent(JsonMessage.wrap(new JSONObject().put("e", "aha")
                .put("k", "effect").put("gt", new JSONObject().put("2", "baby_baby_2"))));
        assertTrue(plays(a, 5));
    }
}
