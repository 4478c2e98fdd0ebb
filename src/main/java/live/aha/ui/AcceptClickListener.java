/*
 * Handles the Accept button of an incoming add-contact dialog. It sends an "addAccept" event
 * carrying the request's timestamp, sender and target over the controller's RTC client and
 * dismisses the dialog. Unless the target already has a local record, it then asks FriendManager
 * to add the friend, and an AcceptUpdateListener reports the outcome.
 */
package live.aha.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;

import app.effect.JsonMessage;

import org.json.JSONObject;

final class AcceptClickListener implements View.OnClickListener {
    
    final CallMatchController controller;
    final Activity activity;
    final String target;
    final String from;
    final long timestamp;
    final AlertDialog dialog;
    AcceptClickListener(
            CallMatchController controller, 
            long timestamp, 
            String from, 
            String target,
            AlertDialog dialog, 
            Activity activity) {
        this.controller = controller;
        this.timestamp = timestamp;
        this.from = from;
        this.target = target;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final Activity a = this.activity;
        final String from = this.from;
        final String target = this.target;
        try{
            JSONObject data = new JSONObject();
            data.put("e","addAccept");
            data.put("ts", timestamp);
            data.put("d", from);
            data.put("h", target);
            // getRtcClient returns the field set by bindClient; if it is still null the call
            // throws, the catch below prints it, and the dialog stays open.
            CallMatchController.getRtcClient(controller).sendEvent(JsonMessage.wrap(data));
            dialog.dismiss();
            
            
            // An existing record skips the local add, but the accept event has already gone to the
            // peer.
            if (ChatDataHelper.hasRecord(a, target)) {
                return;
            }
            FriendManager fm = FriendManager.getInstance();
            // The callback keeps this listener so it can reach the activity for its toast.
            fm.addFriend(a, target, from, new AcceptUpdateListener(this));
        }catch(Exception e ) {
            e.printStackTrace();
        }
    }
}
