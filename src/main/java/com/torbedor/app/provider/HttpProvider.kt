/*
 * Registers the Http singleton with the router, delegating all IHttp calls to it.
 */
package com.torbedor.app.provider

import com.torbedor.app.net.api.IHttp
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.IProvider

@Route(path = "/main/net/http")
class HttpProvider : IProvider, IHttp by Http
