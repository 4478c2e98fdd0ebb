/*
 * Base activity that declares only the gift display hook.
 */
package live.aha.ui;

import app.effect.ImageCache;

import androidx.appcompat.app.AppCompatActivity;

public abstract class SoloCallingActivityInstant extends AppCompatActivity{
    abstract public void showGift(ImageCache imgc, boolean successful);
}
