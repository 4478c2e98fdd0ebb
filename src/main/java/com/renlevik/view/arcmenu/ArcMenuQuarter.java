/*
 * Places menu items on a quarter arc around a point inset from the view's bottom-right corner and
 * animates them between that point and the arc. rebuildViews adds the children and picks the arc
 * span; onLayout and layoutItems put items at evenly spaced angles with labels above them, and
 * layoutIcons centers the icons on the corner point. animateItemIn gives each item a staggered
 * translation whose direction depends on the shared expanded flag.
 */
package com.renlevik.view.arcmenu;

import app.util.AppUtils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BaseInterpolator;
import android.view.animation.OvershootInterpolator;

import anim.ArcAnimation;

import java.util.ArrayList;

public final class ArcMenuQuarter extends ArcMenuBase {


    /**
     * The default span runs from 180 to 270 degrees, a 90-degree arc; labels get 4 dp of padding.
     */
    public ArcMenuQuarter(final Context context) {
        super(context);
        this.startAngle = 180.0F;
        this.endAngle = 270.0F;
        labelPadding = AppUtils.dpToPx(context, 4);
    }

    /**
     * Children added later draw on top, so items are added after labels and icons and cover them.
     */
    @Override
    final void rebuildViews() {
        int count = labels.size();
        for (int i = 0; i < count; i++) {
            addView(labels.get(i));
        }

        count = icons.size();
        for (int i = 0; i < count; i++) {
            addView(icons.get(i));
        }

        count = items.size();
        for (int i = 0; i < count; i++) {
            addView(items.get(i));
        }
        // With one or two items the span narrows to 192 to 258 degrees, keeping the same
        // 225-degree middle but starting 12 degrees in from each end.
        if (count <= 2) {
            this.startAngle = 192.0F;
            this.endAngle = 258.0F;
        } else {
            this.startAngle = 180.0F;
            this.endAngle = 270.0F;
        }

    }

    @Override
    protected final void layoutIcons() {
        // The center is half an item plus the margin in from the bottom-right corner, in the
        // view's own coordinates.
        int centerX = getWidth() - (itemSize / 2 + margin);
        int centerY = getHeight() - (itemSize / 2 + margin);
        final int count = icons.size();
        for (int i = 0; i < count; i++) {
            final View child = icons.get(i);
            child.setVisibility(VISIBLE);
            // Each icon is a square arrowSize wide, rounded down to even: arrowSize 25 gives a
            // half of 12 and a 24 px icon.
            int iconWidth = arrowSize;
            iconWidth /= 2;
            int iconHeight = arrowSize;
            iconHeight /= 2;
            child.layout(
                    centerX - iconWidth, centerY - iconHeight,
                    centerX + iconWidth, centerY + iconHeight
            );
        }
        // Icons are first made visible and laid out, then hidden again unless the menu is
        // expanded.
        if (!this.expanded) {
            for (View view : icons) {
                view.setVisibility(INVISIBLE);
            }
        }
    }


    @Override
    final int[] getCenter() {
        // Unlike the layout methods, this uses getRight and getBottom, so the center is in the
        // parent's coordinates.
        return new int[]{
                getRight() - (itemSize / 2 + margin),
                getBottom() - (itemSize / 2 + margin)
        };
    }

    @Override
    protected final void animateItemIn(final View view, int position) {
        final boolean expanded = this.expanded;
        int centerX = getWidth() - (itemSize / 2 + margin);
        int centerY = getHeight() - (itemSize / 2 + margin);
        view.setVisibility(VISIBLE);

        // An expanded menu moves its items in to radius 0 at the center; a collapsed one moves
        // them out to the full radius.
        final int radius = expanded ? 0 : this.radius;

        final int count = items.size();
        // The divisor is kept at least 1 so a single item sits at startAngle; three items over 180
        // to 270 land at 180, 225 and 270.
        final float angle = this.startAngle + ((this.endAngle - this.startAngle) / Math.max(count - 1, 1)) * position;
        final Rect rect = computeItemRect(
                centerX,
                centerY,
                radius,
                itemSize,
                angle
        );
        // The animation translates by the offset from the view's current layout position to its
        // target rect.
        int dx = rect.left - view.getLeft();
        int dy = rect.top - view.getTop();
        final BaseInterpolator interpolator = expanded
                ? new AccelerateInterpolator()
                : new OvershootInterpolator(1.5f);

        // each item starts a tenth of the animation length after the previous one
        final float eachTime = (1.0f / 10.0f) * (float) 300L;

        // the time over all items
        final float totalTime = eachTime * (float) count;

        // the linear delay of this item; when collapsing the order is reversed
        final long theTime = (long) (eachTime * (float) (expanded ? (count - 1 - position) : position));

        // where is this delay within the total time?
        final float timePercentageRatio = (float) theTime / totalTime;
        // shape the delay with the interpolator
        final long timePercentMult = (long) (interpolator.getInterpolation(timePercentageRatio) * totalTime);

        // Delay example for collapsing four items: eachTime is 30 ms and totalTime 120 ms;
        // position 1 has a reversed index of 2, so 60 ms, ratio 0.5, squared by the accelerate
        // curve to 0.25, giving 30 ms, which goes to createShowAnimation with the interpolator.
        final Animation local = expanded ?
                createShowAnimation(
                        dx, dy,
                        timePercentMult,
                        interpolator
                )
                :
                new ArcAnimation(
                        dx, dy,
                        0.0f
                );
        // Reveal is set only for the item whose staggered index equals count - 1, the last to
        // start: the last position when expanding and position 0 when collapsing.
        local.setAnimationListener(
                new ArcMenuAnimListener(
                        this,
                        (expanded ? count - 1 - position : position) == (count - 1)
                )
        );
        // Only the ArcAnimation built for expanding is configured here, with fill-after so each
        // item stays at its end offset.
        if (!expanded) {
            local.setStartOffset(timePercentMult);
            local.setDuration(300L);
            local.setInterpolator(interpolator);
            local.setFillAfter(true);
        }
        view.setAnimation(local);
    }

    @Override
    protected final void layoutItems() {
        // Items sit on the full radius when expanded and all at the center when collapsed.
        final int baseRadius = expanded
                ? this.radius
                : 0;
        final int count = items.size();
        float currentAngle = this.startAngle;
        // The span is divided by count - 1: three items over 180 to 270 give a 45-degree step.
        final float angleStep = (this.endAngle - this.startAngle) / (count - 1);

        View child;

        int centerX = getWidth() - (itemSize / 2 + margin);
        int centerY = getHeight() - (itemSize / 2 + margin);

        Rect rect;
        final boolean expanded = this.expanded;
        final int highlighted = pressedIndex;

        if (expanded) {
            // The label fade-in is created once and reused by every later expanded layout.
            if (labelAnimation == null) {
                labelAnimation = new AlphaAnimation(0.0f, 1.0f);
                labelAnimation.setDuration(300L);
            }
            for (int i = 0; i < count; ++i) {
                rect = computeItemRect(
                        centerX,
                        centerY,
                        baseRadius,
                        itemSize,
                        currentAngle
                );
                currentAngle += angleStep;
                child = items.get(i);
                child.layout(rect.left, rect.top, rect.right, rect.bottom);

                // Labels are placed only while labelsEnabled is set and animating is clear.
                if (this.labelsEnabled && !animating) {
                    final View labelView = labels.get(i);
                    labelView.measure(0, 0);
                    // The label is centered horizontally over its item and ends labelOffset above
                    // it: rect.left 100, width 60 and measured width 40 give left 110 and right
                    // 150.
                    labels.get(i).layout(
                            rect.left + rect.width() / 2 - labelView.getMeasuredWidth() / 2,
                            rect.top - labelView.getMeasuredHeight() - labelOffset,
                            rect.left + rect.width() / 2 - labelView.getMeasuredWidth() / 2 + labelView.getMeasuredWidth(),
                            rect.top - labelOffset
                    );
                    labelView.setVisibility(VISIBLE);
                    labelView.startAnimation(labelAnimation);
                }
            }
            enlargeItem(highlighted);
        } else {
            for (int i = 0; i < count; ++i) {
                rect = computeItemRect(
                        centerX,
                        centerY,
                        baseRadius,
                        itemSize,
                        currentAngle
                );
                currentAngle += angleStep;
                child = items.get(i);
                child.layout(rect.left, rect.top, rect.right, rect.bottom);
                if (labelsEnabled && !animating) {
                    labels.get(i).setVisibility(INVISIBLE);
                }
            }
            restoreItem(highlighted);
        }
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // r - l and b - t are the view's width and height, so this uses the same local center as
        // layoutItems.
        final int centerX = r - l - (itemSize / 2 + margin);
        final int centerY = b - t - (itemSize / 2 + margin);
        final int baseRadius = this.expanded
                ? this.radius
                : 0;
        final ArrayList<View> items = this.items;
        final int count = items.size();
        float currentAngle = this.startAngle;
        final float angleStep = (this.endAngle - this.startAngle) / (count - 1);
        View child;
        Rect rect;

        final ArrayList<View> labels = this.labels;
        final boolean labelsEnabled = this.labelsEnabled;
        final boolean animating = this.animating;

        final boolean expanded = this.expanded;
        for (int i = 0; i < count; ++i) {
            rect = computeItemRect(
                    centerX,
                    centerY,
                    baseRadius,
                    itemSize,
                    currentAngle
            );
            currentAngle += angleStep;
            child = items.get(i);
            child.layout(rect.left, rect.top, rect.right, rect.bottom);

            // layout label
            final View labelView = labels.get(i);

            // Same label placement as layoutItems, but labels are shown without the fade-in.
            if (labelsEnabled && !animating) {
                if (expanded) {
                    labelView.measure(0, 0);
                    labels.get(i).layout(
                            rect.left + rect.width() / 2 - labelView.getMeasuredWidth() / 2,
                            rect.top - labelView.getMeasuredHeight() - labelOffset,
                            rect.left + rect.width() / 2 - labelView.getMeasuredWidth() / 2 + labelView.getMeasuredWidth(),
                            rect.top - labelOffset
                    );
                    labelView.setVisibility(VISIBLE);
                } else {
                    labelView.setVisibility(INVISIBLE);
                }
            }
        }
        layoutIcons();
    }
}
