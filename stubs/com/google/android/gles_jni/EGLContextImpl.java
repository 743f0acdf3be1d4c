/*
 * Stand-in for the device's EGL context class, whose real one needs native GL: it holds no context.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        // Gives null, unlike the device class, which returns the context's GL object.
        return null;
    }
}
