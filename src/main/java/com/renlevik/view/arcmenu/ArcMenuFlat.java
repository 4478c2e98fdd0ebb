/*
 * A RelativeLayout that hosts an ArcMenuBase with a center button drawn over it. The constructor
 * picks the button type: a themed FloatingActionButton driven by a drag touch listener, or a plain
 * ImageView whose clicks go through DispatchingClickListener. toggleMenu opens and closes the
 * menu, and a touch on the layout while expanded closes it; both pair the toggle with a 45-degree
 * turn of the button. onLayout places the menu first and then centers the button on the menu's
 * center point.
 */
package com.renlevik.view.arcmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.theme.ThemeManager;

import handlers.DispatchingClickListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velbetro.sayhi.ChatActivity;

import live.aha.ui.R;

public class ArcMenuFlat extends RelativeLayout {

	protected ImageView centerButton;
	protected OnClickListener clickListener;

	public static int defaultRadius;
	/** Tint of the item arrows; 0 leaves them as drawn. */
	public static int arrowColor;

	/**
	 * Subclasses pass in the menu type and whether the center button is touchable. The menu is
	 * added first so that the button, added last, draws on top of it.
	 */
	protected ArcMenuFlat(final Context context, final AttributeSet attributeSet, final int defStyle,
			final ArcMenuBase menu, final boolean touchable) {
		super(context, attributeSet, defStyle);
		this.menu = menu;
		addView(menu);

		final int min_radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
				getContext().getResources().getDisplayMetrics());

		menu.setMinRadius(min_radius);

		menu.setClickListener(new ArcMenuClickListener(this));

		if (touchable) {
			final FloatingActionButton fab = new FloatingActionButton(context, null);
			fab.setId(R.id.fab);

			final int color = ThemeManager.getSelectionColor();
			final int color2;
			// A selection color of 0 falls back to a fixed color. Otherwise the top byte is forced
			// to ff so the tint is opaque, for example 0x123456 becomes 0xff123456.
			if (color == 0) {
				color2 = 0xff34b6e4;
			} else {
				color2 = 0xff000000 | color;
			}
			// All three states get the same color, so the button keeps its tint when pressed or
			// disabled.
			int[][] states = new int[][]{
					new int[] { android.R.attr.state_pressed},
					new int[] { android.R.attr.state_enabled},
					new int[] {-android.R.attr.state_enabled}
			};
			int[] colors = new int[] {
					color2,
					color2,
					color2
			};
			ColorStateList csl = new ColorStateList(states, colors);

			fab.setBackgroundTintList(csl);
			fab.setRippleColor(color2);

			fab.setScaleType(ImageView.ScaleType.CENTER);
			centerButton = fab;
			// The touchable button gets no click listener; taps and drags are left to
			// ArcMenuDragListener.
			centerButton.setOnClickListener(null);
			centerButton.setOnTouchListener(new ArcMenuDragListener(this));
		} else {
			final ImageView imgview = new ImageView(getContext());

			centerButton = imgview;
			centerButton.setOnClickListener(new DispatchingClickListener(this, 0));
		}

		setOnTouchListener(touchListener);
		addView(centerButton);
	}

	public static void toggleMenu(ArcMenuFlat flat) {
		final ArcMenuBase menu = flat.menu;
		// When toggle returns true the button turns from 0 to 45 degrees, otherwise it turns back;
		// the labels then follow the menu's expanded state.
		if (menu.toggle(true)) {
			flat.rotate(0, 45);
		} else {
			flat.rotate(45, 0);
		}
		menu.setLabelsEnabled(menu.expanded);
	}

	public ArcMenuFlat(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0, new ArcMenuBase(context), false);
	}

	public ArcMenuFlat(Context context, AttributeSet attributeSet, int i) {
		this(context, attributeSet, i, new ArcMenuBase(context), false);
	}

	public ArcMenuBase menu;

	/**
	 * Each item is a FloatingActionButton with the same tint as the center button. itemId becomes
	 * its view id, and text is added to the menu with it.
	 */
	public final void addItem(final int rid, final int itemId, final String text) {
		final FloatingActionButton item = new FloatingActionButton(getContext(), null);
		item.setScaleType(ImageView.ScaleType.CENTER);
		item.setImageResource(rid);

		final int color = ThemeManager.getSelectionColor();
		final int color2;
		if (color == 0) {
			color2 = 0xff34b6e4;
		} else {
			color2 = 0xff000000 | color;
		}
		int[][] states = new int[][]{
				new int[] { android.R.attr.state_pressed},
				new int[] { android.R.attr.state_enabled},
				new int[] {-android.R.attr.state_enabled}
		};
		int[] colors = new int[] {
				color2,
				color2,
				color2
		};
		ColorStateList csl = new ColorStateList(states, colors);

		item.setBackgroundTintList(csl);
		item.setRippleColor(color2);

		item.setId(itemId);
		menu.addItem(item, text);
	}

	public final void collapse() {
		menu.rebuildViews();
	}

	private boolean rotatable = false;

	// a touch outside the items closes an expanded menu
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public final boolean onTouch(final View view, final MotionEvent motionEvent) {
			final ArcMenuBase arcmenu = menu;
			// Consumes the touch only while expanded; when the menu is closed it returns false, so
			// the touch is not taken here.
			if (arcmenu.expanded) {
				arcmenu.toggle(true);
				menu.setLabelsEnabled(false);
				rotate(45, 0);
				return true;
			} else {
				return false;
			}
		}
	};

	protected final void layoutCenterButton() {
		final ArcMenuBase arcmenu = menu;
		final int[] point = arcmenu.getCenter();
		final int x = point[0];
		final int y = point[1];

		final int size;
		final Drawable icon = centerButton.getDrawable();
		// A plain ImageView is sized by its icon's intrinsic width, while a FloatingActionButton
		// or an iconless ImageView uses itemSize. For example, center (200, 500) with size 56
		// gives bounds 172, 472, 228, 528, and an odd size loses a pixel to integer halving.
		if (!(centerButton instanceof FloatingActionButton) && icon != null) {
			size = icon.getIntrinsicWidth();
		} else {
			size = arcmenu.itemSize;
		}

		centerButton.layout(x - (size / 2), y - (size / 2), x + (size / 2), y + (size / 2));
	}

	public final void rotate(final int start, final int end) {
		// Does nothing until enableRotation is called. Filling before and after holds the end
		// angle once the 300 ms animation finishes.
		if (rotatable) {
			final Animation anim = new RotateAnimation(start, end, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setFillBefore(true);
			anim.setFillAfter(true);
			anim.setDuration(300);
			centerButton.startAnimation(anim);
		}
	}

	public final void enableRotation() {
		rotatable = true;
	}

	public final void applyIconTheme(final ChatActivity activity) {
		final Drawable drawable = activity.getDrawable(R.drawable.widget_icon_plus);
		final int color = ThemeManager.getCardColor();
		if (color == 0) {
			drawable.clearColorFilter();
		} else {
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}

		final ImageView button = centerButton;
		if (button instanceof ImageView) {
			button.setImageDrawable(drawable);
		} else {
			((ImageView) button.findViewById(R.id.fab)).setImageDrawable(drawable);
		}
	}

	public final void setClickListener(final OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	protected void onLayout(boolean z, int l, int t, int r, int b) {
		// The menu's left edge is l less the parent's left padding, and its bottom is b less the
		// parent's top padding; t and r are not used.
		final View parent = (View) getParent();

		final int top = parent.getPaddingTop();
		final int left = parent.getPaddingLeft();

		final ArcMenuBase arcmenu = menu;
		arcmenu.layout(l - left, b - arcmenu.getMeasuredHeight() - top, arcmenu.getMeasuredWidth() + l - left,
				b - top);
		layoutCenterButton();
	}


	@Override
	public final void setVisibility(final int visibility) {
		final ImageView button = centerButton;
		// A FloatingActionButton hides and shows with its own animation while this layout stays as
		// it is; any other button changes the whole layout's visibility.
		if (button instanceof FloatingActionButton) {
			final FloatingActionButton fab = (FloatingActionButton) button;
			if (visibility != View.VISIBLE) {
				fab.hide();
			} else {
				fab.show();
			}
		} else {
			super.setVisibility(visibility);
		}
	}
}
