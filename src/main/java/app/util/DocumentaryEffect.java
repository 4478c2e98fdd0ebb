package app.util;

import android.app.Activity;

import live.aha.ui.R;

/**
 * Grey, slightly hard picture with darkened corners, like an old documentary film.
 */
public final class DocumentaryEffect extends EffectBase {
    public DocumentaryEffect(float intensity) {
        super(intensity);
    }

    @Override
    public final String fragmentSource(TextureType textureType, int width, int height, float value) {
        // The distance from the centre is measured with the longer side as 1, so the dark edge is
        // round on any view. For 720x1280, scale is (0.5625, 1). The value is not used.
        final float scaleX = width > height ? 1f : (float) width / height;
        final float scaleY = width > height ? (float) height / width : 1f;
        return format(textureType, "varying vec2 interp_tc;\n" +
                "%s" +
                "void main() {\n" +
                "%s" +
                "  float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "  float grey = clamp((lum - 0.5) * 1.2 + 0.5, 0.0, 1.0);\n" +
                "  float dist = length((interp_tc - vec2(0.5, 0.5)) * vec2(%f, %f));\n" +
                "  float lumen = 1.0 - 0.6 * smoothstep(0.3, 0.7, dist);\n" +
                "  gl_FragColor = vec4(vec3(grey * lumen), color.a);\n" +
                "}\n", scaleX, scaleY);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_documentary);
    }
}
