/*
 * Runs one of several small deferred actions chosen by kind, casting two untyped slots back inside
 * run(). Any kind that is not matched falls through to EGL setup rather than doing nothing.
 * Branches 3 and 4 catch exceptions raised after their casts, so failures there show at most as a
 * printed stack trace.
 */
package app.dispatch

import android.graphics.drawable.Drawable
import android.view.View
import call.ChatPanel
import app.effect.UserProfile
import app.util.FaceDetectHelper
import com.velbetro.sayhi.SessionManager
import com.velbetro.sayhi.points.BuyPointsActivity
import org.webrtc.EglBase

class DispatchRunnable2(
    val kind: Int,
    val arg1: Any?,
    val arg2: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            3 -> {
                arg1 as ChatPanel
                val id: String? = arg2 as String?
                try {
                    val currentUser: UserProfile? = arg1.currentUser
                    // A message is added only when there is a current user whose userId is
                    // non-null; otherwise this branch does nothing.
                    if (currentUser != null && currentUser.userId != null) {
                        arg1.addMessage(currentUser, id, true)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            4 -> {
                val background: Drawable? = arg2 as Drawable?
                val view: View? = arg1 as View?
                try {
                    // With a null view, the !! throws, and the empty catch discards the exception,
                    // so no background changes.
                    view!!.setBackground(background)
                } catch (ignored: Exception) {
                }
            }

            6 -> {
                val session: String? = arg1 as String?
                val set = SessionManager.skipSet
                set.add(session)
                try {
                    set.remove(session)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    set.remove(session)
                }
            }

            7 -> {
                val adapter = arg1 as BuyPointsActivity.PointsAdapter?
                val v: View? = arg2 as View?
                BuyPointsActivity.PointsAdapter.shakeView(adapter, v)
            }

            else -> {
                // Every kind other than 3, 4, 6 and 7, including negative values, lands here.
                FaceDetectHelper.initEgl(
                    arg1 as FaceDetectHelper?,
                    arg2 as EglBase.Context?
                )
            }
        }
    }
}
