/*
 * Turns a long press on a GIF into a call to FindFragment.showGifOptions, with first cast to the
 * find fragment and second to the favourite GIF view model.
 */
package com.velbetro.sayhi.viewhelper;

/**
 * 同时实现多个回调接口的适配器；长按 GIF 时交给 FindFragment 显示收藏对话框。
 */
public final class GifCallbackAdapter
        implements TenorGifHelper.OnGifLongPressListener,
        TenorGifHelper.LoadMoreListener,
        AnimListActivity.AnimAdapter.Callback {

    // 处理回调的外部实例。
    public final Object first;

    // 回调所需的第二个对象。
    public final Object second;

    public GifCallbackAdapter(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onGifLongPress(TenorGifHelper.TenorGif gif) {
        // Both fields must hold those exact types, or the casts throw when a long press arrives.
        TenorGifHelper.FindFragment.showGifOptions(
                (TenorGifHelper.FindFragment) first,
                (TenorGifHelper.FavouriteGifViewModel) second,
                gif);
    }

}
