package common.customview;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * A background or picture held as the single layer of a LayerDrawable, so its padding (a chat
 * bubble's nine-patch insets) and state pass through, and the layer can be read back with
 * getDrawable(0). A null drawable becomes a transparent layer.
 */
public class MyBackgroundDrawable extends LayerDrawable {

    public MyBackgroundDrawable(Drawable drawable) {
        super(new Drawable[]{drawable != null ? drawable : new ColorDrawable(0)});
    }
}
