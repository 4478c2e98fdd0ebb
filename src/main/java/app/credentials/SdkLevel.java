/*
 * Interface that only declares the int constant SDK_LEVEL as 0; code that reads it gets the value
 * inlined at compile time.
 */
package app.credentials;

import android.annotation.SuppressLint;

@SuppressLint("ObsoleteSdkInt")
public interface SdkLevel {
    int SDK_LEVEL = 0;
}
