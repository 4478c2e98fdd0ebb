/*
 * Contract for hanging up, switching camera and reaching a call's panel, id and view.
 */
package call;

public interface CallHost {

	void hangUp();

	void onCallHangUp();

	void switchCamera();

	void setCallListener(CallView.CallViewListener listener);

	ChatPanel getPanel();

	String getCallId();

	CallView getCallView();
}
