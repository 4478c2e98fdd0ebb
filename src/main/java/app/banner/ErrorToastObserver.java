/*
 * Shows a short "try later" error toast on the given activity when an observed value equals the
 * message fixed at construction; any other value is ignored.
 */
package app.banner;

import androidx.lifecycle.Observer;

import app.util.AppUtils;

import com.velbetro.sayhi.viewhelper.AnimListActivity;

import live.aha.ui.R;

public final class ErrorToastObserver implements Observer {
    public final String expectedMessage;
    public final AnimListActivity activity;

    public ErrorToastObserver(final AnimListActivity animListActivity, final String expected) {
        this.activity = animListActivity;
        expectedMessage = expected;
    }

    @Override
    public final void onChanged(final Object value) {
        // A value that is not a String throws ClassCastException here, while null simply fails the
        // equals check below.
        final String message = (String) value;

        // 检查收到消息
        if (expectedMessage.equals(message)) {
            AppUtils.showShortToast(activity, R.string.error_try_later);
        }
    }
}
