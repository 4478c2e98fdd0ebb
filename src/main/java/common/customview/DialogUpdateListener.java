package common.customview;

import call.UpdateCallback;

public final class DialogUpdateListener implements UpdateCallback {
    // Selects which dialog or adapter receives the update.
    public final int kind;
    public final Object target;

    public DialogUpdateListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // callback.UpdateCallback
    public final void onUpdate(int i, Object obj) {
        int kind = this.kind;
        Object target = this.target;
        // Kinds 0 to 2 each fix the target type. Any other value, including negatives, falls
        // through to UserProfileDialog. A target that doesn't match its kind throws
        // ClassCastException.
        switch (kind) {
            case 0:
                RoomSearchDialog.CountryListAdapter.onCountryDataChanged((RoomSearchDialog.CountryListAdapter) target, i, obj);
                return;
            case 1:
                ((BlockUserListDialog) target).onUserListLoaded(i, obj);
                return;
            case 2:
                ((RoomReportAbuseDialog) target).postResult(i, obj);
                return;
            default:
                // The other kinds were for a user-profile dialog whose members are not in this
                // tree; nothing constructs them.
                return;
        }
    }
}
