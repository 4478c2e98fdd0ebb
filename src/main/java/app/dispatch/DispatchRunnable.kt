package app.dispatch

import com.velbetro.sayhi.profile.ImageViewActivity2
import common.customview.LoopTransitionDrawable

/**
 * The branch is chosen by kind, and payload must be the type that branch casts to, or a
 * ClassCastException is thrown. Any other kind does nothing.
 */
class DispatchRunnable(val payload: Any?, val kind: Int) :
    Runnable {
    override fun run() {
        when (kind) {
            9 -> ImageViewActivity2.hideZoomControls(payload as ImageViewActivity2)
            10 -> (payload as LoopTransitionDrawable).applyReverseState()
        }
    }
}
