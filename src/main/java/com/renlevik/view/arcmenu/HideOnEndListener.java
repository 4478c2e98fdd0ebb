/*
 * When the selected item's hide animation ends, posts a type-0 MenuActionRunnable, which collapses
 * the menu through ArcMenuBase.finishCollapse on a later message-loop pass.
 */
package com.renlevik.view.arcmenu;

import android.view.animation.Animation;

final class HideOnEndListener implements Animation.AnimationListener {
  final ArcMenuBase menu;

  HideOnEndListener(ArcMenuBase m) {
    menu = m;
  }

  @Override
  public final void onAnimationEnd(Animation v) {
    Runnable hider = new MenuActionRunnable(this,0);
    menu.postDelayed(hider, 0);
  }

  @Override
  public final void onAnimationStart(Animation v) {
  }

  @Override
  public final void onAnimationRepeat(Animation v) {
  }

}
