/*
 * Gives the Cocos2d-x activity a GL surface that is translucent and drawn above the window, so
 * whatever lies behind it shows through transparent pixels.
 */
package com.pridenia.english;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;

import com.privenix.libcocos2dx.wrapper.Cocos2dxActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            return;
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Requests 8-bit red, green, blue and alpha channels, a 16-bit depth buffer and an 8-bit
        // stencil buffer; without the alpha bits the translucent format has nothing to show
        // through.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        glSurfaceView.setZOrderOnTop(true);
        return glSurfaceView;
    }

    public static void gameTest() {
        Log.e("gameTest1111-----!", "");
    }
}
