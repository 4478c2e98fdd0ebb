package call;

import java.util.HashSet;

public interface CallControls {
	
	/**
	 * An interface field is implicitly static, so this one mutable set is shared by every
	 * implementation.
	 */
	public final HashSet<Integer> selectedIds = new HashSet<Integer>();
	
	void onStart();

    void onEnd();
    
    void onReset();
    
    void onSizeChanged(int w, int h);

	int getState();
}
