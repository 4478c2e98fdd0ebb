/*
 * Loads the items the user can withdraw and hands them to a callback. loadItems builds the request
 * and gets a result code from getJSONResult. On code 0 it reads an optional em email and parses
 * each entry of the d array with PurchaseInfo.parse, passing a Pair of email and list. The private
 * constructor encrypts the session id and stats parameters into ed.
 */
package app.network.call;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;

import call.UpdateCallback;
import androidx.core.util.Pair;
import app.effect.PurchaseInfo;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;

public final class WithdrawItemRequest extends JsonRequest{
	
	public static void loadItems(final Activity act, final UpdateCallback callback) {
		 try {
			 final JsonRequest req = new WithdrawItemRequest(act);
			 final int rc = req.getJSONResult();
			 if(rc == 0) {
				String email =  req.response.optString("em", "");
				
				final JSONArray offerJAry = req.response.getJSONArray("d");
				final int len = offerJAry.length();
				final ArrayList<PurchaseInfo> offerList = new ArrayList<PurchaseInfo>(len);
				for(int i = 0; i < len; i++ ) {
					offerList.add(PurchaseInfo.parse(offerJAry.getJSONObject(i)));
				}
				callback.onUpdate(0, new Pair<>(email, offerList));
			} else {
				callback.onUpdate(rc, null);
			}
		 } catch (Exception e) {
			// Any exception, including one malformed entry in d, is reported as code 159 with null
			// data.
			e.printStackTrace();
			callback.onUpdate(159,null);
		 }
	
	}
	
	private WithdrawItemRequest(Context act) {
		super(false, true);
		StringBuilder sb = new StringBuilder();
		sb.append("s=").append(BaseRequest.sSessionId).append("&");
		AppUtils.appendStatsParams(act, sb);
		request.addParam("ed", EncryptedRequest.encryptParams(sb.toString()));
	}

	@Override
	protected String getRequestURL() {
		return "https://cdn.example/aha/withdraw_item";
	}

}
