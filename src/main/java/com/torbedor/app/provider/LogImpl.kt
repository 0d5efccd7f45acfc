package com.torbedor.app.provider

import android.util.Log
import com.torbedor.app.log.api.ILog
import com.torbedor.utils.LOG

//V: Verbose 详细
//I: Information 基本信息
//D: Debug 调试
//W: Warning 警告
//E: Error 错误
internal object LogImpl : ILog {

    override val debug: Boolean
        get() = false

    override fun log(level: Int, tag: String, msg: String, e: Throwable?) {
        // The stack trace is appended after a newline; without a throwable the message is kept as
        // is.
        val message = msg.run {
            e?.let {
                "$this \n  " + Log.getStackTraceString(it)
            } ?: this
        }
        // VERBOSE and any other level, such as ASSERT, go to LOG.V.
        when (level) {
            Log.DEBUG -> LOG.D(tag, message)
            Log.INFO -> LOG.I(tag, message)
            Log.WARN -> LOG.W(tag, message)
            Log.ERROR -> LOG.E(tag, message)
            else -> LOG.V(tag, message)
        }
    }
}
