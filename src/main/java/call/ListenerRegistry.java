/*
 * Lets callers register a PauseResumeListener through registerListener.
 */
package call;

public interface ListenerRegistry {

	public void registerListener(PauseResumeListener listener);
}
