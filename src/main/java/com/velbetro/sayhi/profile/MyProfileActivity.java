/*
 * Runs the signed-in user's own profile screen. A ProfileHeaderController built in onCreate
 * manages the header and avatar. onActivityResult routes the results of launched screens by
 * request code: settings, hobbies, name, and picking and cropping the avatar. onResume fills the
 * counters. A broadcast receiver registered in onStart and removed in onStop turns server
 * broadcasts into toasts or an avatar reload, and the resumed flag stops error toasts while the
 * screen is paused.
 */
package com.velbetro.sayhi.profile;

import app.chat.ChatPrefs;
import app.banner.ChatItemBinder;
import call.UpdateCallback;
import app.effect.UserProfile2;
import app.theme.ThemeManager;
import app.util.AnimHelper;
import app.util.AppUtils;
import app.util.PermissionHelper;
import profileui.ClearStateTask;
import profileui.ProfileHeaderController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SettingsNewActivity;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.crop.CropImageActivity;

import common.customview.NewMsgDrawable;

import java.io.File;
import java.util.concurrent.ExecutorService;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;
import live.aha.ui.VideoRecorderInfoActivity;
import live.aha.ui.VideoViewActivity;

public class MyProfileActivity extends SwipeActionBarActivity {
	
	/**
	 * Built in onCreate; onActivityResult and the receiver reload or replace the avatar through
	 * it.
	 */
	private ProfileHeaderController profileHelper;

	/**
	 * Cleared in onPause and set in onResume. It starts true, so broadcasts that arrive between
	 * onStart and the first onResume are still shown.
	 */
	boolean resumed = true;

	private PermissionHelper permissionHelper=null;


	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Settings result (opened with 999 from the menu). Results 1 and 168 are passed up to
			// this screen's own caller and close it; RESULT_OK reloads the avatar.
			if (requestCode == 999) {
				if (resultCode == 1) {
					setResult(1);
					finish();
				} else if (resultCode == RESULT_OK) {
					if (profileHelper != null) {
						profileHelper.loadAvatar();
					}

				} else if (resultCode == 168) {
					setResult(168);
					finish();
				}
			} else if (requestCode == 995) {
				if (resultCode == RESULT_OK) {

					// Rebuilds the hobby tags from SessionManager.hobbies after parsing them.
					ChatItemBinder.bindHobbyTags(this, UserProfile2.parseHobbies(this,SessionManager.hobbies));
				}
			} else if (requestCode == 1242) {

				// On success the username button shows SessionManager.systemMessage.
				if (resultCode == RESULT_OK) {
					((Button) findViewById(R.id.tv_my_username)).setText(SessionManager.systemMessage);

				}



			} else if (requestCode == 1519 || requestCode == 996) {
				// nothing to do

			} else if (requestCode == 991) {

				// Requests 991 and 992 both hand the returned picture to
				// ChatDataHelper.processAvatarImage, and only on RESULT_OK.
				if (resultCode != RESULT_OK) {
					return;
				}
				ChatDataHelper.processAvatarImage(this, data);


			} else if (requestCode == 992) {
				if (resultCode == RESULT_OK) {
					ChatDataHelper.processAvatarImage(this, data);
				}

			} else if (requestCode == 993){ //CROP done
				if (resultCode == RESULT_OK) {
					// The file name joins the user id and current millis, e.g. user 42 at 12345
					// gives moca-icon_42_12345, so each crop gets its own name.
					File[] files = AppUtils.processAvatarImage(MyProfileActivity.this, data, "moca-icon_"+SessionManager.userId+"_"+System.currentTimeMillis());
					if (files != null) {
						// Uploads the first two returned files. Only status 0 posts ClearStateTask
						// through runOnUiThread; other statuses are ignored.
						FriendManager.uploadFiles(MyProfileActivity.this, files[0], files[1], false,
								new UpdateCallback() {
							@Override
							public final void onUpdate(int status, Object obj) {
								if (status == 0) {
									runOnUiThread(new ClearStateTask());
								}
							}
						});
					}
					if (files == null) {
						return;
					}
					// The header shows the new avatar from the local file bytes right away,
					// without waiting for the upload. A read failure is only logged.
					final File f = files[0];
					try {


						if (profileHelper!= null) {
							profileHelper.setAvatarBytes(getResources(), AppUtils.readFileBytes(f));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}



				} else if (resultCode == 19522) {
					// picture still has to be cropped
					Intent cropIntent = new Intent(this, CropImageActivity.class);
					// The returned extras go to the crop screen, and its result comes back here as
					// 993.
					cropIntent.putExtras(data);
					startActivityForResult(cropIntent, 993);
				} else if (ChatDataHelper.avatarBitmap != null) {
					try {
						ChatDataHelper.avatarBitmap.recycle();
						ChatDataHelper.avatarBitmap = null;
					}catch (Exception e){

					}
				}
			} else {

				// Request codes not matched above go to the superclass.
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (NoClassDefFoundError e) {

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		AppUtils.setTransparentStatusBar(this);
		permissionHelper = new PermissionHelper(this);

		View rootView = ThemeManager.inflateThemedView(this, R.layout.my_profile,true);
		// The controller takes the permission helper, so the helper has to be created first.
		profileHelper= new ProfileHeaderController(this, rootView, permissionHelper);

	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_profile, menu);
		// Both items are hidden on every menu creation, so their branches below run only if
		// something else makes them visible.
		menu.findItem(R.id.menu_record).setVisible(false);
		menu.findItem(R.id.menu_play).setVisible(false);

		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			AnimHelper.finishWithTransition(this, false);
			return true;
		}

		if (id == R.id.menu_settings) {
			startActivityForResult(new Intent(this, SettingsNewActivity.class), 999);
			AnimHelper.applyBackTransition(this);
			return true;
		}
		if (id== R.id.menu_record) {
			final Intent intent = new Intent(this, VideoRecorderInfoActivity.class);
			intent.putExtra("camera",true);
			startActivity(intent);

			return true;
		}

		if (id==R.id.menu_play) {
			String title = SessionManager.videoDescription;
		
			final Intent intent = new Intent(this, VideoViewActivity.class);
			intent.putExtra("v", title);
			startActivity(intent);
			
			
			
			
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected final void onPause() {
		resumed = false;
		super.onPause();
	}




	@Override
	public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// The helper handles permission results first. The superclass gets them only when there is
		// no helper or the helper returns false.
		if (permissionHelper == null || !permissionHelper.onRequestPermissionsResult(requestCode, permissions,
				grantResults, false)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected final void onResume() {
		resumed = true;
		super.onResume();
		ExecutorService exec = SessionManager.executor;
		// When logged out the refresh is skipped, and the four counters keep whatever they showed
		// before.
		if (!TrackingInstant.isLoggedIn()) {
			return;
		}
		


			TextView tv_points = findViewById(R.id.tv_points);
			TextView tv_crystals = findViewById(R.id.tv_crystals);
			TextView tv_likes = findViewById(R.id.tv_likes);
			TextView tv_gifts = findViewById(R.id.tv_gifts);
			// Each counter is read fresh from a static value on every resume and shown as decimal
			// text.
			tv_points.setText(String.valueOf(ChatDataHelper.badgeCount));
			tv_crystals.setText(String.valueOf(SessionManager.getLatestCount()));
			tv_likes.setText(String.valueOf(SessionManager.zoneCount));
			tv_gifts.setText(String.valueOf(SessionManager.ngrLevel));


	}
	
	
	
	
	
	
	

	/**
	 * Built in an instance initializer, so it exists before onStart registers the receiver with
	 * it. It lists exactly the three actions handled below.
	 */
	private final IntentFilter intentFilter;
	{
		intentFilter = new IntentFilter();
		intentFilter.addAction("live.aha.emsg");
		intentFilter.addAction("aha.avtard");
		intentFilter.addAction("aha.asdnm");
	}

	/**
	 * Any exception, including a null action, is caught and logged, so a malformed broadcast does
	 * not crash the screen.
	 */
	private final BroadcastReceiver resultReceiver =new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, final Intent data) {
			try {
				final String action = data.getAction();
				if (action.equals("live.aha.emsg")) {

					if (!resumed) {
						return;
					}

					// The int code defaults to -1 when absent. In that case the string extra is
					// shown if present, or else the literal text error.
					final int mtype = data.getIntExtra("live.aha.dt", -1);
					if (mtype == -1) {
						final String msg = data.getStringExtra("live.aha.dt2");
						if (msg != null) {
							AppUtils.showLongToast(MyProfileActivity.this, msg);
						} else {
							AppUtils.showLongToast(MyProfileActivity.this, "error");
						}
						return;
					}
					if (mtype == 192) {
						AppUtils.showLongToast(MyProfileActivity.this, R.string.error_action_too_fast);
						return;
					}

					// Code 103 is silent and 128 asks to try later. 404 shows an update prompt,
					// opens the market and finishes. Any other code shows the string extra, or for
					// example code:77.
					switch (mtype) {

					case 103:
						return;
					case 128:
						AppUtils.showLongToast(MyProfileActivity.this, R.string.error_try_later);
						return;
					case 404:
						AppUtils.showLongToast(MyProfileActivity.this, R.string.please_update_to_latest_version);

						ChatDataHelper.openMarket(MyProfileActivity.this);
						finish();
						return;
					default:
						final String msg = data.getStringExtra("live.aha.dt2");
						if (msg != null) {
							AppUtils.showLongToast(MyProfileActivity.this, msg);
						} else {
							AppUtils.showLongToast(MyProfileActivity.this, "code:" + mtype);
						}

						return;

					}

				} 
				
				else if (action.equals("aha.avtard")) {

					// The cached avatar is cleared before the reload, so the reload does not start
					// from the old cache.
					ChatPrefs.clearCachedAvatar();

					if (profileHelper != null) {
						profileHelper.loadAvatar();
					}
				} else if (action.equals("aha.asdnm")) {

					// This action carries its text in the same key that the first action uses for
					// its int code.
					final String msg=data.getStringExtra("live.aha.dt");

					AppUtils.showLongToast(MyProfileActivity.this, msg);

				}


			} catch (final Exception ignored) {
				ignored.printStackTrace();
			}
		}
	};



	@Override
	protected final void onStart() {
		super.onStart();
		// Registered as not exported, so only this app's broadcasts are delivered. onStop removes
		// it, keeping registration paired with the start and stop calls.
		ContextCompat.registerReceiver(this, resultReceiver, intentFilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);

		// The unread-likes badge shows whenever the private rxs preferences contain the key lZu,
		// whatever its value.
		final boolean likes = getSharedPreferences("rxs",
				Context.MODE_PRIVATE).contains("lZu");

		final ImageView tv = findViewById(R.id.iv_unread_likes);
		tv.bringToFront();
		if (likes) {
			tv.setImageDrawable(NewMsgDrawable.obtain(this, -1));
		} else {
			tv.setImageDrawable(null);
		}
	}

	@Override
	protected final void onStop() {
		super.onStop();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this relies on onStart having run.
		unregisterReceiver(resultReceiver);

	}

		
	


}
