package com.torbedor.ui.smartrefresh.header.material

import android.content.Context

/** The app's refresh header: the library's material spinner. */
class MaterialHeader(context: Context) : com.scwang.smart.refresh.header.MaterialHeader(context)
