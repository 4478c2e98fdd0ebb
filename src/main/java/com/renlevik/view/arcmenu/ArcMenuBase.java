/*
 * Lays out floating action buttons along a quarter-circle arc around a point near the bottom-left
 * corner, each with a text label and an arrow icon, and runs the open, close, highlight and
 * selection animations. addItem fills three parallel lists (items, icons, labels) whose index i
 * always refers to the same entry, and rebuildViews then adds them as children and picks the arc
 * angles. onMeasure derives the radius that onLayout and layoutItems use. toggle flips expanded
 * and, when animated, keeps animating set until the last item's animation ends and
 * startIdleAnimations relays out and starts the looping arrow animations. Touches on items, or
 * pointer positions passed to updateHighlight, enlarge the item under the finger; selectItem or
 * selectHighlighted shrink every item away, call the click listener and collapse the menu through
 * finishCollapse.
 */
package com.renlevik.view.arcmenu;

import app.util.AppUtils;

import app.adapter.TypedRunnable;

import anim.ArcAnimation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import live.aha.ui.R;

public class ArcMenuBase extends ViewGroup {

  /**
   * Arc radius in pixels, recomputed on every onMeasure; layouts use 0 instead while collapsed, so
   * all items stack on the center.
   */
  protected int radius;

  private View.OnClickListener clickListener;

  /**
   * Side of the square each item is laid out in; addItem replaces the 72 default with the
   * intrinsic width of the last added button's drawable.
   */
  protected int itemSize = 72;
  protected int arrowSize = 50;
  protected int margin = 0;

  /**
   * Degrees as used by computeItemRect: 0 points right and 90 points down because screen y grows
   * downward, so 270 to 360 sweeps from straight up to straight right. rebuildViews overwrites
   * both.
   */
  protected float startAngle = 270;
  protected float endAngle = 360;

  /**
   * Lower bound for radius; onMeasure only goes above it when items would otherwise overlap.
   */
  private int minRadius = 200;

  protected boolean expanded = false;
  /**
   * Set by an animated toggle until startIdleAnimations runs; while set, labels are not laid out
   * and updateHighlight ignores the pointer.
   */
  protected boolean animating = false;
  protected boolean labelsEnabled = false;

  /**
   * Index of the item shown as pressed, -1 for none; enlargeItem and restoreItem ignore -1, so it
   * can be passed to them unchecked.
   */
  protected int pressedIndex = -1;
  /**
   * Item chosen by updateHighlight and consumed by selectHighlighted, -1 for none.
   */
  private int highlightedIndex = -1;

  /**
   * Parallel lists: addItem appends to all three at once, so the same index names a button, its
   * arrow icon and its label.
   */
  protected ArrayList<View> items = new ArrayList<>();
  protected ArrayList<View> icons = new ArrayList<>();
  protected ArrayList<View> labels = new ArrayList<>();

  protected int labelPadding;
  protected final int labelOffset;

  public ArcMenuBase(Context base) {
    super(base);
    labelPadding = AppUtils.dpToPx(base,4);
    labelOffset = AppUtils.dpToPx(base,2);
  }

  /**
   * Shared by every item button; touchedIndex is per-gesture state. Returning true consumes each
   * event, so the button's own click handling does not run and selection happens only through
   * selectItem on release.
   */
  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    private int touchedIndex = -1;
    @Override public final boolean onTouch(View v, MotionEvent e) {
      switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // The touched button is found by reference; touchedIndex stays -1 if v is not in items.
          touchedIndex = -1;
          for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == v) {
              touchedIndex = i;
              break;
            }
          }
          vibrate2(ArcMenuBase.this);
          // Moves the enlarged state from the pressed item to the touched one only when they
          // differ, so one item is not shrunk and regrown.
          if (pressedIndex != touchedIndex) {
            restoreItem(pressedIndex);
            enlargeItem(touchedIndex);
          }
          return true;
        case MotionEvent.ACTION_UP:
          // Selects the item last under the finger, which may differ from the first one touched;
          // releasing off every item selects nothing.
          if (touchedIndex != -1)
            selectItem(ArcMenuBase.this, items.get(touchedIndex));
          return true;
        case MotionEvent.ACTION_MOVE:
          // Raw screen coordinates are tested against each item's window location in findItemAt.
          final int hoverIndex = indexAt(ArcMenuBase.this, (int)e.getRawX(), (int)e.getRawY());
          if (hoverIndex != touchedIndex) {
            // Finger left every item: shrink the last hovered one and hand the enlarged state back
            // to the pressed item.
            if (hoverIndex == -1) {
              restoreItem(touchedIndex);
              enlargeItem(pressedIndex);
            }
            else {
              // Coming from no item, the pressed item is the one currently enlarged, so it is
              // restored; otherwise the previously hovered item is.
              if (touchedIndex == -1) {
                restoreItem(pressedIndex);
                vibrate2(ArcMenuBase.this);
                enlargeItem(hoverIndex);
              }
              else {
                restoreItem(touchedIndex);
                vibrate2(ArcMenuBase.this);
                enlargeItem(hoverIndex);
              }
            }
            // Remembering the hover means later moves act only when it changes, and ACTION_UP
            // selects this item.
            touchedIndex = hoverIndex;
          }
          return true;
      }
      return true;
    }
  };

  /**
   * One fade-in shared by every label, created on the first expanded pass of layoutItems.
   */
  protected AlphaAnimation labelAnimation = null;

  static int indexAt(ArcMenuBase m, int x, int y) {
    return m.findItemAt(x, y);
  }

  /**
   * 40 ms buzz as touch feedback through the platform vibrator service.
   */
  static void vibrate2(ArcMenuBase m) {
    Vibrator vibrator = (Vibrator) m.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    vibrator.vibrate(40);
  }

  /**
   * Hides the items with index below atIndex and every arrow icon; an atIndex above items.size()
   * throws IndexOutOfBoundsException.
   */
  public static void hideItems(ArcMenuBase m, int atIndex) {
    for (int i = 0; i < atIndex; i++) {
      final View item = m.items.get(i);
      item.setVisibility(View.INVISIBLE);
    }
    m.hideIcons();
  }

  /**
   * Centers an itemSize square on the point radius pixels from the center at the given angle; for
   * example, angle 270 and radius 200 put the item 200 px straight above the center.
   */
  protected static Rect computeItemRect(int centerX, int centerY, int radius, int itemSize, float angle) {
    double x = centerX + radius * Math.cos(Math.toRadians(angle));
    double y = centerY + radius * Math.sin(Math.toRadians(angle));
    return new Rect(
      (int)(x - itemSize / 2),
      (int)(y - itemSize / 2),
      (int)(x + itemSize / 2),
      (int)(y + itemSize / 2)
    );
  }

  /**
   * Creates a hidden label and arrow icon for the button and registers all three; nothing becomes
   * a child view until rebuildViews.
   */
  public final void addItem(FloatingActionButton button, String text) {
    final Context context = getContext();
    final TextView label = new TextView(context);
    label.setBackgroundResource(R.drawable.bkg_widget_text_half_black);
    label.setTextSize(12.0f);
    label.setMinWidth(AppUtils.dpToPx(context, 50));
    label.setTextColor(Color.WHITE);
    label.setGravity(Gravity.CENTER_HORIZONTAL);
    final int padding = labelPadding;
    label.setPadding(padding, padding, padding, padding);
    label.setText(text);
    labels.add(label);
    label.setVisibility(View.INVISIBLE);
    final ImageView icon = new ImageView(context);
    icon.setImageResource(R.drawable.widget_arrow);
    icon.setVisibility(View.INVISIBLE);
    // keep the default size when the drawable can't be measured
    try {
      arrowSize = icon.getDrawable().getIntrinsicWidth();
    } catch (Exception ignored) {}
    // A nonzero arrowColor tints the arrow, with its alpha byte forced to 0xff so the tint is
    // fully opaque.
    final int color = ArcMenuFlat.arrowColor;
    if (color != 0)
      icon.setColorFilter(color | 0xff000000);
    icons.add(icon);
    items.add(button);
    button.internalSetVisibility(View.INVISIBLE, true);
    // The listener tells buttons apart only by their position in items.
    button.setOnTouchListener(touchListener);
    // With buttons of mixed sizes, the last one added decides itemSize for all.
    try {
      itemSize = button.getDrawable().getIntrinsicWidth();
    } catch (Exception ignored) {}
  }

  /**
   * Neighbouring items sit theta/(cc-1) degrees apart, and their centers are 2r·sin(step/2) apart,
   * so r must reach (itemSize/2)/sin(step/2). Example: 3 items over 90 degrees with itemSize 72
   * give step 45 and 36/sin(22.5°) ≈ 94, so minRadius 200 wins. Fewer than two items keep
   * minRadius.
   */
  @Override protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    float theta = Math.abs(endAngle - startAngle);
    int r = minRadius;
    final int cc = items.size();
    if (cc >= 2)
      r = Math.max((int)(itemSize / 2 / Math.sin(Math.toRadians(theta / (cc - 1) / 2))), r);
    radius = r;

    // Square of the radius plus one full item at each end plus margins, ignoring the incoming
    // specs; with radius 200, itemSize 72 and margin 0 that is 344.
    final int size = (radius + itemSize * 2) + margin * 2;
    setMeasuredDimension(size, size);

    for (int i = 0, l = items.size(); i < l; i++) {
      final View v = items.get(i);
      v.measure(
        MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY)
      );
    }
  }

  /**
   * The center sits half an item plus the margin in from the left and bottom. Labels change only
   * while labels are enabled and no toggle animation runs: shown above their items when expanded,
   * hidden otherwise.
   */
  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    final int margin = this.margin;
    final int centerX = l + itemSize / 2 + margin;
    final int centerY = b - t - itemSize / 2 - margin;
    final int radius = expanded ? this.radius : 0;
    final ArrayList<View> items = this.items;
    final int numItems = items.size();
    final float step = (endAngle - startAngle) / (numItems - 1);

    float angle = startAngle;
    for (int i = 0; i < numItems; ++i) {
      final Rect rect = computeItemRect(centerX, centerY, radius, itemSize, angle);
      angle += step;

      View child = items.get(i);
      child.layout(rect.left, rect.top, rect.right, rect.bottom);

      child = labels.get(i);
      if (labelsEnabled && !animating) {
        if (expanded) {
          // Both specs 0 mean UNSPECIFIED, so the label measures to its natural text size.
          child.measure(0, 0);
          // Label centered on the item with its bottom labelOffset above the item's top; item rect
          // (0, 72, 72, 144), a 60x30 label and offset 2 give (6, 40, 66, 70).
          child.layout(
            rect.left + rect.width() / 2 - child.getMeasuredWidth() / 2,
            rect.top - child.getMeasuredHeight() - labelOffset,
            rect.left + rect.width() / 2 - child.getMeasuredWidth() / 2 + child.getMeasuredWidth(),
            rect.top - labelOffset
          );
          child.setVisibility(View.VISIBLE);
        }
        else {
          child.setVisibility(View.INVISIBLE);
        }
      }
    }

    layoutIcons();
  }

  /**
   * Stacks every arrow icon centered on the arc center; they are left visible only while expanded.
   */
  protected void layoutIcons() {
    final int centerX = getLeft() + itemSize / 2 + margin;
    final int centerY = getHeight() - itemSize / 2 - margin;
    final ArrayList<View> icons = this.icons;
    for (int i = 0; i < icons.size(); i++) {
      final View icon = icons.get(i);
      icon.setVisibility(View.VISIBLE);
      final int half = arrowSize / 2;
      icon.layout(centerX - half, centerY - half, centerX + half, centerY + half);
    }
    if (!expanded) {
      for (View icon : icons)
        icon.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Labels are added first, then icons, then items, so items draw above the rest because later
   * children draw on top. Each view must not already have a parent, as addView throws
   * IllegalStateException for one that does. Two or fewer items use the narrower 282 to 348 arc.
   */
  void rebuildViews() {
    final int labelsSize = labels.size();
    for (int i = 0; i < labelsSize; i++)
      addView(labels.get(i));
    final int iconsSize = icons.size();
    for (int i = 0; i < iconsSize; i++)
      addView(icons.get(i));
    final int itemsSize = items.size();
    for (int i = 0; i < itemsSize; i++)
      addView(items.get(i));
    if (items.size() <= 2) {
      startAngle = 282;
      endAngle = 348;
    }
    else {
      startAngle = 270;
      endAngle = 360;
    }
  }

  /**
   * Arc center in parent coordinates, the same point the layouts use.
   */
  int[] getCenter() {
    final int[] center = new int[2];
    center[0] = getLeft() + itemSize / 2 + margin;
    center[1] = getBottom() - itemSize / 2 - margin;
    return center;
  }

  // Collapses the menu once the highlighted item's hide animation has ended.
  public static class SelectionEndListener implements Animation.AnimationListener {

    final ArcMenuBase menu;

    private SelectionEndListener(ArcMenuBase m) {
      menu = m;
    }

    /**
     * Posting defers the collapse to a later message-loop pass instead of running it inside the
     * animation callback.
     */
    @Override public final void onAnimationEnd(Animation v) {
      menu.postDelayed(new HideRunnable(this), 0);
    }

    @Override public final void onAnimationStart(Animation v) {}
    @Override public final void onAnimationRepeat(Animation v) {}

  }

  /**
   * The selected item fades over 400 ms and the others over 300 ms, so the selected one ends last,
   * and its listener then collapses the menu. setAnimation only schedules, so invalidate is needed
   * to start drawing them. The click listener runs at once, before the animations play.
   */
  static void selectItem(ArcMenuBase m, View item) {
    final AnimationSet hideDuration = createHideAnimation(400);
    item.setAnimation(hideDuration);
    hideDuration.setAnimationListener(new HideOnEndListener(m));
    final ArrayList<View> items = m.items;
    for (int i = 0, itemsSize = items.size(); i < itemsSize; i++) {
      final View current = items.get(i);
      if (item != current) {
        final AnimationSet animation = createHideAnimation(300);
        current.setAnimation(animation);
      }
    }
    m.invalidate();
    final OnClickListener listener = m.clickListener;
    if (listener != null)
      listener.onClick(item);
  }

  /**
   * Scales to zero around the item's center while fading out, decelerating; fill-after keeps the
   * end state drawn until clearAnimation, which finishCollapse calls.
   */
  private static AnimationSet createHideAnimation(long duration) {
    final AnimationSet animationSet = new AnimationSet(true);
    final ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0f, 1.0f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    animationSet.addAnimation(scaleAnim);
    final AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
    animationSet.addAnimation(alphaAnim);
    animationSet.setDuration(duration);
    animationSet.setInterpolator(new DecelerateInterpolator());
    animationSet.setFillAfter(true);
    return animationSet;
  }

  /**
   * Same flow as selectItem for the item chosen by updateHighlight, but ends through
   * SelectionEndListener; returns false and does nothing when none is highlighted. The highlight
   * is cleared before animating, so a later updateHighlight starts fresh.
   */
  final boolean selectHighlighted() {
    if (highlightedIndex == -1)
      return false;
    restoreItem(highlightedIndex);
    final ArrayList<View> items = this.items;
    final View item = items.get(highlightedIndex);
    highlightedIndex = -1;
    final AnimationSet hideDuration = createHideAnimation(400);
    item.setAnimation(hideDuration);
    hideDuration.setAnimationListener(new SelectionEndListener(this));
    // One 300 ms animation object is shared by every other item.
    final AnimationSet expandDuration = createHideAnimation(300);
    int c = 0;
    final int itemsSize = items.size();
    for (; c < itemsSize; c++) {
      final View current = items.get(c);
      if (item != current) {
        current.setAnimation(expandDuration);
      }
    }
    invalidate();
    final OnClickListener listener = clickListener;
    if (listener != null)
      listener.onClick(item);
    return true;
  }

  final void setClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public final void showItems() {
    for (View item : items)
      item.setVisibility(View.VISIBLE);
  }

  final void setMinRadius(int minRadius) {
    this.minRadius = minRadius;
  }

  /**
   * Disabling hides labels at once and cancels their fade; enabling shows them through layoutItems
   * only when no toggle animation runs, otherwise startIdleAnimations does it once animating ends.
   */
  final void setLabelsEnabled(boolean enabled) {
    labelsEnabled = enabled;
    if (!enabled) {
      for (View child : labels) {
        child.clearAnimation();
        child.setVisibility(View.INVISIBLE);
      }
    }
    else if (!animating) {
      layoutItems();
    }
  }

  /**
   * Last step of a selection. Items are hidden and their fill-after animations cleared so they are
   * not kept drawn shrunk; toggle(false) then restores the pressed item, hides icons, flips
   * expanded and requests layout.
   */
  static void finishCollapse(ArcMenuBase m) {
    final ArrayList<View> items = m.items;
    final int itemsSize = items.size();
    for (int i = 0; i < itemsSize; i++) {
      final View item = items.get(i);
      item.setVisibility(View.INVISIBLE);
      item.clearAnimation();
    }
    m.post(new TypedRunnable(itemsSize, 2, m));
    m.toggle(false);
  }

  /**
   * Grows the item by a fifth of itemSize on each side: with 72, delta is 14 and its bounds go
   * from 72 to 100 px. An item already wider than itemSize is skipped, so repeated calls do not
   * keep growing it.
   */
  protected final void enlargeItem(int index) {
    if (index == -1)
      return;
    final View v = items.get(index);
    int w = v.getRight() - v.getLeft();
    if (w > itemSize)
      return;
    int delta = itemSize / 5;
    v.layout(v.getLeft() - delta, v.getTop() - delta,
      v.getRight() + delta, v.getBottom() + delta);
  }

  /**
   * Reverses enlargeItem by taking half the extra width off each side: 100 wide with itemSize 72
   * gives delta 14 and back to 72.
   */
  protected final void restoreItem(int index) {
    if (index == -1)
      return;
    final View v = items.get(index);
    final int size = v.getRight() - v.getLeft();
    if (size == itemSize)
      return;
    int delta = (v.getRight() - v.getLeft() - itemSize) / 2;
    v.layout(v.getLeft() + delta, v.getTop() + delta,
      v.getRight() - delta, v.getBottom() - delta);
  }

  /**
   * Tracks a pointer in window coordinates over an open menu and returns true while it is over an
   * item. Entering a new item restores the previous highlight, vibrates, shrinks the pressed item
   * and enlarges the new one; leaving all items restores the highlight, re-enlarges the pressed
   * item and clears the highlight.
   */
  final boolean updateHighlight(int x, int y) {
    if (!expanded || animating)
      return false;
    final int hoverIndex = findItemAt(x, y);
    final int lastPressed = pressedIndex;
    if (hoverIndex != -1) {
      if (hoverIndex != highlightedIndex) {
        if (highlightedIndex != -1)
          restoreItem(highlightedIndex);
        highlightedIndex = hoverIndex;
        final Vibrator vibrator = (Vibrator) getContext()
          .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(40);
        restoreItem(lastPressed);
        enlargeItem(highlightedIndex);
      }
      return true;
    }
    else if (highlightedIndex != -1) {
      restoreItem(highlightedIndex);
      enlargeItem(lastPressed);
      highlightedIndex = -1;
    }
    return false;
  }

  /**
   * Strict comparisons exclude edges, the first match in list order wins, and current bounds are
   * used, so an enlarged item hits over its larger area.
   */
  private int findItemAt(int x, int y) {
    final int[] location = new int[2];
    for (int i = 0; i < items.size(); i++) {
      final View v = items.get(i);
      v.getLocationInWindow(location);
      int w = v.getWidth();
      int h = v.getHeight();
      final int locX = location[0];
      final int locY = location[1];
      if (x > locX && x < locX + w && y > locY && y < locY + h)
        return i;
    }
    return -1;
  }

  private void hideIcons() {
    for (int i = 0; i < icons.size(); i++) {
      icons.get(i).clearAnimation();
      icons.get(i).setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Closing first shrinks the pressed item and hides icons. animateItemIn runs before the flip, so
   * it sees the old state. With animate, animating stays set until the refresh listener runs
   * startIdleAnimations; without it, requestLayout lets onLayout place items at the new radius.
   * Returns the new state.
   */
  public final boolean toggle(boolean animate) {
    if (expanded) {
      restoreItem(pressedIndex);
      invalidate();
      for (final View icon : icons) {
        icon.clearAnimation();
        icon.setVisibility(View.INVISIBLE);
      }
    }
    if (animate) {
      final ArrayList<View> items = this.items;
      for (int i = 0, l = items.size(); i < l; i++)
        animateItemIn(items.get(i), i);
      animating = true;
    }
    expanded = !expanded;
    if (!animate)
      requestLayout();
    invalidate();
    return expanded;
  }

  /**
   * A full spin over 150 ms from startOffset, then an ArcAnimation with the given x and y starting
   * 150 ms later for 150 ms. AnimationSet(false) lets each part keep its own interpolator.
   */
  protected static AnimationSet createShowAnimation(float x, float y, long startOffset, Interpolator interpolator) {
    final AnimationSet animationSet = new AnimationSet(false);
    animationSet.setFillAfter(true);
    final Animation rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    rotate.setStartOffset(startOffset);
    rotate.setDuration(150);
    rotate.setInterpolator(new LinearInterpolator());
    rotate.setFillAfter(true);
    animationSet.addAnimation(rotate);
    final Animation viewToArc = new ArcAnimation(x, y, 360.0f);
    viewToArc.setStartOffset(startOffset + 150);
    viewToArc.setDuration(150);
    viewToArc.setInterpolator(interpolator);
    viewToArc.setFillAfter(true);
    animationSet.addAnimation(viewToArc);
    return animationSet;
  }

  /**
   * Runs after a toggle animation ends: it clears item animations, ends animating and relays out
   * at the final radius, which also shows labels if enabled. Expanded, each icon loops every 1500
   * ms, sliding along x from itemSize to radius minus half an item while fading out, and turns to
   * its item's angle.
   */
  protected final void startIdleAnimations() {
    final ArrayList<View> items = this.items;
    for (int i = 0, l = items.size(); i < l; i++)
      items.get(i).clearAnimation();
    animating = false;
    layoutItems();
    if (!expanded)
      for (int i = 0; i < items.size(); i++)
        items.get(i).setVisibility(View.INVISIBLE);
    if (expanded) {
      float angle = startAngle;
      final ArrayList<View> icons = this.icons;
      final int iconsSize = icons.size();
      // Holds the angle step between icons, e.g. 90 / 2 = 45 degrees for three.
      final float startOffset = (endAngle - startAngle) / (iconsSize - 1);
      for (int i = 0; i < iconsSize; i++) {
        final View view = icons.get(i);
        // Kept hidden until the rotation's ShowOnEndListener reveals it.
        view.setVisibility(View.INVISIBLE);
        final AnimationSet animationSet = new AnimationSet(false);
        final Animation translate = new TranslateAnimation(
          Animation.ABSOLUTE, itemSize, // from xType from xValue
          Animation.ABSOLUTE, radius - itemSize / 2, // to xType to x Value
          Animation.RELATIVE_TO_SELF, 0f, // from yType from y Value
          Animation.RELATIVE_TO_SELF, 0f); // to yType to yValue
        translate.setDuration(1500);
        translate.setRepeatCount(Animation.INFINITE);
        translate.setRepeatMode(Animation.RESTART);
        animationSet.addAnimation(translate);
        final Animation rot = new RotateAnimation(0.0f, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(rot);
        rot.setAnimationListener(new ShowOnEndListener(view));
        final Animation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(1500);
        alpha.setRepeatCount(Animation.INFINITE);
        alpha.setRepeatMode(Animation.RESTART);
        animationSet.addAnimation(alpha);
        view.startAnimation(animationSet);
        angle += startOffset;
      }
    }
    else {
      hideIcons();
    }
  }

  /**
   * Placement as in onLayout, but from the view's own left edge and height, with labels fading in.
   * Laying an item out resets its enlarged size, so the pressed item is re-enlarged afterwards, or
   * restored when collapsed.
   */
  protected void layoutItems() {
    final int radius = expanded ? this.radius : 0;
    final ArrayList<View> items = this.items;
    final int numItems = items.size();
    final float step = (endAngle - startAngle) / (numItems - 1);
    final int margin = this.margin;
    final int centerX = getLeft() + itemSize / 2 + margin;
    final int centerY = getHeight() - itemSize / 2 - margin;
    float angle = startAngle;

    final int lastPressed = pressedIndex;
    final ArrayList<View> labels = this.labels;

    if (expanded) {
      if (labelAnimation == null) {
        labelAnimation = new AlphaAnimation(0f, 1f);
        labelAnimation.setDuration(300);
      }
      for (int i = 0; i < numItems; i++) {
        final Rect rect = computeItemRect(centerX, centerY, radius, itemSize, angle);
        angle += step;
        items.get(i).layout(rect.left, rect.top, rect.right, rect.bottom);

        if (labelsEnabled && !animating) {
          final View label = labels.get(i);
          label.measure(0, 0);
          label.layout(
            rect.left + rect.width() / 2 - label.getMeasuredWidth() / 2,
            rect.top - label.getMeasuredHeight() - labelOffset,
            rect.left + rect.width() / 2 - label.getMeasuredWidth() / 2 + label.getMeasuredWidth(),
            rect.top - labelOffset
          );
          label.setVisibility(View.VISIBLE);
          label.startAnimation(labelAnimation);
        }
      }
      enlargeItem(lastPressed);
    }
    else {
      for (int i = 0; i < numItems; i++) {
        final Rect rect = computeItemRect(centerX, centerY, radius, itemSize, angle);
        angle += step;
        items.get(i).layout(rect.left, rect.top, rect.right, rect.bottom);

        if (labelsEnabled && !animating)
          labels.get(i).setVisibility(View.INVISIBLE);
      }
      restoreItem(lastPressed);
    }
  }

  /**
   * Builds and schedules one item's toggle animation while expanded still holds the old state.
   * Opening: the item sits on the center and the offset points to its arc position at full radius.
   * Closing: it sits on the arc and the offset points to the center. xStart and yStart are that
   * offset.
   */
  protected void animateItemIn(final View item, int index) {
    final int margin = this.margin;
    final int centerX = getLeft() + itemSize / 2 + margin;
    final int centerY = getHeight() - itemSize / 2 - margin;
    final int startRadius = expanded ? 0 : radius;

    item.setVisibility(View.VISIBLE);

    final ArrayList<View> items = this.items;
    final int numItems = items.size();
    // Math.max keeps a single item from dividing by zero.
    final float step = (endAngle - startAngle) / Math.max(numItems - 1, 1);
    final Rect rect = computeItemRect(centerX, centerY, startRadius, itemSize, startAngle + step * index);
    final float xStart = rect.left - item.getLeft();
    final float yStart = rect.top - item.getTop();
    final Interpolator interpolator;
    if (expanded)
      interpolator = new AccelerateInterpolator();
    else
      interpolator = new OvershootInterpolator(1.5f);
    // Items start 30 ms apart, then offsets are reshaped through the interpolator; closing three
    // items with AccelerateInterpolator, index 0 has order 2, offset 60 of 90, fraction 0.667
    // squared to 0.444, so 40 ms.
    final float singleDuration = 0.1f * 300;
    final float extent = singleDuration * numItems;
    // collapsing animates the items in reverse order
    final int order = expanded ? numItems - 1 - index : index;
    final long startOffset = (long)(order * singleDuration);
    final float offsetFraction = startOffset / extent;
    final float interpolation = interpolator.getInterpolation(offsetFraction);
    final long correctStartOffset = (long)(interpolation * extent);
    Animation animation;
    if (expanded)
      animation = createShowAnimation(xStart, yStart, correctStartOffset, interpolator);
    else {
      animation = new ArcAnimation(xStart, yStart, 0.0f);
      animation.setStartOffset(correctStartOffset);
      animation.setDuration(300);
      animation.setInterpolator(interpolator);
      animation.setFillAfter(true);
    }

    // only the last animated item triggers the refresh
    animation.setAnimationListener(new RefreshOnEndListener(this, order == numItems - 1));

    item.setAnimation(animation);
  }

}
