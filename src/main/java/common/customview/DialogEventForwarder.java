/*
 * One holder object serves two callback roles: member clicks go with view, position and area to a
 * MemberListDialog.PagerAdapter, and fragment results go with request key and bundle to a
 * MusicPresetDialog.
 */
package common.customview;

import android.os.Bundle;
import android.view.View;

import ui.MemberAdapterListener;

/**
 * 对话框事件转发器
 * 转发成员点击与结果回调
 */
public final class DialogEventForwarder implements androidx.fragment.app.FragmentResultListener, MemberAdapterListener.OnMemberClickListener {
    /**
     * Must be the type for the role it is registered in, or the cast throws.
     */
    public final Object holder;

    public DialogEventForwarder(Object pager) {
        holder = pager;
    }

    @Override
    public final void onMemberClick(View v, int position, String area) {
        MemberListDialog.PagerAdapter pager = (MemberListDialog.PagerAdapter) holder;
        pager.onMemberClick(v, position, area);
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle args) {
        ((MusicPresetDialog) holder).onLocalMusicResult(requestKey, args);
    }
}
