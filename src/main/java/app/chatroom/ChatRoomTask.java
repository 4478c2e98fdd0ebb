/*
 * Wraps one of two deferred actions in a Runnable. Kind 0 is a bonus fetch, with value as the
 * bonus kind and target as the callback. Kind 1 shows a report result on a RoomReportAbuseDialog,
 * with value as the report kind.
 */
package app.chatroom;

import call.UpdateCallback;

import common.customview.RoomReportAbuseDialog;

/**
 * 통합된 비동기 작업 태스크
 */
public final class ChatRoomTask implements Runnable {
    public final int kind;
    public final int value;
    public final Object target;

    // BonusRequest.fetchBonus(int, UpdateCallback)
    public ChatRoomTask(int bonusKind, UpdateCallback callback) {
        this.kind = 0;
        this.value = bonusKind;
        this.target = callback;
    }

    // RoomReportAbuseDialog.showSendResult(int)
    public ChatRoomTask(RoomReportAbuseDialog dialog, int reportKind) {
        this.kind = 1;
        this.value = reportKind;
        this.target = dialog;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // fetchBonus performs the request on whichever thread runs this task.
                BonusRequest.fetchBonus(value, (UpdateCallback) target);
                break;
            default:
                ((RoomReportAbuseDialog) target).showSendResult(value);
                break;
        }
    }
}
