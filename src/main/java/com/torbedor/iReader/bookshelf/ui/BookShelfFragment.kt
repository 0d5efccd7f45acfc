/*
 * Registers one VoicePlayCallback with the VoiceMediaManager singleton when the fragment is
 * created and unregisters it when the fragment is destroyed, so the callback only hears playback
 * events while the fragment exists.
 */
package com.torbedor.iReader.bookshelf.ui

import android.os.Bundle
import com.torbedor.iReader.voice.media.VoiceMediaManager
import com.torbedor.iReader.voice.media.VoicePlayListener

class BookShelfFragment : BaseFAVFragment() {

    /**
     * The lazy holder returns one instance for the fragment's whole lifetime, so the listener
     * removed in onDestroy is the same object that was added in onCreate.
     */
    private val playCallbackLazy = lazy { VoicePlayCallback() }
    private fun getPlayCallback(): VoicePlayListener {
        return playCallbackLazy.value
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        runCatching {
            VoiceMediaManager.getInstance().addPlayListener(getPlayCallback())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        runCatching {
            VoiceMediaManager.getInstance().removePlayListener(getPlayCallback())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
