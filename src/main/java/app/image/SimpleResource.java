/*
 * Generic Resource that wraps one non-null value: get returns it, recycle does nothing, and the
 * reported size is always 1.
 */
package app.image;

import resource.Resource;

public class SimpleResource<T> implements Resource<T>
{
    protected final T value;

    public SimpleResource(T data)
    {
        com.bumptech.glide.util.Preconditions.checkNotNull(data, "Argument must not be null");
        value = data;
    }

    @Override
    public final void recycle()
    {
    }

    @Override
    public final int getSize()
    {
        return 1;
    }

    @Override
    public final Class<T> getResourceClass()
    {
        // The class comes from the value's runtime type, which may be a subclass of T.
        return (Class<T>) value.getClass();
    }

    @Override
    public final T get()
    {
        return value;
    }
}
