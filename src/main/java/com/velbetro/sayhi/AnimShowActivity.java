/*
 * Plays a plugin animation named by the launching intent's EXTRA_TEMPLATE and closes when there is
 * nothing to play or playback reports an error. onCreate sets the layout and creates the
 * AnimationHelper, then queues a message so the handler starts playback 300 ms later.
 */
package com.velbetro.sayhi;

import app.util.AnimationHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import call.UpdateCallback;

import live.aha.ui.R;

public class AnimShowActivity extends Activity {
	
	
	private AnimationHelper animator;
	/**
	 * Created during construction with no Looper argument, so its messages run on the main thread
	 * where the activity is built.
	 */
	private final Handler playHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			final AnimShowActivity act = AnimShowActivity.this;
			final Intent intent = act.getIntent();
			try {	
				String template = intent.getStringExtra(Intent.EXTRA_TEMPLATE);
				if (template == null || template.length() <1 ) {
					act.finish();
					return;
				}

				int sep = template.indexOf('_');
				// A template with no underscore returns without finishing, leaving the activity
				// open.
				if (sep<=-1) {
					return;
				}
				
				// Splits at the first underscore: "abc_wave_2" gives plugin "com.renlevik.plugin.abc"
				// and animation "wave_2".
				final String pluginName = "com.renlevik.plugin." +template.substring(0, sep);
				act.findViewById(R.id.iv_anim_show).setVisibility(View.VISIBLE);
				
				final AnimationHelper animator = getAnimator(act);
				final String animName = template.substring(sep + 1);
				final View animView = act.findViewById(R.id.iv_anim_show);
				final UpdateCallback callback = new UpdateCallback() {
					
					@Override
					public void onUpdate(int errCode, Object data) {
						// Any non-zero error code from playback finishes the activity.
						if(errCode!=0) {
							act.finish();
						}	
					}
				};
				// the plugin animation is loaded and played off the UI thread
				new Thread(() -> AnimationHelper.playAnimation(animator, pluginName, animName, callback,
						act, animView, true)).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}};
	
	/**
	 * Gives the handler the animator created in onCreate.
	 */
	static AnimationHelper getAnimator(AnimShowActivity act) {
		return act.animator;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zlayout_anim_show);	
		
		animator  = new AnimationHelper(this);  
		
		playHandler.sendEmptyMessageDelayed(0, 300);
	}
	

}
