package app.dispatch

import android.view.View
import androidx.work.impl.background.systemalarm.d_2
import com.google.android.material.internal.f0_2
import com.velbetro.sayhi.profile.ProfileOthersNewActivity
import common.customview.LoopTransitionDrawable
import org.appspot.apprtc.AppRTCAudioManager
import org.appspot.apprtc.PeerConnectionClient
import org.appspot.apprtc.WebSocketRTCClient
import scheduling.Dispatcher
import scroll.ScrollHelper
import util.Outline

/**
 * The branch is chosen by kind, and payload must be the type that branch casts to, or a
 * ClassCastException is thrown. Kinds above 9 go to WebSocketRTCClient.
 */
class TaskRunnable(val payload: Any?, val kind: Int) :
    Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                Outline.consume(payload)
                Dispatcher.dispatchMultiThreaded()
                throw NullPointerException()
            }
            1 -> com.google.firebase.b_2.a(payload as com.google.firebase.b_2)
            2 -> {
                payload as AutoFillSession
                throw NullPointerException()
            }
            3 -> d_2.d(
                payload as d_2
            )

            4 -> ScrollHelper.settle(payload as ScrollHelper)
            // Focus is requested now, while the f0_2 work is posted to run later on the view's
            // queue.
            5 -> (payload as View).run { requestFocus(); post(f0_2(this)) }
            6 -> ProfileOthersNewActivity.refreshProfile(payload as ProfileOthersNewActivity)
            7 -> LoopTransitionDrawable.sleepThenPostReverse(payload as LoopTransitionDrawable)
            8 -> AppRTCAudioManager.a(
                payload as AppRTCAudioManager
            )

            9 -> PeerConnectionClient.e(
                payload as PeerConnectionClient
            )

            else -> WebSocketRTCClient.f(
                payload as WebSocketRTCClient
            )
        }
    }
}
