/*
 * Process-wide registry that maps an interface class to one implementation and registers itself
 * under IMgr at init. A later set for the same class replaces the earlier entry.
 */
package com.torbedor.iReader.app.api

import com.dj.api.api.IMgr
import java.util.HashMap

object ApiMgr : IMgr {
    private val apis = HashMap<Class<*>, Any?>()

    init {
        set(IMgr::class.java, this)
    }

    override fun <Api> get(cls: Class<Api>): Api? {
        // Unchecked cast that returns null when nothing is registered for cls.
        return apis[cls] as Api?
    }

    override fun <Api> set(cls: Class<Api>, api: Api) {
        apis[cls] = api
    }

    override fun getVersion(): Int {
        return 24532056
    }
}
