/*
 * Fragment whose view is a new Cocos2dxGLSurfaceView, ignoring the inflater and container it is
 * given. runOnGLThread posts each runnable to a Handler on the main looper, so runnables run later
 * on the main thread in posting order.
 */
package org.cocos2dx.lib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/** Holds the game's GL view inside MainActivity's container and runs work on its GL thread. */
public class MyCocos2dxFragment extends Fragment {
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return new Cocos2dxGLSurfaceView(requireContext());
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
