package media;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A drawable that plays (an animated picture such as a GIF): the image loader hands one to its
 * LoadListener, which sizes it, puts it in a view and starts it.
 */
public abstract class AnimatedDrawable extends Drawable implements Animatable {
}
