/*
 * Runs a posted menu action chosen by type: 0 treats target as a HideOnEndListener and collapses
 * its menu, while any other type treats it as an ArcMenuDragListener and animates the inner menu's
 * toggle before calling rotate(45, 0).
 */
package com.renlevik.view.arcmenu;

public final class MenuActionRunnable implements Runnable {
  public final int type;
  public final Object target;

  public MenuActionRunnable(Object obj, int type) {
    this.type = type;
    target = obj;
  }

  @Override public final void run() {
    switch (type) {
      case (0):
        ArcMenuBase.finishCollapse(((HideOnEndListener) target).menu);
        break;
      default:
        ArcMenuFlat mf = ((ArcMenuDragListener) target).menu;
        mf.menu.toggle(true);
        mf.rotate(45, 0);
        break;
    }
  }
}
