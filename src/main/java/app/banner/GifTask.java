/*
 * Runnable with two jobs chosen by type: 0 encodes the dialog's frames using the given context,
 * and any other value fetches a page of Tenor GIFs and posts it to a LiveData.
 */
package app.banner;

import androidx.lifecycle.MutableLiveData;

import android.content.Context;

import com.velbetro.sayhi.viewhelper.AnimListActivity;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;

import org.json.JSONObject;

public final class GifTask implements Runnable {
	final private int type;
	final private Object obj;
	final private Object obj2;

	public GifTask(int type, Object obj, Object obj2) {
		this.type = type;
		this.obj = obj;
		this.obj2 = obj2;
	}

	@Override
	public void run() {
		switch (type) {
		case 0:
			AnimListActivity.GifEncoderDialog.encodeFrames((AnimListActivity.GifEncoderDialog) obj, (Context) obj2);
			break;
		default:
			// The two query strings are passed in order to fetchGifs, and the first also labels
			// the resulting page.
			String[] query = (String[]) this.obj;
			MutableLiveData result = (MutableLiveData) this.obj2;
			JSONObject json = TenorGifHelper.fetchGifs(query[0], query[1]);
			// postValue works from any thread; a null response still posts a page built from the
			// first query string alone, so the observer gets a result either way.
			if (json != null) {
				result.postValue(new TenorGifHelper.SearchPage(query[0], json));
			} else {
				result.postValue(new TenorGifHelper.SearchPage(query[0]));
			}
			break;
		}
	}
}
