/*
 * Toggles the drag listener's inner menu with animation, then calls rotate(0, 45) on its
 * ArcMenuFlat, the reverse arguments of MenuActionRunnable's other branch.
 */
package com.renlevik.view.arcmenu;

public final class OpenRunnable implements Runnable {
  public final ArcMenuDragListener holder;

  public OpenRunnable(ArcMenuDragListener holder) {
    this.holder = holder;
  }

  @Override
  public final void run() {
    ArcMenuFlat mf = holder.menu;
    mf.menu.toggle(true);
    mf.rotate(0, 45);
  }
}
