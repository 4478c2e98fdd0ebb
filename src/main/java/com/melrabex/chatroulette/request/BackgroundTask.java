/*
 * Runnable whose job is fixed by which constructor built it: mode 0 sends an invite for the
 * argument, mode 1 submits the argument through ReportRequest and saves it as the registration id
 * only when that returns 0.
 */
package com.melrabex.chatroulette.request;

import app.util.RegistrationStore;

import android.content.Context;

import com.velbetro.sayhi.SessionManager;

import java.util.concurrent.ExecutorService;

public final class BackgroundTask implements Runnable {
	
	public final int mode;
	public final Context context;
	public final String argument;
	public BackgroundTask(Context context, String argument) {
		this.mode = 0;
		this.context = context;
		this.argument = argument;
	}
	public BackgroundTask(String argument, Context context) {
		this.mode = 1;
		this.argument = argument;
		this.context = context;
	}
	@Override
	public final void run() {
		// Any mode other than 0 takes the default branch.
		switch (mode) {
		case 0:
			InviteRequest.sendInvite(context, argument);
			break;
		default:
			final ExecutorService exe = SessionManager.executor;
			
			if(new ReportRequest(argument).getJSONResult()==0){
				RegistrationStore.saveRegistrationId(context, argument);
			}
			break;
		
		}
		
	}

}
