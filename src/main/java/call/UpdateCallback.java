/*
 * Single-method callback taking an integer code and a result object; MessageSendCallback reads
 * code 0 as a translation result.
 */
package call;

public interface UpdateCallback {
	
	public void onUpdate(int order, Object result);
}
