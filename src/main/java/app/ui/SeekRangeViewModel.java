/*
 * Holds two LiveData ranges. The left range is [min, max, modifiable], with modifiable 1 or 0, and
 * the right range is [min, max]. updateRange also carries a new max into the left range.
 */
package app.ui;

public final class SeekRangeViewModel extends androidx.lifecycle.ViewModel {
	private final androidx.lifecycle.MutableLiveData<int[]> leftRange = new androidx.lifecycle.MutableLiveData<>();
	private final androidx.lifecycle.MutableLiveData<int[]> rightRange = new androidx.lifecycle.MutableLiveData<>();

	public final androidx.lifecycle.MutableLiveData<int[]> getLeftRange() {
		return this.leftRange;
	}

	public final androidx.lifecycle.MutableLiveData<int[]> getRightRange() {
		return this.rightRange;
	}

	public final void updateLeft(int min, int max, boolean disabled) {
		int canModify = disabled ? 0 : 1;
		leftRange.postValue(new int[]{min, max, canModify});
	}

	public final void updateRange(int min, int max) {
		// A call with (0, 0) is ignored. Example: with left at [10, 50, 1], updateRange(5, 80)
		// posts right [5, 80] and left [10, 80, 1]. postValue delivers later on the main thread,
		// so getValue may not yet show a pending post.
		if (min == 0 && max == 0) {
			return;
		}

		rightRange.postValue(new int[]{min, max});

		final androidx.lifecycle.MutableLiveData<int[]> left = this.leftRange;
		final int[] current = left.getValue();
		if (current == null) {
			return;
		}

		if (max != current[1]) {
			left.postValue(new int[]{current[0], max, current[2]});
		}
	}
}
