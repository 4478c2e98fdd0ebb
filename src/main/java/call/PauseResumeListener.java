/*
 * Callback pair for activity pause and resume events.
 */
package call;

public interface PauseResumeListener {
	
	public void onActivityPause();
	public void onActivityResume();
}
