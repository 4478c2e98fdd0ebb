/*
 * SVGA player view whose constructors chain to the three-argument one and which starts playback
 * every time it is attached to a window.
 */
package common.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.opensource.svgaplayer.SVGAImageView;

import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;

/**
 * SVGA加载
 */
public class CustomSVGAView2 extends SVGAImageView {
    public CustomSVGAView2(Context context) throws MalformedURLException, NoSuchAlgorithmException {
        this(context, null);
    }

    public CustomSVGAView2(Context context, AttributeSet attrs) throws MalformedURLException, NoSuchAlgorithmException {
        this(context, attrs, 0);
    }

    public CustomSVGAView2(Context context, AttributeSet attrs, int defStyleAttr) throws MalformedURLException, NoSuchAlgorithmException {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Playback starts on each attach, so a view that is removed and added again restarts its
     * animation.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }


}
