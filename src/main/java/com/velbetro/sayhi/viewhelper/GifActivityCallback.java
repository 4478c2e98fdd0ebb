/*
 * Answers a long press on a GIF by passing the owning search fragment's activity, the favourite
 * GIF view model and the pressed GIF to TenorGifHelper.addFavouriteFor.
 */
package com.velbetro.sayhi.viewhelper;

/**
 * 该类将 OnGifLongPressListener 的处理委托给 TenorGifHelper.addFavouriteFromFragment。
 */
public final class GifActivityCallback implements TenorGifHelper.OnGifLongPressListener {

    // 提供 Activity 的 Fragment。
    public final TenorGifHelper.SearchFragment owner;

    /**
     * View model handed unchanged to addFavouriteFor on every long press.
     */
    public final TenorGifHelper.FavouriteGifViewModel listener;

    public GifActivityCallback(TenorGifHelper.SearchFragment owner, TenorGifHelper.FavouriteGifViewModel listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onGifLongPress(TenorGifHelper.TenorGif gif) {
        int SIZE = TenorGifHelper.SearchFragment.DEFAULT_INDEX;
        // 将 Activity、ViewModel 和 GIF 数据对象传递给 addFavouriteFromFragment。
        TenorGifHelper.addFavouriteFor(
                this.owner.getActivity(),
                this.listener,
                gif);
    }
}
