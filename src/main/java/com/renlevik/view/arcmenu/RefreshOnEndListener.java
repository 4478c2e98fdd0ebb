/*
 * Attached to each item's toggle animation; only when built with refresh set does its end post an
 * action-0 RefreshRunnable, which calls startIdleAnimations to end the animating state and relay
 * out the items.
 */
package com.renlevik.view.arcmenu;

import android.view.animation.Animation;

final class RefreshOnEndListener implements Animation.AnimationListener {

  final ArcMenuBase menu;
  final boolean shouldRefresh;

  RefreshOnEndListener(ArcMenuBase m, boolean refresh) {
    menu = m;
    shouldRefresh = refresh;
  }

  @Override
  public final void onAnimationStart(Animation v) {
  }

  @Override
  public final void onAnimationEnd(Animation v) {
    if (shouldRefresh) {
      Runnable finisher = new RefreshRunnable(0,this);
      menu.postDelayed(finisher, 0);
    }
  }

  @Override
  public final void onAnimationRepeat(Animation v) {
  }

}
