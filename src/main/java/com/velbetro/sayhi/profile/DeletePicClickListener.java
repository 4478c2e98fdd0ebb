/*
 * Deletes the image named by the activity's intent data, and its thumbnail. It then finishes the
 * activity with RESULT_OK, copying two extras from the launching intent into the result.
 */
package com.velbetro.sayhi.profile;

import app.chat.ChatMessageUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.File;

final class DeletePicClickListener implements View.OnClickListener {

	final Activity activity;
	
	DeletePicClickListener(Activity act) {
		activity=act;
	}

	@Override
	public final void onClick(View v) {

		final Intent intent = activity.getIntent();
		final String path = intent.getData().toString();
				
		final File imf = new File(path);
		imf.delete();

		// The thumbnail path is derived from the same path. File.delete returns false rather than
		// throwing when a file is absent, so a missing file does not stop the finish.
		final String pictureUrl=ChatMessageUtils.toThumbName(path);
		final File f = new File(pictureUrl);
		f.delete();
		
		final Intent data = new Intent();
		// Absent extras come back as -1 for the long and null for the string.
		data.putExtra("live.aha.dt", 
				activity.getIntent().getLongExtra("live.aha.dt",-1L));
		data.putExtra("live.aha.dt2", 
				activity.getIntent().getStringExtra("live.aha.dt2"));
		
		
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
		


	}



}
