package app.theme;

import androidx.lifecycle.v_2;

/**
 * The instance is discarded; only running its constructor matters here.
 */
public final class ViewModelHolder {
    public final static int defaultValue;

    static {
        defaultValue = 0;
        new v_2<>();
    }

    public interface Marker {

    }

}
