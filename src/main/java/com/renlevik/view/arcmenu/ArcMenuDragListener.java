/*
 * Touch listener for a draggable view: touch down opens the inner menu if it was closed, moving
 * drags the view and updates the menu's highlight, and release selects the highlighted item and
 * lays out the center button again.
 */
package com.renlevik.view.arcmenu;

import android.view.MotionEvent;
import android.view.View;

final class ArcMenuDragListener implements View.OnTouchListener {
	final ArcMenuFlat menu;
	private float lastRawY;
	private float lastRawX;
	/**
	 * True only when this gesture opened the menu at touch down; false when the menu was already
	 * expanded.
	 */
	private boolean menuWasOpen;

	ArcMenuDragListener(ArcMenuFlat pieMenu) {
		menu = pieMenu;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final ArcMenuFlat outerMenu = menu;
		final boolean innerMenuOpened = outerMenu.menu.expanded;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			lastRawX = event.getRawX();
			lastRawY = event.getRawY();

			if (!innerMenuOpened) {
				menu.menu.setLabelsEnabled(false);
				menuWasOpen = true;
				menu.menu.showItems();
				menu.post(new OpenRunnable(this));
			} else {
				menuWasOpen = false;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float gotDx = event.getRawX() - lastRawX;
			float gotDy = event.getRawY() - lastRawY;

			// Shifts the view by the raw pointer delta since the last event, so a 10 px move right
			// moves all four edges right by 10.
			int l = view.getLeft() + (int) gotDx;
			int t = view.getTop() + (int) gotDy;
			int r = view.getRight() + (int) gotDx;
			int b = view.getBottom() + (int) gotDy;

			view.layout(l, t, r, b);

			lastRawX = event.getRawX();
			lastRawY = event.getRawY();

			// The dragged view is hidden while updateHighlight reports true and shown again
			// otherwise.
			if (menu.menu.updateHighlight((int) lastRawX, (int) lastRawY)) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}

			break;
		}
		case MotionEvent.ACTION_UP: {
			final boolean itemSelected = outerMenu.menu.selectHighlighted();
			if (menuWasOpen) {
				if (itemSelected) {
					outerMenu.layoutCenterButton();
					outerMenu.menu.setLabelsEnabled(false);
				} else {
					outerMenu.layoutCenterButton();
					outerMenu.menu.setLabelsEnabled(true);
				}
			} else {
				outerMenu.menu.setLabelsEnabled(false);
				if (!itemSelected) {
					outerMenu.menu.showItems();
					outerMenu.post(new MenuActionRunnable(this, 1));
				}
				outerMenu.layoutCenterButton();
			}
			view.setVisibility(View.VISIBLE);
			break;
		}
		}

		return true;
	}
}
