/*
 * Contract for encoding a T value into a File under given Options, giving a boolean result.
 */
package common.imageoption;

import java.io.File;

public interface FileEncoder<T> {
    boolean encode(T data, File file, Options options);
}
