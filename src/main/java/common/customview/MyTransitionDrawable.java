/*
 * Subclass of TransitionDrawable that only forwards its layers to the superclass constructor.
 */
package common.customview;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class MyTransitionDrawable extends TransitionDrawable {
	public MyTransitionDrawable(Drawable[] drawables) {
		super(drawables);
	}
}
