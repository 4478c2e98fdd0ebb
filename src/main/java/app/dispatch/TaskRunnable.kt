package app.dispatch

import com.velbetro.sayhi.profile.ProfileOthersNewActivity
import common.customview.LoopTransitionDrawable

/**
 * The branch is chosen by kind, and payload must be the type that branch casts to, or a
 * ClassCastException is thrown. Any other kind does nothing.
 */
class TaskRunnable(val payload: Any?, val kind: Int) :
    Runnable {
    override fun run() {
        when (kind) {
            6 -> ProfileOthersNewActivity.refreshProfile(payload as ProfileOthersNewActivity)
            7 -> (payload as LoopTransitionDrawable).sleepThenPostReverse()
        }
    }
}
