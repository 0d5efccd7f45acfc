/*
 * Exposes the Host singleton through the router by delegating every IHost member to it.
 */
package com.torbedor.app.provider

import com.torbedor.app.host.api.IHost
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.IProvider

@Route(path = "/main/host/host/")
class HostProvider : IProvider, IHost by Host
