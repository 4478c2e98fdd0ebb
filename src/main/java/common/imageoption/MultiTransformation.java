/*
 * Chains transformations so that each one's output Resource becomes the next one's input, and
 * returns the last output. Every member feeds the digest in list order. Equality and hash follow
 * the ordered list, so the same transformations in another order form a different key.
 */
package common.imageoption;

import resource.Resource;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

public final class MultiTransformation<T> implements Transformation<T> {
    private final List<Transformation<T>> transformations;

    @SafeVarargs
    public MultiTransformation(Transformation<T>... transformations) {
        // An empty chain is rejected, so transform always returns the output of at least one
        // transformation.
        if (transformations.length == 0) {
            throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
        }

        this.transformations = Arrays.asList(transformations);
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        for (Transformation<T> transformation : transformations) {
            transformation.updateDigest(messageDigest);
        }
    }

    @Override
    public Resource transform(
            com.bumptech.glide.f_2 glideContext, Resource resource, int outWidth, int outHeight) {
        Resource previous = resource;
        for (Transformation<T> transformation : transformations) {
            Resource transformed = transformation.transform(glideContext, previous, outWidth, outHeight);
            // Recycle intermediate results that are neither the input nor the new output.
            if (previous != null && !previous.equals(resource) && !previous.equals(transformed)) {
                previous.recycle();
            }
            previous = transformed;
        }
        return previous;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MultiTransformation) {
            MultiTransformation<?> other = (MultiTransformation<?>) o;
            return transformations.equals(other.transformations);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return transformations.hashCode();
    }
}
