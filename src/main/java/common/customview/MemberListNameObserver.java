/*
 * Observer that casts each delivered value to String and passes it to
 * MemberListDialog.refreshAdapters as the last argument, after the captured room id and pager
 * adapter.
 */
package common.customview;

/** Передаёт полученную строку в MemberListDialog.refreshAdapters вместе с захваченной строкой и пейджером. */
public final class MemberListNameObserver implements androidx.lifecycle.Observer {

    public final String roomId;
    public final MemberListDialog.PagerAdapter pagerAdapter;

    public MemberListNameObserver(MemberListDialog.PagerAdapter pagerAdapter, String roomId) {
        this.roomId = roomId;
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public void onChanged(Object value) {
        // A value that is not a String throws ClassCastException here.
        String nick = (String) value;
        MemberListDialog.refreshAdapters(roomId, pagerAdapter, nick);
    }
}
