/*
 * Stateless callback that passes the result code and data unchanged to the static
 * UserProfileDialog.onRequestResult.
 */
package common.customview;

import call.UpdateCallback;

/** Передаёт результат обновления в UserProfileDialog.onRequestResult. */
public final class UserProfileUpdateListener implements UpdateCallback {

    @Override
    public void onUpdate(int resultCode, Object data) {
        UserProfileDialog.onRequestResult(resultCode, data);
    }
}
