/*
 * Runnable that performs one of three actions chosen by its constructor. Kind 0 sends a
 * ZanUserRequest for a user id and reports the status, or 159 if it throws. Kind 1 delegates to
 * FriendSyncManager.fetchAndStore. Kind 2 can release a video renderer and then hand a bitmap to
 * the callback. The generic value, target and flag fields change meaning with kind.
 */
package app.chat.action;

import app.util.FriendSyncManager;
import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.ResultCallback;
import call.UpdateCallback;
import profileui.ProfileReloadHandler;

import android.content.Context;
import android.graphics.Bitmap;

import org.webrtc.AHASurfaceViewRenderer;

public final class ResultDispatchRunnable implements Runnable{

	public final Object value;
	public final Object target;
	public final int kind;
	public final boolean flag;
	public final UpdateCallback callback;

	/**
	 * Kind 0: target is the context, value is hiId, and flag is passed to the request.
	 */
	public ResultDispatchRunnable(final Context context, final String hiId, final boolean freeGift,final ProfileReloadHandler handler) {
		kind = 0;
		target = context;
		value = hiId;
		flag = freeGift;
		callback = handler;
	}
	/**
	 * Kind 1: value is the sync manager, target the context, and flag the freeGift argument.
	 */
	public ResultDispatchRunnable(final FriendSyncManager friendSyncManager, final Context context, boolean freeGift,
			ResultCallback resultcallback) {
		kind = 1;
		value = friendSyncManager;
		target = context;
		flag = freeGift;
		callback = resultcallback;
	}
	/**
	 * Kind 2: value is the bitmap, target the renderer, and flag tells whether to release it.
	 */
	public ResultDispatchRunnable(Bitmap value2, UpdateCallback callback2, AHASurfaceViewRenderer target2,boolean release) {
		kind = 2;
		value = value2;
		target = target2;
		flag=release;
		callback = callback2;
	}
	@Override
	public void run() {
		switch (kind) {
			case 0:{
				final Context context = (Context)target;
				final String hiId = (String)value;
				try {
					// The like request takes context, the remove flag and hiId.
					final JsonRequest request = new ZanUserRequest(context, flag, hiId);
					final int stat = request.getJSONResult();
					if (callback != null) {
						callback.onUpdate(stat, null);
						
					}
				}catch (final Exception ex) {
					ex.printStackTrace();
					if (callback != null) {
						// Any exception from building or running the request is reported to the
						// callback as status 159.
						callback.onUpdate(159, null);
					}
				}

				break;
			}
			case 1:
				FriendSyncManager.fetchAndStore((FriendSyncManager)value, (Context)target, flag, callback);
				break;

			default:{
				AHASurfaceViewRenderer surfaceViewRenderer = (AHASurfaceViewRenderer) target;
				Bitmap bitmap = (Bitmap) value;
				// The renderer is released before the callback, so the callback receives the
				// bitmap after release.
				if(flag)surfaceViewRenderer.release();
				// A null bitmap skips the callback entirely.
				if (bitmap != null) {
					callback.onUpdate(0, bitmap);
				}
		    }
		}
	}
}
