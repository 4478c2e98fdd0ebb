/*
 * Defers one of several calls behind a Runnable: the constructor stores an integer kind and three
 * untyped slots, and run() later casts the slots to the types the chosen target expects and
 * forwards them. Nothing checks that the slot types match the kind, so a mismatch only shows as an
 * exception when run() executes, on whatever thread runs it. Kind 10 is the one branch with logic
 * of its own: it downloads into a file and then posts the outcome to the UI thread.
 */
package app.dispatch

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import app.banner.DeferredAction
import app.chat.action.PhotoUploadRequest
import app.chat.action.ProfileRequest
import call.UpdateCallback
import app.effect.ImageCache
import app.effect.UserProfile2
import app.util.AppUtils
import app.util.FaceDetectHelper
import com.melrabex.chatroulette.request.ImageDownloader
import com.velbetro.sayhi.BubbleChatActivity
import java.io.File
import live.aha.ui.MatchFlipActivity
import live.aha.ui.VideoViewActivity
import org.webrtc.VideoFrame

/**
 * Dispatches on kind (2, 3, 4, 6, 7, 8, 9, 10); any other value does nothing. Slots are cast per
 * branch, and several calls take them in a different order than arg1, arg2, arg3.
 */
class ActionRunnable : Runnable {
    val kind: Int
    val arg1: Any?
    val arg2: Any?
    val arg3: Any?

    constructor(arg1: Any?, arg2: Any?, arg3: Any?, kind: Int) {
        this.kind = kind
        this.arg1 = arg1
        this.arg2 = arg2
        this.arg3 = arg3
    }

    override fun run() {
        when (kind) {
            2 -> ProfileRequest.fetchProfile(
                arg1 as Context?,
                arg3 as UpdateCallback?,
                arg2 as String?
            )
            3 -> PhotoUploadRequest.uploadPhoto(
                arg1 as Context?,
                arg2 as File?,
                arg3 as UpdateCallback?
            )
            // Kind 4 reverses the slots: arg3 is the callback, arg2 the file and arg1 the string.
            4 -> ImageCache.download(
                arg3 as UpdateCallback?,
                arg2 as File?,
                arg1 as String?
            )

            6 -> {
                val path: String? = arg3 as String?
                BubbleChatActivity.ChatFragment.playEffect(
                    arg1 as BubbleChatActivity.ChatFragment?,
                    arg2 as Activity?,
                    path
                )
            }

            7 -> {
                val checker: FaceDetectHelper? = arg1 as FaceDetectHelper?
                FaceDetectHelper.processFrame(checker, arg2 as VideoFrame?, arg3)
            }

            8 -> {
                AppUtils.resolveLocation(
                    arg1 as UpdateCallback?,
                    arg2 as Context?,
                    arg3 as SharedPreferences?
                )
            }

            9 -> {
                MatchFlipActivity.startCallSafely(
                    arg1 as MatchFlipActivity?,
                    arg2 as String?,
                    arg3 as UserProfile2?
                )
            }

            10  -> {
                // Saves the video into the file, then reports the result on the UI thread.
                val activity = arg1 as VideoViewActivity
                // These casts are non-null, so a null activity or file throws before any download
                // starts.
                val actualFile: File = arg2 as File
                val saveResponse: String? = arg3 as String?

                var ok = false
                try {
                    // If saveResponse is null, Kotlin string concatenation appends the text null.
                    ImageDownloader.saveUrlToFile(actualFile.parent, actualFile.name, "http://media.example/v/" + saveResponse)
                    // ok becomes true only if saveUrlToFile returns normally; any Exception leaves
                    // it false and is only printed.
                    ok = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The outcome is posted whether the save succeeded or not, as DeferredAction kind
                // 2 carrying the activity, the file and the flag.
                activity.runOnUiThread(
                    DeferredAction(
                        2,
                        activity,
                        actualFile,
                        ok
                    )
                )
            }
        }
    }
}
