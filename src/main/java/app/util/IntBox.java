/*
 * An immutable holder for a single int.
 */
package app.util;

public final class IntBox {
	public final int value;
	public IntBox(int value) {
		this.value=value;
	}
}
