/*
 * Receives a status string through showStatus.
 */
package call;

public interface StatusSink {
	
	public void showStatus(String status);
}
