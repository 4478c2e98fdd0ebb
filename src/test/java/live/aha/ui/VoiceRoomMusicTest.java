package live.aha.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.dorraro.voice.ChatRoomDynamicActivity;
import com.dorraro.voice.RoomRtcManager;

import io.agora.chatroom.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import live.aha.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Music mixing in my room from a seat: a preset track from the list, and a music file of the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceLobbyTest.NoNativeLibraries.class)
public class VoiceRoomMusicTest extends AppTestBase {

    /**
     * The voice engine wrapper is a process singleton holding the Application of the test that made
     * it; each test here makes its own, as a new process would. The previews play on a media player
     * that knows every source.
     */
    @Before
    public void freshEngine() {
        ReflectionHelpers.setStaticField(RoomRtcManager.class, "instance", null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    private okhttp3.WebSocket guest;

    @After
    public void leaveRoom() {
        if (guest != null) {
            guest.close(1000, "");
        }
        new VoiceRoomTest().leaveRoom();
    }

    /**
     * With a guest in my room (alone there, the owner leaves the seat after a minute), my seat
     * taken and the voice channel joined: returns the music dialog opened from the room.
     */
    private View musicDialog(ChatRoomDynamicActivity room) throws Exception {
        guest = VoiceRoomTest.joinAsOther(app.room.UserInfoCache.currentUserId);
        assertTrue(waitUntil(() -> room.getRoomController().getMembersLiveData().getValue() != null
                && ((java.util.List<?>) room.getRoomController().getMembersLiveData().getValue()).size() > 1));
        VoiceRoomTest.seatMenu(room, 0, R.string.to_broadcast);
        assertTrue(waitUntil(() -> room.getRoomController().getRtcManager().joined));
        room.findViewById(R.id.cb_mixing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("music_preset")).requireView();
    }

    /** Whether the room mixes the named track: the mixing button is on and the engine reports it playing. */
    private static boolean mixing(ChatRoomDynamicActivity room, String name) {
        RoomRtcManager.AudioMixer mixer = room.getRoomController().getRtcManager().getMixer();
        String[] source = mixer.sourceLiveData.getValue();
        return mixer.isPlaying() && source != null && name.equals(source[0]) && room.findViewById(R.id.cb_mixing).isSelected();
    }

    @Test
    public void presetTrackIsPreviewedThenMixedIntoTheRoom() throws Exception {
        Glide.get(app()).getRegistry().replace(GlideUrl.class, InputStream.class, new com.velbetro.sayhi.GifViewTest.Routed());
        ChatRoomDynamicActivity room = VoiceRoomTest.enterMyRoom();
        View dialog = musicDialog(room);
        assertTrue(text(dialog), waitUntil(() -> shows(dialog, "Sunny Day")));
        VoiceRoomTest.row(find(dialog, "Sunny Day")).performClick();
        // The track comes down and its preview plays (the progress goes).
        View progress = dialog.findViewById(R.id.progress_rl);
        assertTrue(waitUntil(() -> progress.getVisibility() == View.GONE));
        dialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(waitUntil(() -> mixing(room, "Sunny Day")));
        // Now the mixing button opens the player of the track playing.
        room.findViewById(R.id.cb_mixing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View player = ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("editmixing")).requireView();
        assertTrue(text(player), waitUntil(() -> shows(player, "Sunny Day")));
    }

    /** The phone's media store, with one music file. */
    public static final class MediaStoreStandIn extends android.content.ContentProvider {
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {1L, "Sea Shanty.mp3", "The Crew", file.getPath(), 65000L});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void localMusicFileIsPickedAndMixedIntoTheRoom() throws Exception {
        MediaStoreStandIn.file = new File(app().getCacheDir(), "Sea Shanty.mp3");
        try (FileOutputStream out = new FileOutputStream(MediaStoreStandIn.file)) {
            out.write(new byte[64000]);
        }
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
        shadowOf((android.app.Application) app()).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        ChatRoomDynamicActivity room = VoiceRoomTest.enterMyRoom();
        musicDialog(room).findViewById(R.id.local_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment local = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("MusicLocalListDialog");
        View list = local.requireView();
        assertTrue(text(list), waitUntil(() -> shows(list, "Sea Shanty")));
        VoiceRoomTest.row(find(list, "Sea Shanty")).performClick();
        list.findViewById(R.id.ok_btn).performClick();
        assertTrue(waitUntil(() -> mixing(room, "Sea Shanty")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("music_preset") == null);
    }
}
