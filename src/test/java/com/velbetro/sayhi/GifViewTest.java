package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.CdnConfig;
import app.util.ProfileNavigator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.melrabex.chatroulette.request.MessageRequest;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

import java.io.InputStream;

import live.aha.AppTestBase;
import live.aha.ui.MainActivity;
import live.aha.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The GIF viewer opened from a GIF in the chat: favourite, save, share, delete. */
@RunWith(RobolectricTestRunner.class)
public class GifViewTest extends AppTestBase {

    /**
     * The GIF address the peer sends; Glide's request for it passes through CdnConfig.route before
     * any fetch.
     */
    private static final String GIF = "https://media.gif.example/gif/g4.gif";

    /** Glide's downloads go where the app's own requests go (CdnConfig.route): the server on loopback. */
    public static final class Routed implements ModelLoaderFactory<GlideUrl, InputStream> {
        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multi) {
            HttpGlideUrlLoader http = new HttpGlideUrlLoader();
            return new ModelLoader<GlideUrl, InputStream>() {
                @Override
                public LoadData<InputStream> buildLoadData(GlideUrl url, int w, int h, com.bumptech.glide.load.Options o) {
                    return http.buildLoadData(new GlideUrl(CdnConfig.route(url.toStringUrl())), w, h, o);
                }

                @Override
                public boolean handles(GlideUrl url) {
                    return true;
                }
            };
        }

        @Override
        public void teardown() {
        }
    }

    private ChatActivity chat;

    @org.junit.Before
    public void freshStatics() throws ReflectiveOperationException {
        // Runs before each test so static state from an earlier test does not carry over.
        PerTestApp.reset();
    }

    /** The peer sends a GIF between two texts; the chat shows it; tapping it opens the viewer. */
    private TenorGifViewActivity openGif(String account) throws Exception {
        // Glide is rerouted before the chat opens so the GIF row's image load already goes through
        // Routed.
        Glide.get(app()).getRegistry().replace(GlideUrl.class, InputStream.class, new Routed());
        MainActivity main = signIn();
        TenorGifHelper.fetchGifs("cat", "");
        String mine = me();
        String peer = asOther(account, "Peer", null);
        ProfileNavigator.openChat(main, new app.effect.UserProfile(peer, "", 1));
        chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = chat.findViewById(android.R.id.list);
        asOther(account, "Peer", login -> {
            for (String text : new String[] {"before the gif", "T://" + GIF, "after the gif"}) {
                assertEquals(0, new MessageRequest(app(), mine, text, null, 7L).getJSONResult());
            }
        });
        // Three rows must show: the text before, the GIF and the text after, which puts the GIF at
        // child index 1.
        assertTrue(text(list), arrives(() -> shows(list, "after the gif") && list.getChildCount() == 3));
        while (shadowOf(chat).getNextStartedActivity() != null) {
            // screens started before
        }
        // Tapping the GIF row must start the viewer, the first activity started after the drain
        // above.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(TenorGifViewActivity.class.getName(), open.getComponent().getClassName());
        TenorGifViewActivity view = Robolectric.buildActivity(TenorGifViewActivity.class, open).setup().get();
        // The test reads the same view model the viewer uses; the pair's first value must be set
        // before the GIF counts as loaded.
        TenorGifHelper.GifPickerViewModel vm = new androidx.lifecycle.ViewModelProvider(view).get(TenorGifHelper.GifPickerViewModel.class);
        assertTrue(waitUntil(() -> vm.getGifState().getValue() != null && vm.getGifState().getValue().first != null));
        return view;
    }

    @Test
    public void favouriteKeepsTheGif() throws Exception {
        TenorGifViewActivity view = openGif("fb-gif-fav");
        TenorGifHelper.GifPickerViewModel vm = new androidx.lifecycle.ViewModelProvider(view).get(TenorGifHelper.GifPickerViewModel.class);
        view.findViewById(R.id.bt_like).performClick();
        // The second value of the pair is a TenorGif, whose dbId must become zero or more once the
        // like is stored.
        assertTrue(waitUntil(() -> ((TenorGifHelper.TenorGif) vm.getGifState().getValue().second).dbId >= 0));
    }

    @Test
    public void saveStoresTheGif() throws Exception {
        TenorGifViewActivity view = openGif("fb-gif-save");
        view.findViewById(R.id.bt_save).performClick();
        String saved = view.getString(R.string.saved);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                waitUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void shareOffersTheGif() throws Exception {
        TenorGifViewActivity view = openGif("fb-gif-share");
        view.findViewById(R.id.bt_share).performClick();
        // Sharing starts a chooser, so the shared intent is the one in EXTRA_INTENT, and it must
        // carry the image/gif type.
        assertTrue(waitUntil(() -> shadowOf(view).peekNextStartedActivity() != null));
        Intent share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", share.getType());
    }

    @Test
    public void deleteRemovesTheGifFromTheChat() throws Exception {
        TenorGifViewActivity view = openGif("fb-gif-del");
        view.findViewById(R.id.bt_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        find(ask.getWindow().getDecorView(), view.getString(R.string.yes)).performClick();
        // Confirming finishes the viewer at once; its result intent is then passed to the chat by
        // hand, since Robolectric does not deliver it.
        assertTrue(view.isFinishing());
        Intent result = shadowOf(view).getResultIntent();
        shadowOf(chat).receiveResult(view.getIntent(), Activity.RESULT_OK, result);
        RecyclerView list = chat.findViewById(android.R.id.list);
        // With the GIF row removed, the two texts are the only rows left.
        assertTrue(waitUntil(() -> list.getChildCount() == 2));
    }
}
