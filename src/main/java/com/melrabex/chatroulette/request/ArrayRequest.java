/*
 * Fetches a GET reply and, when its "r" code is 0, turns each object of its "d" array into an item
 * through parseItem and gathers the non-null results in items. The iterator reads jsonResponse, so
 * it only works after getJSONResult has stored a reply; its position lives in the index field,
 * which starts at -1.
 */
package com.melrabex.chatroulette.request;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each element of the "d" array is turned into an item by parseItem.
 */
public abstract class ArrayRequest<T> extends BaseRequest implements
		Iterable<T> {
	protected int index = -1;
	/**
	 * Last valid position, set by iterator() to length minus 1; for a three-element "d" it is 2,
	 * so hasNext turns false once index reaches 2.
	 */
	protected int maxIndex;

	protected final ArrayList<T> items = new ArrayList<>();
	public JSONObject jsonResponse;

	/**
	 * Returns the server's "r" code, 103 when a needed session id is missing
	 * and 888 on failure. On success the items of "d" are collected.
	 */
	public int getJSONResult() {
		int mResponse = 888;
		try {
			if (sSessionId != null || !mAddSessionId) {
				// A null reply makes the getInt below throw, which ends in 888.
				jsonResponse = request.fetchJson(getRequestURL(), true);
				mResponse = jsonResponse.getInt("r");
				if (mResponse == 0) {
					ArrayList<T> retData = this.items;
					Iterator<T> iterator = iterator();
					if (iterator != null) {
						while (iterator.hasNext()) {
							T obj = iterator.next();
							// An element that fails to parse comes back null from next() and is
							// skipped.
							if (obj != null)
								retData.add(obj);
						}
					} else {
						// iterator() gives null when reading "d" throws, so an r of 0 without a
						// usable array is reported as 888.
						mResponse = 888;
					}
				}
			} else {
				mResponse = 103;
			}
		} catch (Exception e) {
			mResponse = 888;
			e.printStackTrace();
		}
		return mResponse;
	}

	@Override
	public final Iterator<T> iterator() {
		try {
			final JSONArray array = jsonResponse.getJSONArray("d");
			if (array == null)
				return null;
			maxIndex = array.length() - 1;
			return new Iterator<T>() {
				@Override
				public boolean hasNext() {
					return index < maxIndex;
				}

				@Override
				public T next() {
					try {
						return parseItem(array.getJSONObject(++index));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				public void remove() {

				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A JSONException thrown here is caught in next(), which then yields null.
	 */
	protected abstract T parseItem(JSONObject array) throws JSONException;

	public ArrayRequest() {
		super(true);
	}

	public final ArrayList<T> getItems() {
		return items;
	}
}
