/*
 * Maps a RoomSearchDialog.DataLoaderHelper argument to its mLiveData field as a Kotlin Function1.
 */
package common.customview;

import kotlin.jvm.functions.Function1;

public final class SearchResultMapper implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return ((RoomSearchDialog.DataLoaderHelper) obj).mLiveData;
    }
}
