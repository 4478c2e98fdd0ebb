package call;

import android.database.Cursor;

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

	/**
	 * Carries the selected positions over to a new cursor by column 0 (the row id), so they keep
	 * pointing at the rows that were picked. Ids missing from the new cursor drop out.
	 */
	static void remapSelection(Cursor oldCursor, Cursor newCursor) {
		final HashSet<Long> ids = new HashSet<>();
		if (oldCursor != null && !oldCursor.isClosed()) {
			for (Integer i : selectedIds) {
				if (oldCursor.moveToPosition(i)) ids.add(oldCursor.getLong(0));
			}
		}
		selectedIds.clear();
		if (newCursor == null || newCursor.isClosed()) return;
		for (int p = 0; newCursor.moveToPosition(p); p++) {
			if (ids.contains(newCursor.getLong(0))) selectedIds.add(p);
		}
	}
}
