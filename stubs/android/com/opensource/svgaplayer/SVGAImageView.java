// Stand-in for the SVGA player's view (com.opensource.svgaplayer, SVGAPlayer-Android; not served by Maven Central): an ImageView that keeps the names the app calls; it does not parse SVGA files, and startAnimation() starts the drawable shown when that drawable is animatable (such as an animated crown loaded by Glide).
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAnimation() {
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
