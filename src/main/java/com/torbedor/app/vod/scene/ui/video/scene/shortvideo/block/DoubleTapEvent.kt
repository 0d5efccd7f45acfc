/*
 * Carries the x and y touch coordinates of a double tap as a value.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

data class DoubleTapEvent(val touchEventX:Float, val touchEventY:Float)
