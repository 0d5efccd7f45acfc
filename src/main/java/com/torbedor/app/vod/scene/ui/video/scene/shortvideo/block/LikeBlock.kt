/*
 * Drives a like button for one short-video item: a Lottie icon above a count label, built in code.
 * A tap flips the liked flag on the ShortPlayItem in the block's shared data at once, then either
 * plays the like animation or redraws the idle icon. The server outcome arrives later through the
 * like_add and like_remove observables, and any result other than true puts the flag back and
 * redraws. refreshLikeState redraws from data and also runs on every true view_holder_bind, so a
 * recycled view shows its new item.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.formatLikeCount
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.isLiked
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.setLiked
import com.torbedor.utils.ToastUtil
import com.torbedor.utils.extension.dpToPx

class LikeBlock : LoginBlock() {

    var likeCountView: TextView? = null
    var likeAnimView: LottieAnimationView? = null

    /**
     * Handles the like_add outcome. False and null both count as failure, so the like set in
     * toggleLike is undone and the icon and count are redrawn from data.
     */
    private fun onLikeAddResult(result: Boolean?) {
        if (result != true) {
            ToastUtil.centerShow("网络异常，请检查网络")
            getData(ShortPlayDetailResponsePage.ShortPlayItem::class.java)?.setLiked(false)
            refreshLikeState()
        }
    }

    /**
     * Mirror of onLikeAddResult for unliking: on a false or null result the item is marked liked
     * again.
     */
    private fun onLikeRemoveResult(result: Boolean?) {
        if (result != true) {
            ToastUtil.centerShow("网络异常，请检查网络")
            getData(ShortPlayDetailResponsePage.ShortPlayItem::class.java)?.setLiked(true)
            refreshLikeState()
        }
    }

    override fun freshView(clickActionPending: Boolean) {

    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        putData(this)
        view?.setOnClickListener {
            toggleLike()
        }
        // Only a true bind triggers a redraw, so a recycled view shows the newly bound item's
        // state rather than the previous one.
        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            if (it) {
                refreshLikeState()
            }
        }
        getObservable("like_add", Boolean::class.java).subscribe {
            onLikeAddResult(it)
        }
        getObservable("like_remove", Boolean::class.java).subscribe {
            onLikeRemoveResult(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        // parent must be non-null here, or this throws; its context builds every child view.
        val container = LinearLayout(parent!!.context).apply {
            layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).also {
                    it.bottomMargin = 20.dpToPx().toInt()
                    it.gravity = Gravity.CENTER_HORIZONTAL
                }
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }

        // The 48 dp frame is larger than the 36 dp icon, so the icon can grow to 42 dp during the
        // animation, staying centered, without moving the count label below.
        FrameLayout(parent.context).apply {
            layoutParams =
                LinearLayout.LayoutParams(48.dpToPx().toInt(), 48.dpToPx().toInt())
        }.also { frame ->
            container.addView(frame)
            LottieAnimationView(parent.context).apply {
                layoutParams =
                    FrameLayout.LayoutParams(36.dpToPx().toInt(), 36.dpToPx().toInt()).also {
                        it.gravity = Gravity.CENTER
                    }
            }.also {
                likeAnimView = it
                frame.addView(it)
            }
        }

        TextView(parent.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }.also {
            likeCountView = it
            it.setShadowLayer(4f, 0f, 0f, Color.parseColor("#3f000000"))
        }.also {
            it.setTextColor(Color.parseColor("#ffffff"));
            it.textSize = 12f;
            it.text = "1111111"
        }.also {
            container.addView(it)
        }

        return container
    }

    private fun playLikeAnimation() {
        // The view is set up again on every play. repeatCount 0 plays the animation once, and old
        // listeners are removed first so repeated taps do not stack size and drawable callbacks.
        likeAnimView?.setImageAssetsFolder("images")
        likeAnimView?.repeatCount = 0;
        likeAnimView?.setAnimation(R.raw.lottie_like_anim)
        likeAnimView?.removeAllAnimatorListeners()
        likeAnimView?.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                setLikeIconSize(42)
            }

            // When the animation finishes, the icon returns to 36 dp and shows the static liked
            // drawable, which is what refreshLikeState would show for a liked item.
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                setLikeIconSize(36)
                likeAnimView?.setImageDrawable(context?.getDrawable(R.drawable.liked))
            }
        })
        likeAnimView?.playAnimation()
        // This runs after toggleLike has already marked the item liked, so the label reflects the
        // new state.
        likeCountView?.text =
            getData(ShortPlayDetailResponsePage.ShortPlayItem::class.java)?.formatLikeCount()
    }

    fun toggleLike() {
        // This only records the click and flips local state; no result is awaited here.
        putData("on_click", "like_click")
        val liked = getData(ShortPlayDetailResponsePage.ShortPlayItem::class.java)?.isLiked()
            ?: false
        // Unliking redraws straight to the idle icon. Liking plays the animation instead, which
        // ends on the liked drawable.
        if (liked) {
            getData(ShortPlayDetailResponsePage.ShortPlayItem::class.java)?.setLiked(false)
            refreshLikeState()
        } else {
            getData(ShortPlayDetailResponsePage.ShortPlayItem::class.java)?.setLiked(true)
            playLikeAnimation()
        }
    }

    @SuppressLint("SetTextI18n")
    fun refreshLikeState() {
        // Resets any size left over from an interrupted animation before choosing the drawable.
        setLikeIconSize(36)
        if (getData(ShortPlayDetailResponsePage.ShortPlayItem::class.java).isLiked()) {
            likeAnimView?.setImageDrawable(context?.getDrawable(R.drawable.liked))
        } else {
            likeAnimView?.setImageDrawable(context?.getDrawable(R.drawable.like))
        }
        likeCountView?.text =
            getData(ShortPlayDetailResponsePage.ShortPlayItem::class.java)?.formatLikeCount()
    }

    fun setLikeIconSize(dp: Int) {
        // Example: 42 sets both width and height to the pixel value of 42 dp. It returns early
        // when the width already matches, since reassigning layoutParams asks for a new layout. If
        // likeAnimView is null, nothing changes.
        val size = dp.dpToPx().toInt()
        val params = likeAnimView?.layoutParams
        if (params?.width == size) {
            return
        }
        params?.apply {
            width = size
            height = size
        }
        likeAnimView?.layoutParams = params
    }
}
