/*
 * Runnable that does one of two jobs, picked by its constructor through kind. The LikesActivity
 * constructor sets kind 0, which runs a RemzanRequest for code and name on the calling thread and
 * prints any exception it throws. The other constructor sets kind 1, which hands code, context,
 * name and the string payload to DeclineCallRequest.decline.
 */
package app.chat.action;

import app.network.call.DeclineCallRequest;
import call.UpdateCallback;
import com.melrabex.chatroulette.request.JsonRequest;
import live.aha.ui.LikesActivity;

import android.app.Activity;
import android.content.Context;

public final class ActivityTask implements Runnable{

	public final int kind; // Use kind for run
	public final Context context;
	public final String name;
	public final int code;
	public final Object payload; 					// Will be null if kind ==0
	public ActivityTask(final int i, final Context context,  String name, String s) {
		kind = 1;
		this.context = context;
		this.name = name;
		code = i;
		payload = s;
	}
	public ActivityTask(int i, LikesActivity likesactivity, String name) {
		kind = 0;
		this.context = likesactivity;
		code = i;
		this.name = name;
		payload=null;
	}
	@Override
	public void run() {
		switch(kind) {
			case 0:
				try {
					// This cast holds because only the kind-0 constructor, which takes a
					// LikesActivity, leads to this branch.
					final Activity activity = (Activity)context;
					final JsonRequest request = new RemzanRequest(code, activity, name);
					final int stat = request.getJSONResult();
					if((UpdateCallback)payload != null) {
						((UpdateCallback)payload).onUpdate(stat,null);
					}
				}catch(Exception ex) {ex.printStackTrace();}
			break;

			default:
				DeclineCallRequest.decline(code,context,name, (String)payload);
		}
	}
}
