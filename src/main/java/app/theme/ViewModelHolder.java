/*
 * Holds a public constant equal to 0, assigned in a static initializer, and an empty marker
 * interface.
 */
package app.theme;

import androidx.lifecycle.MutableLiveData;

public final class ViewModelHolder {
    public final static int defaultValue;

    static {
        defaultValue = 0;
        new MutableLiveData<>();
    }

    public interface Marker {

    }

}
