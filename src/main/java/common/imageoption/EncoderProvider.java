/*
 * A FileEncoder of Resource<T> values that also returns a SimpleRequest for given Options.
 */
package common.imageoption;

import resource.Resource;

public interface EncoderProvider<T> extends FileEncoder<Resource<T>> {
    SimpleRequest getEncoder(Options options);
}
