package ui;

import android.view.View;

/** Listener types of MemberAdapter. */
public final class MemberAdapterListener {
    private MemberAdapterListener() {
    }

    /**
     * Click on a member row: the clicked view (the seat or microphone button, or the row itself
     * for the manage action, then with position -1), the row's position and its user id.
     */
    public interface OnMemberClickListener {
        void onMemberClick(View view, int position, String userId);
    }
}
