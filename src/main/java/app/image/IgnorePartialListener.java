/*
 * Makes ImageDecoder abort on incomplete or corrupt input: returning false tells it to throw the
 * DecodeException rather than return a partly decoded image.
 */
package app.image;

import android.graphics.ImageDecoder;

final class IgnorePartialListener implements ImageDecoder.OnPartialImageListener
{
    @Override
    public final boolean onPartialImage(ImageDecoder.DecodeException decodeException)
    {
        return false;
    }
}
