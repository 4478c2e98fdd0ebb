/*
 * Runs one action chosen by an integer kind, casting target to the type that action needs: 0 hides
 * a view, 1 shows the points dialog, 2 refreshes status, 3 refreshes history, and any other value
 * logs out. A target of the wrong type causes a ClassCastException.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.CancellationSignal;
import android.view.View;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;

import app.chat.UserPrefs;
import com.facebook.login.LoginManager;
import ui.ShowMessageTask;
import app.util.RegistrationStore;

import live.aha.ui.TrackingInstant;

public final class TaskRunnable implements Runnable {

	public final int kind;
	public final Object target;
	
	public TaskRunnable(Object target, int kind){
		this.kind = kind;
		this.target =  target;
	}
	
	@Override
	public final void run() {
		switch (kind) {
		case 0:
			((View)target).setVisibility(View.GONE);
			break;
		case 1:
			ChatActivity.showPointsDialogSafe((ChatActivity)target);
			break;
		case 2: {
			Context context = (Context)target;
			try {
				// retry once after a pause if the first attempt failed
				if (UserPrefs.refreshStatus(context) == -1) {
					// Sleeping blocks whichever thread runs this task for 8 seconds; the retry's
					// result is ignored, and exceptions, including interruption, are only printed.
					Thread.sleep(8000L);
				}
				UserPrefs.refreshStatus(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case 3:
			HistoryActivity.refreshHistory((HistoryActivity)target);
			break;
		default: {
			Activity activity = (Activity) target;
			// A user who is not logged in only gets ShowMessageTask(1) on the UI thread.
			if (TrackingInstant.isLoggedIn()) {
				NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancelAll();
				nm.cancelAll();
				SessionManager.getInstance(activity).logout();
				// The login type is read before UserPrefs.logout, which would otherwise wipe it.
				int loginType = UserPrefs.getLastAgeRange(activity);
				UserPrefs.logout(activity);
				// The registration id, account and both user caches are cleared so no state from
				// the old session remains.
				RegistrationStore.saveRegistrationId(activity, "");
				ChatDataHelper.setAccount(activity, null);
				SessionManager.cache.clear();
				TrackingInstant.userCache.clear();
				// Login types 2 and 8 both sign out of the Facebook LoginManager, each in its own
				// try so a failure does not stop the rest of the logout.
				if (loginType == 2) {
					try {
						LoginManager.Companion.getInstance().logOut();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (loginType == 8) {
					try {
						LoginManager.Companion.getInstance().logOut();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					// Credential state is cleared asynchronously on SessionManager.executor, and
					// the outcome goes to CredentialClearCallback.
					CredentialManager.create(activity).clearCredentialStateAsync(new ClearCredentialStateRequest(),
							new CancellationSignal(), SessionManager.executor,
							new CredentialClearCallback());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// runOnUiThread makes DelayedAction run on the main thread whichever thread
				// executed this task.
				activity.runOnUiThread(new DelayedAction(activity, 1));
			} else {
				activity.runOnUiThread(new ShowMessageTask(1));
			}
			break;
		}
		}
	}

}
