/*
 * Shows a dimmed dialog that requests the daily bonus and reports the outcome. onCreate queues a
 * BackgroundTask with a DispatchUpdateListener on SessionManager.executor only when the network is
 * connected and TrackingInstant reports a login; otherwise the dialog keeps its initial content
 * and no OK button. showBonusMessage writes a result code and value into the title and reveals the
 * OK button, which closes the screen.
 */
package live.aha.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import app.listeners.DispatchUpdateListener;
import app.util.AppUtils;

import com.velbetro.sayhi.SessionManager;

import java.util.concurrent.ExecutorService;

public class DailyBonusActivity extends Activity implements View.OnClickListener {

    public static final int RESULT_NONE = 0;

    private Button okButton;

    public static void showBonusMessage(DailyBonusActivity activity, int errorCode, Object result) {

        try {
            TextView title = (TextView) activity.findViewById(R.id.tv_title);
            switch (errorCode) {
                // Code 0 shows the bonus amount taken from result. Any code other than 0 or 195
                // leaves the title unchanged, but the OK button is still revealed below.
                case 0:
                    title.setText(activity.getString(R.string.bonus_message, String.valueOf(result)));
                    break;
                // With result 150, integer division gives 150 / 60 = 2 and the text shows 3; an
                // exact 120 also shows 3, so any remainder is rounded up.
                case 195:
                    // result holds the remaining wait time in seconds, shown in minutes
                    title.setText(activity.getString(R.string.bonus_try_later_or_gamble,String.valueOf((int) (1L+((Long)result)/60))));
                    break;
            }

            activity.okButton.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_in));
            activity.okButton.setVisibility(View.VISIBLE);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onClick(final View v) {
        if (v.getId() == R.id.bt_ok) {
            finish();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dims whatever is behind this window to 0.65.
        AppUtils.setWindowDim(this, .65f);
        setContentView(R.layout.activity_daily_bonus);


        okButton = (Button) findViewById(R.id.bt_ok);
        okButton.setOnClickListener(this);
        DispatchUpdateListener listener = new DispatchUpdateListener(this, 0);
        if(AppUtils.isNetworkConnected(this)){
            ExecutorService executor = SessionManager.executor;
            if (TrackingInstant.isLoggedIn()) {
                SessionManager.executor.execute(new BackgroundTask(1,this,listener));
            }
        }



    }
}
