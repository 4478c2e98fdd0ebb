/*
 * Configures an ImageDecoder once the image header is known, using options read when the listener
 * is constructed. It picks one of two decoder setup calls depending on the hardware check. It adds
 * a further call when RGB_565 is preferred and makes partial images fail. It scales the source by
 * the downsample strategy's factor and sets a target color space by API level.
 */
package app.image;

import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import androidx.core.view.k_2;

import common.imageoption.ColorSpaceOption;
import common.imageoption.DecodeFormat;
import common.imageoption.Option;
import common.imageoption.Options;

import downsample.DownsampleStrategy;
import downsample.Downsampler;
import downsample.HardwareConfigState;

public final class ResizingDecodeListener implements ImageDecoder.OnHeaderDecodedListener
{
    private final HardwareConfigState strategy;
    private final int requestedWidth;
    private final int requestedHeight;
    private final boolean allowHardwareDecoding;
    private final DecodeFormat preferredConfig;
    private final DownsampleStrategy sizeStrategy;
    private final ColorSpaceOption colorSpace;

    public ResizingDecodeListener(int width, int height, Options options)
    {
        strategy = HardwareConfigState.getInstance();
        requestedWidth = width;
        requestedHeight = height;
        preferredConfig = options.get(Downsampler.DECODE_FORMAT);
        sizeStrategy = options.get(DownsampleStrategy.OPTION);
        Option<Boolean> allow = Downsampler.ALLOW_HARDWARE_CONFIG;
        // An absent option counts as false.
        allowHardwareDecoding = options.get(allow) != null && options.get(allow).booleanValue();
        colorSpace = options.get(Downsampler.COLOR_SPACE);
    }

    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source)
    {
        int targetHeight;
        if(strategy.allowsHardware(requestedWidth, requestedHeight, allowHardwareDecoding, false)) {
            k_2.l(decoder);
        }
        else {
            k_2.u(decoder);
        }
        if(preferredConfig == DecodeFormat.PREFER_RGB_565) {
            androidx.emoji2.text.b_2.l(decoder);
        }
        decoder.setOnPartialImageListener(new IgnorePartialListener());
        Size size = info.getSize();
        // Integer.MIN_VALUE for a requested dimension means the source dimension is used instead.
        int targetWidth = requestedWidth == Integer.MIN_VALUE ? size.getWidth() : requestedWidth;
        targetHeight = requestedHeight == Integer.MIN_VALUE ? size.getHeight() : requestedHeight;
        // The strategy returns one factor applied to both sides, which keeps the aspect ratio.
        // With a 400×300 source and a factor of 0.5, the target is round(200.0)×round(150.0) =
        // 200×150.
        float scale = sizeStrategy.getScaleFactor(size.getWidth(), size.getHeight(), targetWidth, targetHeight);
        int scaledWidth = Math.round(scale * size.getWidth());
        int scaledHeight = Math.round(scale * size.getHeight());
        if(Log.isLoggable("ImageDecoder", 2)) {
            size.getWidth();
            size.getHeight();
        }
        decoder.setTargetSize(scaledWidth, scaledHeight);
        // With no color-space option, the decoder's default color space is kept.
        if(colorSpace == null) {
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Display P3 is chosen only when that option is set and the source's own color space
            // is wide-gamut; otherwise sRGB is used.
            decoder.setTargetColorSpace(ColorSpace.get(colorSpace == ColorSpaceOption.DISPLAY_P3 && info.getColorSpace() != null && info.getColorSpace().isWideGamut() ? ColorSpace.Named.DISPLAY_P3 : ColorSpace.Named.SRGB));
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API levels 26 to 27 always get sRGB, and earlier levels get no color-space call.
            decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
        }
    }
}
