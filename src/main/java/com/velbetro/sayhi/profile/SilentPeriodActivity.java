/*
 * Edits quiet hours: a checkbox switches the period on or off, and two 24-hour pickers hold its
 * start and end. Values load from UserPrefs in onCreate. They are saved when the home button or
 * the back key is pressed, and each save sets RESULT_OK with an int extra for the caller.
 */
package com.velbetro.sayhi.profile;

import app.chat.UserPrefs;
import app.theme.ThemeManager;
import app.util.AnimHelper;
import app.util.AppUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.velbetro.sayhi.SwipeActionBarActivity;

import live.aha.ui.R;

public class SilentPeriodActivity extends SwipeActionBarActivity {

	private TimePicker startPicker;
	private TimePicker endPicker;
	private CheckBox enableCheckBox;

	private View timeLayout;

	/**
	 * Gives package code access to the private time layout.
	 */
	static View getTimeLayout(SilentPeriodActivity activity) {
		return activity.timeLayout;
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items appear.
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		saveSilentPeriod();
		AnimHelper.finishWithTransition(this, false);
		return true;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final View v = ThemeManager.inflateThemedView(this, R.layout.silent_period, true);
		timeLayout = v.findViewById(R.id.layout_time);
		enableCheckBox = v.findViewById(R.id.cb_enable_silent_period);
		enableCheckBox.setOnCheckedChangeListener(new SilentSwitchListener(this));



		startPicker= v.findViewById(R.id.picker_start);
		endPicker= v.findViewById(R.id.picker_end);
		startPicker.setIs24HourView(true);
		endPicker.setIs24HourView(true);



		// A null array means no saved period: the box is unchecked and the pickers start at hours
		// 22 and 8. Otherwise the four values are the start hour, start minute, end hour and end
		// minute, and the time layout is made visible.
		final int[] time=UserPrefs.loadQuietHours(this);
		if (time==null) {
			enableCheckBox.setChecked(false);
			startPicker.setCurrentHour(22);
			endPicker.setCurrentHour(8);

		} else {
			enableCheckBox.setChecked(true);
			timeLayout.setVisibility(View.VISIBLE);
			startPicker.setCurrentHour(time[0]);
			startPicker.setCurrentMinute(time[1]);
			endPicker.setCurrentHour(time[2]);
			endPicker.setCurrentMinute(time[3]);
		}
	}
	
	private void saveSilentPeriod() {

		if (enableCheckBox.isChecked()) {
			final int H1 = startPicker.getCurrentHour();
			final int M1 = startPicker.getCurrentMinute();
			final int H2 = endPicker.getCurrentHour();
			final int M2 = endPicker.getCurrentMinute();
			// Equal times, e.g. 22:00 to 22:00, show an error and return before anything is saved
			// or set as the result. The callers still go on to finish or pass the back key on.
			if (H1 ==H2 && M1== M2) {
				AppUtils.showLongToast(this, R.string.error_invalid);
				return;
			}
			// The int returned by saveQuietHours goes back to the caller unchanged.
			final int result=UserPrefs.saveQuietHours(this, H1, M1, H2, M2);
			Intent intent = new Intent();
			intent.putExtra("live.aha.dt", result);
			setResult(RESULT_OK,intent);
		} else {
			// Disabling stores all zeros and reports 0.
			UserPrefs.saveQuietHours(this, 0,0,0,0);
			Intent intent = new Intent();
			intent.putExtra("live.aha.dt", 0);
			setResult(RESULT_OK,intent);
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode,KeyEvent event) {
		// Saves first; the superclass then handles the key and normally finishes the screen, which
		// delivers the result set above.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			saveSilentPeriod();
		}
		return super.onKeyDown(keyCode,event);
	}

}
