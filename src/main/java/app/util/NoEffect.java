/*
 * A pass-through effect. Its shader writes the sampled colour unchanged, the intensity is fixed at
 * 0, and the label comes from a string resource.
 */
package app.util;

import android.app.Activity;

import live.aha.ui.R;

public final class NoEffect extends EffectBase {
    public NoEffect() {
        super(0f);
    }


    @Override
    public final String buildShader(TextureType textureType, int width, int height, float value) {
        // Unlike GammaEffect, this builds its template through wrap, since it has no value to
        // insert.
        return wrap(textureType, "varying vec2 interp_tc;\n" +
                "%s" +
                "void main() {\n" +
                "%s" +
                "  gl_FragColor = color;\n" +
                "}\n");
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_no_effect);
    }
}
