/*
 * Base color scheme in which every shade resolves to getColor, which returns 0. Overriding one
 * getter changes the getters derived from it. For example, overriding getSoft changes getWeak, and
 * overriding getTranspose changes all three transpose variants.
 */
package com.torbedor.iReader.app.constraint

import com.dj.api.component.ui.ConstraintColor

internal open class ConstraintColorImpl: ConstraintColor {
    override fun getColor(): Int {
        return 0
    }

    override fun getStrong(): Int {
        return getColor()
    }

    override fun getSoft(): Int {
        return getColor()
    }

    override fun getWeak(): Int {
        return getSoft()
    }

    override fun getTranspose(): Int {
        return getColor()
    }

    override fun getTransposeStrong(): Int {
        return getTranspose()
    }

    override fun getTransposeSoft(): Int {
        return getTranspose()
    }

    override fun getTransposeWeak(): Int {
        return getTransposeSoft()
    }

    override fun getVersion(): Int {
        return 24532056
    }
}
