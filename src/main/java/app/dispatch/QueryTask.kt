package app.dispatch

import app.db.SqlQuery
import com.velbetro.sayhi.profile.ProfileOthersNewActivity

class QueryTask(val arg1: Any?, val arg2: Any?, val arg3: Any?, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            // Kind 0 always ends in a NullPointerException: from !! when action is null, otherwise
            // from the explicit throw.
            0 -> {
                val db = arg1 as ActivityHost?
                val action = arg2 as SqlQuery?
                val intercepter = arg3 as QueryInterceptorProgram?
                action!!.sql
                throw NullPointerException()
            }

            else -> ProfileOthersNewActivity.handleResult(
                arg1 as ProfileOthersNewActivity?,
                arg2 as String?,
                arg3
            )
        }
    }
}
