/*
 * Forwards blacklist and SLS config fetches to one replaceable provider, which starts as
 * RequestProviderImpl. setProvider swaps it for all later fetches, so it must be called before any
 * fetch it should affect.
 */
package com.torbedor.app.tech.trace

import com.torbedor.app.net.api.HttpException
import com.torbedor.app.net.api.HttpParseException
import java.io.IOException

/**
 * 请求黑名单提供者，负责请求黑名单列表及 SLS 配置
 */
interface RequestProvider {
    companion object {

        private var provider: RequestProvider? = RequestProviderImpl()

        fun setProvider(provider: RequestProvider) {
            this.provider = provider
        }

        /**
         * Exceptions from requestBlackList, such as a non-zero server code, reach the caller
         * unchanged.
         */
        suspend fun fetchBlackList(): Map<String, Int> {
            return provider?.requestBlackList() ?: emptyMap()
        }

        suspend fun fetchSLSConfig(): SlsConfig? {
            return provider?.requestSLSConfig()
        }
    }

    @Throws(HttpParseException::class)
    suspend fun requestBlackList(): Map<String, Int>

    @Throws(HttpException::class, IOException::class)
    suspend fun requestSLSConfig(): SlsConfig?
}
