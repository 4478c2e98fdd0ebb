/*
 * Base activity for the settings screens. Its back press adds a slide transition whose direction
 * follows the layout direction. findViewById and onPostCreate are made final and only call the
 * superclass.
 */
package com.velbetro.sayhi;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import live.aha.ui.R;

public abstract class SwipeActionBarActivity extends AppCompatActivity {


    @Override
    public final <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }


    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Any exception from the back press or the transition is ignored.
        try {
            super.onBackPressed();
            // Right-to-left layouts slide in from the right and out to the left; other layouts use
            // the opposite direction.
            if (AppUtils.isRtl(this)) {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
