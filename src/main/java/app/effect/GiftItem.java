/*
 * Parses one gift entry from JSON into immutable fields. The image key drives both the ImageCache
 * and its price lookup.
 */
package app.effect;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class GiftItem {
	public final ImageCache image;
	public final String note;
	public final String label;
	public final int count;
	public final int tier;
	public final long timestamp;
	public final int giftType;

	private GiftItem(Context context, String label, String note, int count, int giftIndex, String image, long timestamp, int giftType) {
		this.image = new ImageCache(context, image);
		this.count = count;
		this.note = note;
		this.label = label;
		this.timestamp = timestamp;
		this.giftType = giftType;
		this.tier = giftIndex;
	}

	public static GiftItem fromJson(Context context, JSONObject jobj) throws JSONException {
		String image = jobj.getString("d");
		// A bare number such as "7" becomes "g-st_7". The key then has the prefix form, and
		// lookupPrice reads its digits after the '_'.
		if (image.indexOf('_') == -1) {
			image = "g-st_" + image;
		}

		// Keys read with opt fall back to defaults ("c1" to -1, "gt" to 0), while a missing "f",
		// "num", "ts" or "d" throws JSONException.
		final int tier = jobj.optInt("c1", -1);
		return new GiftItem(
				context,
				jobj.getString("f"),
				jobj.optString("n"),
				jobj.getInt("num"),
				tier,
				image,
				jobj.getLong("ts"),
				jobj.optInt("gt", 0)
		);
	}

	@Override
	public final boolean equals(Object o) {
		final GiftItem gi = (GiftItem) o;
		return gi.label.equals(label) && gi.timestamp == timestamp && gi.image.getKey().equals(image.getKey());
	}
}
