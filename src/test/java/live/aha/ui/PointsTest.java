/*
 * Signs in and opens the daily-bonus screen twice in a row. The first opening must show the
 * message credited with 10. The second must show the try-later text, because the bonus is granted
 * once a day.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Points: the daily bonus. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest extends AppTestBase {

    @Test
    public void dailyBonusCreditsOnceADay() throws Exception {
        signIn();
        DailyBonusActivity first = Robolectric.buildActivity(DailyBonusActivity.class).setup().get();
        TextView title = first.findViewById(R.id.tv_title);
        String credited = first.getString(R.string.bonus_message, "10");
        assertTrue(waitUntil(() -> credited.equals(title.getText().toString())));

        DailyBonusActivity second = Robolectric.buildActivity(DailyBonusActivity.class).setup().get();
        TextView title2 = second.findViewById(R.id.tv_title);
        String later = second.getString(R.string.bonus_try_later_or_gamble, "");
        // Only the text before the first double space of the try-later string is compared, so
        // whatever is filled in after it doesn't matter. If the string had no double space,
        // indexOf would return -1 and substring would throw.
        assertTrue(waitUntil(() -> title2.getText().toString().startsWith(later.substring(0, later.indexOf("  ")))));
    }
}
