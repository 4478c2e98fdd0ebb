/*
 * Shows the user's crystal balance and is the entry to cash-out. onCreate fills the two counters
 * from ServerTimeSync.loadServerTimes when it returns counts right away. It also hands over a
 * CrystalUpdateListener, and updateCrystals can write counts into the same views. The cash-out
 * button opens CrystalRuleActivity with request 5. Only a RESULT_OK answer to request 5 opens
 * CrystalCashoutActivity with request 6, whose result is then dropped.
 */
package com.velbetro.sayhi.chatroom;

import app.util.AnimHelper;
import app.theme.ThemeManager;
import app.chat.CdnConfig;
import chatroom.join.CrystalUpdateListener;
import chatroom.join.ServerTimeSync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.SwipeActionBarActivity;

import live.aha.ui.R;

public class CrystalActivity extends SwipeActionBarActivity implements View.OnClickListener {

    public static final int DEFAULT_VALUE;

    private TextView crystalsTotalText;

    private TextView crystalsLeftText;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Appends the name straight onto the CDN host with no separator or extension. For example,
     * "crystal_big" becomes cloudfrontHostF + "crystal_big".
     */
    public static void loadImage(Activity activity, String img, ImageView iv) {
        String url = CdnConfig.cloudfrontHostF + img;
        Glide.with(activity).load(url).into(iv);
    }

    /**
     * Expects a long[] holding the remaining count at index 0 and the total at index 1. A result
     * of another type, or an array shorter than two, throws inside the try and is swallowed, so
     * both texts stay as they were.
     */
    public static void updateCrystals(CrystalActivity crystes, Object result) {
        try {
            long[] counts = (long[]) result;
            crystes.crystalsLeftText.setText(counts[0]+"");
            crystes.crystalsTotalText.setText(counts[1]+"");
        } catch (Exception ignored) {
        }
    }


    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 6 is left out of the else branch, so its result goes neither to super nor
        // anywhere else.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                Intent intent2 = new Intent(this, CrystalCashoutActivity.class);
                startActivityForResult(intent2, 6);
            }
        } else if (requestCode != 6) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public final void onClick(final View view) {
        int id = view.getId();
        int bt = R.id.bt_cash_out;
        // Only the cash-out button is handled; clicks on any other view are ignored.
        if (id != bt)
            return;

        Intent intent_ans = new Intent(this, CrystalRuleActivity.class);
        startActivityForResult(intent_ans, 5);
        AnimHelper.applyBackTransition(this);
    }


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.inflateThemedView(this, R.layout.activity_crystal, true);
        View view = findViewById(R.id.bt_cash_out);
        view.setOnClickListener(this);
        getSupportActionBar().setTitle(R.string.crystals);
        loadImage(this, "crystal_big", (ImageView)findViewById(R.id.iv_crystal));
        loadImage(this, "cash_big", (ImageView)findViewById(R.id.iv_cash));

        crystalsTotalText = ((TextView) findViewById(R.id.tv_crystals_total));
        crystalsLeftText = ((TextView) findViewById(R.id.tv_crystals_left));

        // A null return means no counts are ready yet, so the texts keep their layout values until
        // an update writes them.
        long[] arr_l = ServerTimeSync.getInstance().loadServerTimes(this, new CrystalUpdateListener(this));
        if (arr_l != null) {
            crystalsLeftText.setText(arr_l[0]+"");
            crystalsTotalText.setText(arr_l[1]+"");
        }
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        boolean b = true;
        if (i == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
        } else {
            b = super.onOptionsItemSelected(item);
        }

        return b;
    }
}
