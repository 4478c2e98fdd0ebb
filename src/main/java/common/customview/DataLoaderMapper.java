/*
 * Maps a RoomSearchDialog.DataLoaderHelper argument to its mLoadStatus field as a Kotlin
 * Function1.
 */
package common.customview;

import kotlin.jvm.functions.Function1;

public final class DataLoaderMapper implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return ((RoomSearchDialog.DataLoaderHelper) obj).mLoadStatus;
    }
}
