/*
 * Holds the arguments of a call request and passes them unchanged to CallRequest.requestCall when
 * run. The constructor fixes skip to false and req to true, so only c, ua and fe vary.
 */
package app.chat.action;

import android.app.Activity;

import app.listeners.ProfileResponseHandler;

import call.UpdateCallback;

public final class DelayedRequestRunnable implements Runnable {
	public final Activity act;
	public final int c;
	public final String ua;
	public final boolean fe, skip;
	public final UpdateCallback sh;
	public final boolean req;

	public DelayedRequestRunnable(final Activity act, final int c, final String ua
			, final boolean fe,  final ProfileResponseHandler sh
			) {
		this.act = act;
		this.c = c;
		this.ua = ua;
		this.fe = fe;
		skip = false;
		this.req = true;
		this.sh = sh;
	}

	public final void run() {
		CallRequest.requestCall(act, c, ua, fe, skip, req, sh);
	}

}
