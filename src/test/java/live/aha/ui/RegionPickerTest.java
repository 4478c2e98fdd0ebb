package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import app.chat.UserPrefs;

import com.velbetro.sayhi.ChatDataHelper;

import java.util.Locale;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The region picker: my country named on the first row; a chosen region holds for matching. */
@RunWith(RobolectricTestRunner.class)
public class RegionPickerTest extends AppTestBase {

    @Test
    public void regionPickerNamesMyCountryAndSavesTheRegion() throws Exception {
        MainActivity main = signIn();
        // My country: what the server's login answers in "c" from where the phone is (the
        // replacement knows no location, so it answers "c" only once a login or update named one).
        ChatDataHelper.currentId = "BR";
        String country = ChatDataHelper.currentId;
        main.findViewById(R.id.bt_region).performClick();
        // The first row names my country, from the server's language list for my locale (or the
        // mobilecode asset while that list is missing).
        String named = new Locale("", country).getDisplayCountry(Locale.ENGLISH);
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "(" + named + ")")));

        Dialog picker = ShadowDialog.getLatestDialog();
        String southEurope = main.getString(R.string.region_Southern_Europe);
        ((View) find(picker.getWindow().getDecorView(), southEurope).getParent()).performClick();
        assertTrue(waitUntil(() -> !picker.isShowing()));
        assertEquals("region_Southern_Europe", UserPrefs.getRegion(main));
    }
}
