/*
 * Calls startIdleAnimations on the menu reached through the listener that posted it: action 0
 * expects a RefreshOnEndListener and any other action an ArcMenuAnimListener, so a mismatched pair
 * throws ClassCastException.
 */
package com.renlevik.view.arcmenu;

import android.view.animation.Animation;

public final class RefreshRunnable implements Runnable {
  public final int action;
  public final Animation.AnimationListener listener;

  public RefreshRunnable(int action, Animation.AnimationListener listener) {
    this.action = action;
    this.listener = listener;
  }

  @Override public final void run() {
    switch (action) {
      case (0):
        ((RefreshOnEndListener) listener).menu.startIdleAnimations();
        break;
      default:
        ((ArcMenuAnimListener) listener).menu.startIdleAnimations();
        break;
    }
  }
}
