/*
 * Update callback that ignores every code and result passed to it.
 */
package com.velbetro.sayhi;

import call.UpdateCallback;

final class EmptyUpdateCallback implements UpdateCallback {

	@Override
	public void onUpdate(int arg0, Object arg1) {
	}

}
