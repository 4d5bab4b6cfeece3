package com.privenix.libcocos2dx.wrapper

import android.annotation.SuppressLint
import org.cocos2dx.lib.Cocos2dxGLSurfaceView

@SuppressLint("Registered")
open class Cocos2dxActivity : org.cocos2dx.lib.Cocos2dxActivity() {

    override fun onCreateView(): Cocos2dxGLSurfaceView {
        // The EGL config must be chosen before the view is returned and its renderer starts.
        val result = Cocos2dxGLSurfaceView(this)

        // RGB 565 without alpha, 16-bit depth and 8-bit stencil buffers
        result.setEGLConfigChooser(5, 6, 5, 0, 16, 8)

        return result
    }
}
