/*
 * Shows a floating preview of a touched smiley above the item and removes it when the touch ends.
 * On a down event handleTouch walks from the touched view up to the container to find its
 * position, centres the preview above it, clamps it inside the container width, and adds a preview
 * view with layout parameters that suit the container type. One preview view is reused: a preview
 * still showing is moved to the new item, and on up or cancel it is removed, its icon released,
 * and kept in a cache for the next down. On up, the touched view's click runs only when the
 * preview belongs to that view.
 */
package com.velbetro.sayhi.viewhelper;

import app.util.AppUtils;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import live.aha.ui.R;

/**
 * 使用 Android View 系统管理表情/GIF 预览视图显示和隐藏的辅助类。
 * 此方法在给定的顶层容器上显示一个临时 View，并执行布局计算
 * 以确保预览视图显示在用户触摸的 Item 上方。
 */
public final class SmileyPreviewHelper {


    // --- 成员变量 ---

    // container 是承载预览视图的最终 Android ViewGroup。
    private final ViewGroup container;

    // width 和 height 定义了预览 View 本身的布局尺寸（以像素为单位）。
    private final int width;
    /**
     * Preview height, also subtracted from the item's top so the preview's bottom edge sits margin
     * pixels above the item.
     */
    private final int height;

    // margin 是预览视图与触摸点之间的垂直间隙。
    private final int margin;

    // currentView 保存当前正在显示的预览 View 实例的引用。
    private View currentView = null;

    // cachedView 用于存放下一个预览视图，以避免重复分配开销。
    private View cachedView = null;

    // owner 存储当前预览对应的 host 实例。
    private Object owner = null;

    /**
     * container must be an ancestor of every view later passed to handleTouch, because the
     * position walk stops only when it reaches it.
     */
    public SmileyPreviewHelper(Context context, ViewGroup container, int width, int height) {
        this.container = container;
        this.width = width;
        this.height = height;
        margin = AppUtils.dpToPx(context, 12);
    }


    // --- 核心逻辑函数：处理触摸事件 ---

    /**
     * 处理触摸事件，管理预览视图的添加、更新和移除。
     */
    public final void handleTouch(View originView, MotionEvent event, Object host, PreviewHost owner) {

        // Only down, up and cancel are handled; move events change nothing, so the preview stays
        // where the down placed it even if the finger slides.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: { // 触摸开始
                // --- 1. 计算原始视图在根容器中的位置 (offsetX, offsetY) ---
                int offsetX = 0;
                // 将 -margin 作为初始垂直偏移量
                int offsetY = -margin;
                // This local shadows the currentView field during the position walk; the field is
                // used again from the view management step on.
                View currentView = originView;

                // Each step adds the view's left and top and subtracts its own scroll. Example:
                // originView at left 40, top 200 inside a parent at left 0, top 100 with no
                // scroll, whose parent is container, gives offsetX 40 and offsetY 300 - margin. If
                // originView is not inside container the walk reaches a non-View parent and
                // throws.
                while (currentView != this.container) {
                    // 累加 View 的左边和顶部位置
                    offsetX += currentView.getLeft() - currentView.getScrollX();
                    offsetY += currentView.getTop() - currentView.getScrollY();

                    // 向上回溯到父 View
                    currentView = (View) currentView.getParent();
                }

                // 2. 根据原始点和预览视图尺寸，计算最终的边距 (x, y)
                // 垂直位置：减去预览视图的高度 (this.height)，使预览视图出现在原始视图上方
                int y = offsetY - this.height;

                // 水平位置：将视图居中 (offsetX + (originView.width - this.width) / 2)
                int x = offsetX + (originView.getWidth() - this.width) / 2;
                // Example: offsetX 20, item width 100 and preview width 200 give x = 20 + (100 -
                // 200) / 2 = -30, clamped to 0; offsetX 950 in a 1080-wide container gives x =
                // 900, right edge 1100, so x becomes 1080 - 200 = 880.
                int containerWidth = container.getWidth();
                int previewRight = x + this.width;
                // Only x is clamped; y keeps offsetY - height, so an item at top 300 with margin
                // 36 and height 240 gives y = 24, while an item nearer the top gives a negative
                // top margin.
                if (x < 0) {
                    x = 0;
                } else if (previewRight > containerWidth) {
                    x = containerWidth - this.width;
                }

                // 3. 准备布局参数 (Layout Parameters)
                ViewGroup.MarginLayoutParams layoutParams;

                // Margins place the preview correctly in these two containers because the rules
                // and the gravity anchor it to the top-left corner; any other container gets plain
                // margin parameters, and placement then depends on how that container lays out its
                // children.
                if (this.container instanceof RelativeLayout) {
                    // 使用 RelativeLayout.LayoutParams
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(this.width, this.height);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rlp.leftMargin = x;
                    rlp.topMargin = y;
                    layoutParams = rlp;
                } else if (this.container instanceof FrameLayout) {
                    // 使用 FrameLayout.LayoutParams
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(this.width, this.height);
                    flp.gravity = Gravity.TOP | Gravity.LEFT;
                    flp.leftMargin = x;
                    flp.topMargin = y;
                    layoutParams = flp;
                } else {
                    // 通用布局参数
                    layoutParams = new ViewGroup.MarginLayoutParams(this.width, this.height);
                    layoutParams.topMargin = y;
                    layoutParams.leftMargin = x;
                }

                // 4. 管理并显示预览视图
                // 检查当前视图是否为空，如果为空，则检查缓存
                if (this.currentView == null) {
                    // A cached view exists after any earlier up or cancel; without one, the view
                    // is built from the adapter inside the PreviewHostHolder, so owner must be
                    // that type on first use.
                    if (this.cachedView != null) {
                        // 使用缓存视图
                        this.currentView = this.cachedView;
                        this.cachedView = null;
                    } else {
                        // 创建新视图
                        SmileyPanel.SmileyGridAdapter adapter = ((PreviewHostHolder) owner).owner;
                        FragmentActivity activity = adapter.getActivity();
                        View newView;

                        // 检查是否使用网格模式
                        if (!adapter.isSmileyGrid()) {
                            // 默认视图
                            ImageView imageView = new ImageView(activity);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            newView = imageView;
                        } else {
                            // 网格模式视图，带有内边距和背景
                            ImageView imageView = new ImageView(activity);
                            int padding = AppUtils.dpToPx(activity, 10);
                            // Top padding is half of the side and bottom padding: with padding 30
                            // px the insets are 30, 15, 30, 30.
                            imageView.setPadding(padding, padding >> 1, padding, padding);
                            imageView.setBackgroundResource(R.drawable.smiley_bkg_popup);
                            newView = imageView;
                        }
                        this.currentView = newView;
                    }
                } else {
                    // 上一个预览仍在显示：先移除并释放旧图标，之后复用同一个 View
                    this.container.removeView(this.currentView);
                    ((SmileyPanel.SmileyIconCell) this.owner).releaseIcon((ImageView) this.currentView);
                }

                // 5. 更新状态并显示 View
                this.owner = host;
                ((SmileyPanel.SmileyIconCell) host).displayAnimatedIcon((ImageView) this.currentView);

                // 添加视图到容器
                this.container.addView(this.currentView, layoutParams);

                // 标记预览视图属于哪个原始视图
                this.currentView.setTag(originView);

                // At this point the owner field holds host and the preview's tag holds originView;
                // the up and cancel branch relies on the tag, and the next down relies on the
                // owner field to release the old icon.
                break; // MOTION_EVENT_ACTION_DOWN 处理完成，跳出 switch
            }

            case MotionEvent.ACTION_CANCEL:
            // Cancel removes and caches the preview exactly like up but never performs a click.
            case MotionEvent.ACTION_UP: { // 触摸结束或取消

                // 如果是 ACTION_UP 且预览视图属于当前原始视图 (originView)，则触发点击事件
                if (event.getAction() == MotionEvent.ACTION_UP
                        && this.currentView != null && this.currentView.getTag() == originView) {
                    // The tag check sends the click only to the view whose down opened this
                    // preview, since any later down retags the shared preview view.
                    originView.performClick();
                }

                // With no preview showing, up and cancel have no effect; here the icon is released
                // through the host parameter, not the owner field.
                if (this.currentView != null) {
                    // 1. 从容器中移除预览 View
                    this.container.removeView(this.currentView);
                    ((SmileyPanel.SmileyIconCell) host).releaseIcon((ImageView) this.currentView);

                    // 2. 将预览 View 存入缓存，供下次复用
                    this.cachedView = this.currentView;
                    // Clearing currentView makes the next down take the cached view instead of
                    // removing a shown one from the container.
                    this.currentView = null;

                    // 3. 清除 host 引用
                    this.owner = null;
                }

                break; // MOTION_EVENT_ACTION_UP/CANCEL 处理完成，跳出 switch
            }
        }
    }

    /**
     * Empty marker type; handleTouch casts it to PreviewHostHolder when it needs a new preview
     * view.
     */
    public interface PreviewHost {}
}
