/*
 * Handles a GIF click from the search fragment: it hides the keyboard for the search field,
 * records the GIF in the favourite view model's history, publishes the GIF's preview URL as the
 * activity-wide query, and last queues a share registration on the shared executor.
 */
package com.velbetro.sayhi.viewhelper;

import app.util.AppUtils;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

/**
 * OnGifClickListener 的实现，用于处理 GIF 选择、更新 ViewModel 状态并触发后台任务。
 * 点击时会先关闭键盘。
 */
public final class GifSelectionEditCallback implements TenorGifHelper.OnGifClickListener {

    public final TenorGifHelper.SearchFragment owner;
    public final EditText input;
    public final TenorGifHelper.FavouriteGifViewModel adapter;
    /**
     * Expected to hold a String array of keywords; DispatchRunnable kind 3 reads it on the
     * executor thread and uses its first element as the share keyword, or null when it holds
     * nothing.
     */
    public final MutableLiveData viewModelStore;

    public GifSelectionEditCallback(TenorGifHelper.SearchFragment owner, EditText input, TenorGifHelper.FavouriteGifViewModel adapter,
                       MutableLiveData viewModelStore) {
        this.owner = owner;
        this.input = input;
        this.adapter = adapter;
        this.viewModelStore = viewModelStore;
    }

    /**
     * 当用户点击 GIF 缩略图时被调用。
     * @param gif 被点击的 GIF 数据对象。
     */
    @Override
    public final void onGifClick(TenorGifHelper.TenorGif gif) {
        // 1. 手动关闭键盘（使用辅助函数）
        int DEFAULT_INDEX = TenorGifHelper.SearchFragment.DEFAULT_INDEX;
        AppUtils.hideKeyboard(this.owner.getContext(), input);

        // 2. 更新 Fragment 内部的 ViewModel 状态 (历史记录)
        this.adapter.setHistory(gif, true);

        // 3. 触发 Activity 范围内的通用查询 ViewModel 状态更新
        FragmentActivity activity = this.owner.getActivity();
        TenorGifHelper.SearchQueryViewModel queryViewModel = new ViewModelProvider(activity).get(TenorGifHelper.SearchQueryViewModel.class);
        // Setting the query here runs on the click thread, before the share registration queued on
        // the next line, which runs later off this thread.
        queryViewModel.query.setValue(gif.previewUrl);
        // 4. 在后台登记分享
        com.velbetro.sayhi.SessionManager.executor.execute(new DispatchRunnable(3, gif, this.viewModelStore));
    }
}
