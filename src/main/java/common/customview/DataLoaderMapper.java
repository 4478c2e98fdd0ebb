package common.customview;

import function.Predicate;

/**
 * Maps a RoomSearchDialog.DataLoaderHelper to its load status. Any other input fails the cast.
 */
public final class DataLoaderMapper implements Predicate {
    @Override // function.Predicate
    public final Object invoke(Object obj) {
        return RoomSearchDialog.getLoadStatus((RoomSearchDialog.DataLoaderHelper) obj);
    }
}
