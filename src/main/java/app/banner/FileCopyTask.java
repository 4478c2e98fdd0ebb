/*
 * Runnable with three jobs chosen by action: 0 loads a stamp for the suggestion popup, 1 filters
 * animations into a LiveData, and any other value copies one file to another and reports the
 * outcome. The types held by ref, arg and pArg depend on the code.
 */
package app.banner;

import androidx.lifecycle.MutableLiveData;

import call.UpdateCallback;
import app.util.AppUtils;

import com.velbetro.sayhi.viewhelper.SmileyPanel;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public final class FileCopyTask implements Runnable {

	final int action;
	final Object ref;
	final Serializable arg;
	final Object pArg;
	public FileCopyTask(Object ref, Serializable arg, Object pArg, int action) {
		this.action = action;
		this.ref = ref;
		this.arg = arg;
		this.pArg = pArg;
	}

	@Override
	public void run() {
		switch (this.action) {
			case 0:
				WordSuggestPopup.loadStamp((WordSuggestPopup) ref, (String) arg, (WordSuggestPopup.ResultListener) pArg);
				break;
			case 1:
				SmileyPanel.SmileyViewModel.filterAnimations((SmileyPanel.SmileyViewModel) ref, (ArrayList) arg,
					(MutableLiveData) pArg);
				break;
			default:
				final File fromFile = (File) ref;
				final File toFile = (File) arg;
				final UpdateCallback callback = (UpdateCallback) pArg;
				// The callback receives 0 on success or -2 on IOException, always with a null
				// payload, and is called on whatever thread runs this task.
				try {
					AppUtils.copyFile(fromFile, toFile);
					callback.onUpdate(0, null);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					callback.onUpdate(-2, null);
				}
				break;
		}
	}
}
