/*
 * Runs ArcMenuBase.finishCollapse on the menu held by the SelectionEndListener that posted it.
 */
package com.renlevik.view.arcmenu;

public final class HideRunnable implements Runnable {
  public final ArcMenuBase.SelectionEndListener source;

  public HideRunnable(ArcMenuBase.SelectionEndListener s) {
    source = s;
  }

  @Override public final void run() {
    ArcMenuBase.finishCollapse(source.menu);
  }
}
