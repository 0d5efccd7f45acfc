/*
 * Registers LogImpl with the router, forwarding every ILog call to that single object.
 */
package com.torbedor.app.provider

import com.torbedor.app.log.api.ILog
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.IProvider

@Route(path = "/main/log/log/")
class LogProvider : IProvider, ILog by LogImpl
