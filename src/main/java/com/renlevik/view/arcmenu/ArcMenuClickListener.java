/*
 * Forwards a click to the user listener stored on the ArcMenuFlat after turning off the inner
 * menu's labels; a null listener just skips forwarding.
 */
package com.renlevik.view.arcmenu;

import android.view.View;

final class ArcMenuClickListener implements View.OnClickListener {
		
	final ArcMenuFlat menu;
	
	ArcMenuClickListener(ArcMenuFlat m) {
		menu = m;
	}
	
	@Override
	public final void onClick(View v) {
	  final ArcMenuFlat m = menu;
	  m.menu.setLabelsEnabled(false);
	  final View.OnClickListener userListener = m.clickListener;
	  if (userListener != null)
	    userListener.onClick(v);
	}
	
}
