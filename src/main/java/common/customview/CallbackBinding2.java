/*
 * Observer that casts each observed value to ArrayList and stores it in the captured pager adapter
 * as its member list.
 */
package common.customview;

import java.util.ArrayList;

public final class CallbackBinding2 implements androidx.lifecycle.Observer {
    public final int kind;
    public final MemberListDialog.PagerAdapter adapter;

    public CallbackBinding2(MemberListDialog.PagerAdapter pagerAdapter, int kind) {
        this.kind = kind;
        this.adapter = pagerAdapter;
    }

    @Override
    public final void onChanged(Object obj) {
        // Every kind reaches the same setMemberList call; a value that is not an ArrayList makes
        // the cast throw ClassCastException.
        switch (this.kind) {
            case 0:
                this.adapter.setMemberList((ArrayList) obj);
                return;
            default:
                (this.adapter).setMemberList((ArrayList) obj);
                return;
        }
    }
}
