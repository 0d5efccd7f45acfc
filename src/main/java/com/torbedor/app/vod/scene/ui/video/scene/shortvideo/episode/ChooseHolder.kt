/*
 * Holds the two views of one episode cell, looked up once when the holder is built: the order
 * label and the Lottie icon that ItemAdapter animates on the playing episode.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.torbedor.app.vod.scene.R

class ChooseHolder(item: View) : RecyclerView.ViewHolder(item) {
    var orderText: TextView = item.findViewById(R.id.order)
    var playIcon: LottieAnimationView = item.findViewById(R.id.play_iv)
}
