package common.customview;

import function.Predicate;

/**
 * Maps a RoomSearchDialog.DataLoaderHelper to the result of getLiveData. Other inputs fail the
 * cast.
 */
public final class SearchResultMapper implements Predicate {
    @Override // function.Predicate
    public final Object invoke(Object obj) {
        return RoomSearchDialog.getLiveData((RoomSearchDialog.DataLoaderHelper) obj);
    }
}
