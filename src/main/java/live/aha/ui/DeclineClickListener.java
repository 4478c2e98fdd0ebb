/*
 * Handles the Decline button of an incoming add-contact dialog. It sends an "addDecline" event
 * carrying the request's timestamp, sender and target over the controller's RTC client and then
 * dismisses the dialog; unlike accepting, it stores nothing locally. If sending throws, for
 * example while the client is still null, the error is printed and the dialog stays open.
 */
package live.aha.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.effect.JsonMessage;

import org.json.JSONObject;

final class DeclineClickListener implements View.OnClickListener {
    
    final CallMatchController controller;
    final String target;
    final String from;
    final long timestamp;
    final AlertDialog dialog;
    DeclineClickListener(
            CallMatchController controller, 
            long timestamp, 
            String from, 
            String target,
            AlertDialog dialog) {
        this.controller = controller;
        this.timestamp = timestamp;
        this.from = from;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        final String from = this.from;
        final String target = this.target;
        try{
            JSONObject data = new JSONObject();
            data.put("e","addDecline");
            data.put("ts", timestamp);
            data.put("d", from);
            data.put("h", target);
            CallMatchController.getRtcClient(controller).sendEvent(JsonMessage.wrap(data));
            dialog.dismiss();
        }catch(Exception e ) {
            e.printStackTrace();
        }
    }

}
