package app.dispatch

import com.velbetro.sayhi.profile.ProfileOthersNewActivity

/**
 * Hands a field update's result to ProfileOthersNewActivity (callers construct kind 1 only).
 */
class QueryTask(val arg1: Any?, val arg2: Any?, val arg3: Any?, val kind: Int) : Runnable {

    override fun run() {
        ProfileOthersNewActivity.handleResult(
            arg1 as ProfileOthersNewActivity?,
            arg2 as String?,
            arg3
        )
    }
}
