/*
 * Runnable that holds an action code and an untyped payload and chooses its work only when run.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import app.chat.UserPrefs;

import com.renlevik.plugin.voicemate.VoiceMateFragment;
import com.renlevik.plugin.voicemate.VoiceMateFragment2;

import app.provider.ChatProvider2;

/**
 * action 为 0 时清除新语音留言标记并删除对应消息；
 * 否则在界面仍处于前台时打开铃声选择器。
 */
public final class DeferredAction implements Runnable {
	public final int action;
	public final Object payload;
	
	public DeferredAction(Object payload, int action) {
		this.action = action;
		this.payload = payload;
	}

	@Override
    public final void run() {
		final int action = this.action;
		final Object payload = this.payload;

		switch (action) {
			case 0:
				// Action 0 requires the payload to be a Context. Any exception is printed and
				// swallowed; if the flag write throws, the delete is skipped.
				Context context = (Context) payload;
				final int defaultFlag = VoiceMateFragment.DEFAULT_FLAG;
				try {
					UserPrefs.setVoicemailNew(context, false);
					context.getContentResolver().delete(ChatProvider2.CONTENT_URI, "title=739122771", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;

			default:
				// Every other action code requires a VoiceMateFragment2 payload, or the cast
				// throws ClassCastException.
				VoiceMateFragment2 fragment = (VoiceMateFragment2) payload;
				final int none = VoiceMateFragment2.NONE;
				// The task may run after the fragment has left the foreground, so the picker
				// starts only while the fragment is resumed; otherwise the action is dropped.
				if (fragment.isResumed()) {
					Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
					intent.putExtra("android.intent.extra.ringtone.TYPE", 1);
					// The picker hides the silent entry and shows the default one. It is opened
					// with startActivity, so no selection is returned here.
					intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", false);
					intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", true);
					fragment.startActivity(intent);
				}
		}
    }
}
