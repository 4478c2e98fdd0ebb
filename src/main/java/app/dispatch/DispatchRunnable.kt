package app.dispatch

import androidx.work.impl.background.systemalarm.d_2
import com.facebook.login.DeviceAuthDialog
import com.google.firebase.messaging.FirebaseMessaging
import com.velbetro.sayhi.profile.ImageViewActivity2
import common.customview.LoopTransitionDrawable
import crash.CrashGuard
import dismiss.DismissHandler
import dismiss.DismissReason
import list.ProfileCard
import list.RecyclerAdapter
import offsetscroll.VerticalViewPager
import scheduling.Dispatcher
import util.Outline

/**
 * The branch is chosen by kind, and payload must be the type that branch casts to, or a
 * ClassCastException is thrown. Any kind above 10 falls through to VerticalViewPager.
 */
class DispatchRunnable(val payload: Any?, val kind: Int) :
    Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                Outline.consume(payload)
                Dispatcher.dispatchSingleThreaded()
                throw NullPointerException()
            }
            1 -> com.google.firebase.b_2.b(payload as com.google.firebase.b_2)
            2 -> {
                payload as AutoFillSession
                throw NullPointerException()
            }
            3 -> d_2.c(
                payload as d_2
            )

            4 -> {
                val reason = payload as DismissReason
                // Skip the call while the handler class is flagged as crashing
                if (!CrashGuard.isCrashing(DismissHandler::class.java)) {
                    try {
                        DismissHandler.dismiss(reason)
                    } catch (e: Throwable) {
                        // A failure in the handler is passed to CrashGuard instead of escaping
                        // run, so it never reaches the thread that runs this task.
                        CrashGuard.handle(DismissHandler::class.java, e)
                    }
                }
            }
            5 -> RecyclerAdapter.refresh(payload as RecyclerAdapter)
            6 -> payload as ProfileCard.ProfileItem
            7 -> DeviceAuthDialog.e(payload as DeviceAuthDialog)
            8 -> FirebaseMessaging.c(
                payload as FirebaseMessaging
            )

            9 -> ImageViewActivity2.hideZoomControls(payload as ImageViewActivity2)
            10 -> LoopTransitionDrawable.applyReverseState(payload as LoopTransitionDrawable)
            else -> VerticalViewPager.a(payload as VerticalViewPager)
        }
    }
}
