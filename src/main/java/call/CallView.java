/*
 * Base for a call's video view. Subclasses implement binding, mic toggling, camera switching,
 * filter display and layout choice, while this class keeps the paused, muted and visible flags and
 * a container view. Hang-up only calls reset unless a subclass overrides onCallHangUp.
 */
package call;

import android.view.View;
import android.view.ViewGroup;

import app.effect.EffectOption;

import org.appspot.apprtc.AppRTCAudioManager;

public abstract class CallView {

	protected boolean paused = false;
	
	public boolean muted = false;
	
	public boolean visible = true;

	/**
	 * Assigned only through setContainer, so it stays null until that call.
	 */
	protected View containerView;

	public final void markStarted() {
		paused = true;
	}

	public abstract void attachView(View v);
	
	public abstract void setListener(CallViewListener callViewListener);
	
	public final void setContainer(ViewGroup v) {
		containerView = v;
	}
	
	public abstract void reset();
	
	public abstract void bind(final boolean chatMode, final EffectOption effCpt);
	
	public abstract boolean onToggleMic();
	
	
	/** Get the current audio device **/
	public abstract AppRTCAudioManager.AudioDevice getAudioDevice();
	
	public abstract void setFilterShown(boolean shown);
	
	public abstract void onCameraSwitch();

	/** Resets the view when the call is hung up **/
	public void onCallHangUp() {
		reset();
	}
	
	public abstract int layoutFor(boolean portrait);

	public interface CallViewListener {
	}
}
