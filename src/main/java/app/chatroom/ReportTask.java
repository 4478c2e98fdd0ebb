/*
 * Sends a ReportRequest built from the stored fields and passes its result code to the callback
 * with null data. The request runs on whichever thread calls run().
 */
package app.chatroom;

import call.UpdateCallback;

public final class ReportTask implements Runnable {
    public final String roomId;
    public final String targetId;
    public final int reasonCode;
    public final String reasonText;
    public final String keyword;
    public final UpdateCallback callback;

    public ReportTask(String k, String t, int r, String rea, String wd, UpdateCallback cb) {
        this.roomId = k;
        this.targetId = t;
        this.reasonCode = r;
        this.reasonText = rea;
        this.keyword = wd;
        this.callback = cb;
    }

    @Override
    public void run() {
        try {
            ReportRequest r = new ReportRequest(reasonCode, roomId, targetId, reasonText, keyword);
            callback.onUpdate(r.getJSONResult(), null);
        } catch (Exception ex) {
            // Exceptions are printed and the callback is not called.
            ex.printStackTrace();
        }
    }
}
