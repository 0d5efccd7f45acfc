/*
 * Listener that ShortPlayUtil calls on the current app handler after the short-play display flag
 * flips.
 */
package com.torbedor.iReader.bookshelf.coldread

interface AbChangeCallback {
    /** ab 发生变化 **/
    fun onAbValueChange()
}
