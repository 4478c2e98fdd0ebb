/*
 * Stateless callback that passes the update code and payload unchanged to the static
 * MemberListDialog$1.onPageEvent.
 */
package common.customview;

import call.UpdateCallback;

/** Передаёт результат обновления в MemberListDialog$1.onPageEvent. */
public final class MemberListStaticUpdater implements UpdateCallback {

    @Override
    public void onUpdate(int type, Object payload) {
        MemberListDialog$1.onPageEvent(type, payload);
    }
}
