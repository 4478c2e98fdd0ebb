/*
 * Wraps one of three deferred calls in a Runnable, chosen by kind and fed from three untyped slots
 * that run() casts back. The two typed constructors fix kind 4 or 3 and store their parameters in
 * the slots that branch reads. With the general constructor, any kind other than 1, 3 or 4 makes
 * run() do nothing.
 */
package app.dispatch

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.adapter.CountryCodeAdapter
import app.chat.action.DataSubmitRequest
import call.UpdateCallback
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity

class ArgRunnable : Runnable {
    val kind: Int
    val arg1: Any?
    val arg2: Any?
    val arg3: Any?

    constructor(
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
        kind: Int
    ) {
        this.kind = kind
        this.arg1 = arg1
        this.arg2 = arg2
        this.arg3 = arg3
    }

    constructor(
        fragment: TenorGifViewActivity.TenorGifFragment?,
        activity: FragmentActivity?,
        path: String?
    ) {
        kind = 4
        arg1 = fragment
        // The activity goes into arg3 and the path into arg2, matching the shareFile(arg1, arg3,
        // arg2) order in the kind 4 branch.
        arg3 = activity
        arg2 = path
    }

    constructor(name: String?, map: HashMap<*, *>?, callback: UpdateCallback?) {
        kind = 3
        arg2 = name
        // The map goes into arg1 and the name into arg2, because kind 3 calls downloadJson(arg2,
        // arg1, arg3).
        arg1 = map
        arg3 = callback
    }


    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            1 -> {
                val readyAction: Activity? = arg1 as Activity?
                val id: String? = arg2 as String?
                DataSubmitRequest.sendData(readyAction, arg3 as UpdateCallback?, id)
            }

            3 -> {
                CountryCodeAdapter.downloadJson(
                    arg2 as String?,
                    arg1 as HashMap<String, String>?,
                    arg3 as UpdateCallback?
                )

            }

            4 -> {
                val parent = arg1 as TenorGifViewActivity.TenorGifFragment?
                TenorGifViewActivity.TenorGifFragment.shareFile(parent, arg3 as Activity?, arg2 as String?)
            }
        }
    }
}
