package common.imageoption;

import resource.Resource;

public interface Transformation<T> extends Key {
    /**
     * As a Key, every implementation must also feed the digest. transform receives the target
     * width and height.
     */
    Resource transform(com.bumptech.glide.f_2 glideContext, Resource resource, int outWidth, int outHeight);
}
