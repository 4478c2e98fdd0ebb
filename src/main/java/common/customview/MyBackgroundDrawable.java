package common.customview;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

/**
 * A background or picture held as the single layer of a LayerDrawable, so its padding (a chat
 * bubble's nine-patch insets) and state pass through, and the layer can be read back with
 * getDrawable(0). A null drawable becomes a transparent layer.
 */
public class MyBackgroundDrawable extends LayerDrawable {

    public MyBackgroundDrawable(Drawable drawable) {
        super(new Drawable[]{drawable != null ? drawable : new ColorDrawable(0)});
    }

    /** The picture with a light ripple drawn over it when the cell is touched. */
    public static Drawable obtainRipple(Drawable drawable) {
        return new RippleDrawable(ColorStateList.valueOf(0x33FFFFFF), new MyBackgroundDrawable(drawable), null);
    }
}
