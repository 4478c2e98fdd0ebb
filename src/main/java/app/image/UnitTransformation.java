/*
 * Transformation that changes nothing: transform returns the input resource as it is, and the disk
 * cache key gets no extra bytes. One shared instance serves every type parameter, because the
 * value is never read.
 */
package app.image;

import com.bumptech.glide.f_2;

import common.imageoption.Transformation;

import resource.Resource;

import java.security.MessageDigest;

public final class UnitTransformation<T> implements Transformation<T>
{
    private static final UnitTransformation<?> INSTANCE = new UnitTransformation<>();

    private UnitTransformation()
    {
    }

    public static <T> UnitTransformation<T> getInstance()
    {
        // This cast only changes the static type parameter, because the instance holds no T state.
        return (UnitTransformation<T>) INSTANCE;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest)
    {
    }

    @Override
    public final Resource transform(f_2 context, Resource unit, int size, int scale)
    {
        return unit;
    }
}
