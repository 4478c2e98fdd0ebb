/*
 * Serves as either an activity result callback or a GIF click listener, and what its two fields
 * hold depends on which. As a result callback it starts GIF encoding with the fragment as the
 * encoder dialog and target as an update callback. As a click listener it records the GIF in the
 * favourite view model's history and publishes its preview URL to the activity-scoped query view
 * model.
 */
package com.velbetro.sayhi.viewhelper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import call.UpdateCallback;
import androidx.activity.result.ActivityResultCallback;

/**
 * 同时实现 OnGifClickListener 和结果回调；fragment 与 target 的具体类型取决于所使用的回调。
 */
public final class GifSelectionCallback implements TenorGifHelper.OnGifClickListener,
        ActivityResultCallback {

    // 回调所属的 Fragment。
    public final Fragment fragment;
    public final Object target; // 回调所需的第二个对象。

    public GifSelectionCallback(Fragment fragment, Object target) {
        this.fragment = fragment;
        this.target = target;
    }

    /**
     * 收到结果时被调用，将结果交给 GifEncoderDialog 开始编码。
     */
    @Override
    public final void onActivityResult(Object result) {
        AnimListActivity.GifEncoderDialog.startEncoding(
                (AnimListActivity.GifEncoderDialog) this.fragment,
                (UpdateCallback) this.target,
                (Boolean) result);
    }

    /**
     * 当用户点击 GIF 时被调用。
     */
    @Override
    public final void onGifClick(TenorGifHelper.TenorGif gif) {
        TenorGifHelper.FindFragment findFragment = (TenorGifHelper.FindFragment) this.fragment;
        TenorGifHelper.FavouriteGifViewModel viewModel = (TenorGifHelper.FavouriteGifViewModel) this.target;


        // 1. 更新 ViewModel 中的历史记录
        int DEFAULT_TAB = TenorGifHelper.FindFragment.DEFAULT_TAB;
        viewModel.setHistory(gif, true);

        // 2. 更新搜索查询 ViewModel 状态
        FragmentActivity activity = findFragment.getActivity();
        // ViewModelProvider scoped to the activity gives every fragment of that activity the same
        // SearchQueryViewModel, so observers elsewhere see the new query value.
        TenorGifHelper.SearchQueryViewModel queryViewModel = new ViewModelProvider(activity).get(TenorGifHelper.SearchQueryViewModel.class);
        queryViewModel.query.setValue(gif.previewUrl);
    }
}
