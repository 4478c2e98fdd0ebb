package com.velbetro.sayhi;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.CancellationSignal;
import android.view.View;

import cache.UserCache;
import app.chat.UserPrefs;
import com.melrabex.chatroulette.request.RequestCache;
import com.facebook.login.LoginManager;
import concurrent.PriorityExecutor;
import credentials.ClearCredentialRequest;
import credentials.CredentialClient;
import ui.ShowMessageTask;
import app.util.RegistrationStore;

/**
 * Runs the action chosen by kind on target. The target must be the type that kind casts it to
 * (View, ChatActivity, Context, HistoryActivity or Activity), or run throws ClassCastException.
 */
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
					// This blocks the calling thread for 8 seconds, so kind 2 must not run on the
					// UI thread.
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
		// Every kind above 3 signs the user out, and only while a session exists. Without one,
		// only a message is shown.
		default: {
			Activity activity = (Activity) target;
			if (SessionManager.getSession() != null) {
				NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancelAll();
				nm.cancelAll();
				SessionManager.clearSession();
				// The login type is read before UserPrefs.clear, which would otherwise wipe it.
				int loginType = UserPrefs.getLoginType(activity);
				UserPrefs.clear(activity);
				RegistrationStore.saveRegistrationId(activity, "");
				ChatDataHelper.setAccount(activity, null);
				RequestCache.entries.clear();
				UserCache.clear();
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
				// Failures here are only logged, so sign-out still reaches the UI step below.
				try {
					new CredentialClient(activity).clearCredentialState(new ClearCredentialRequest(),
							new CancellationSignal(), new PriorityExecutor(3),
							new CredentialClearCallback());
				} catch (Exception e) {
					e.printStackTrace();
				}
				activity.runOnUiThread(new ActivityRunnable(activity, 1));
			} else {
				activity.runOnUiThread(new ShowMessageTask(1));
			}
			break;
		}
		}
	}

}
