/*
 * Plays a heart animation when a double-tap event arrives and, for items without a VIP status that
 * reports VIP, also flips the like state through the shared LikeBlock. Each double tap adds a new
 * Lottie view to the block manager's root view at the touch point. The LikeAnimationListener
 * removes that view once playback ends.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.animation.Animator
import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage
import com.torbedor.utils.ScreenUtils
import com.torbedor.utils.extension.getDp

open class DoubleClickBlock : Block() {
    /**
     * The like is toggled before the position checks in showAnimLike, so a tap in an excluded area
     * still changes the like state; it just shows no animation.
     */
    private fun doubleClickAction(event: DoubleTapEvent?) {
        val item = getData(ShortPlayDetailResponsePage.ShortPlayItem::class.java)
        val vStatus = item?.getVipStatus()
        // A missing item or VIP status counts as not VIP, so the like is toggled in that case.
        val isVip = item != null && vStatus != null && vStatus.isVip()
        if (!isVip) {
            getData(LikeBlock::class.java)?.toggleLike()
        }
        event?.let { showAnimLike(it.touchEventX.toInt(),it.touchEventY.toInt()) }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("double_tap_event", DoubleTapEvent::class.java).subscribe {
            doubleClickAction(it)
        }
    }

    fun showAnimLike(touchEventX:Int?,touchEventY:Int?) {
        if (touchEventX == null || touchEventY == null) {
            return
        }
        // Taps within 50dp of the top draw no animation.
        if (touchEventY<getDp(50).toInt()){
            return
        }
        // Taps within 160dp of the bottom of the screen draw no animation.
        if (context?.applicationContext != null && touchEventY>(ScreenUtils.getScreenHeight(context?.applicationContext)-getDp(160).toInt())){
            return
        }
        // Below the top third of the screen, the rightmost 80dp strip draws no animation either.
        if (context?.applicationContext != null && touchEventY>ScreenUtils.getScreenHeight(context?.applicationContext)/3 && touchEventX>(ScreenUtils.getScreenWidth(context?.applicationContext)-getDp(80).toInt())){
            return
        }
        // The animation can only be attached when the manager's view is a ViewGroup; otherwise
        // nothing is drawn.
        val layoutRoot = mBlockManager?.view.let {
            (it as? ViewGroup?)
        } ?: return
        val animView = LottieAnimationView(layoutRoot.context).apply {
            imageAssetsFolder = "images"
            repeatCount = 0
            repeatMode = LottieDrawable.RESTART
            setAnimation(R.raw.lottie_like)
            addAnimatorListener(LikeAnimationListener(layoutRoot, this))
        }
        var width = getDp(140).toInt()
        var height = getDp(186).toInt()
        // Centres the animation horizontally on the touch and puts its bottom edge at the touch.
        // At density 1, a tap at (300, 600) gives a leftMargin of 300 − 70 = 230 and a topMargin
        // of 600 − 186 = 414.
        val params = RelativeLayout.LayoutParams(width, height).apply {
            leftMargin = touchEventX - width / 2
            topMargin = touchEventY - height
        }
        layoutRoot.addView(animView, params)
        animView.playAnimation()
    }

    // Removes the like animation view from its parent once it has finished playing
    class LikeAnimationListener(val layoutRoot:ViewGroup,val animView:LottieAnimationView):Animator.AnimatorListener{
        override fun onAnimationEnd(animation: Animator) {
            // The removal is posted, so it runs on a later pass of the view's message queue and
            // not inside the animator's own end callback.
            layoutRoot.post {
                layoutRoot.removeView(animView)
            }
        }
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) { }
    }
}
