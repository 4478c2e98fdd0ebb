package loader;

import failure.LoadError;

/** Told by the image loader how a load of a T ended. */
public interface LoadListener<T> {

    /** The loaded resource; true when the listener has shown it itself. */
    boolean onResourceReady(T resource);

    void onLoadFailed(LoadError error);
}
