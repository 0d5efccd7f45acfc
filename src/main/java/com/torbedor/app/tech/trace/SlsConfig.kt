package com.torbedor.app.tech.trace

/**
 * Where the traces go: the log service's address, project and logstore.
 */
data class SlsConfig(val endpoint: String = "", val project: String = "", val logstore: String = "")
