/*
 * Stand-in for the device's GL driver (registered in robolectric.properties): shaders compile and
 * link, the version is GLES 2.0, and each draw call is recorded with the texture and blend function
 * it would use. Nothing is rendered; every other GL call stays Robolectric's no-op.
 */
package com.mitabex.naturelivewallpaperhd;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

@Implements(GLES20.class)
public class ShadowDeviceGLES20 extends ShadowGLES20 {
    /** One draw: {mode, index count, bound texture, blend source, blend destination}. */
    public static final List<int[]> draws = new ArrayList<>();
    private static int texture;
    private static int blendSource = GLES20.GL_ONE;
    private static int blendDestination = GLES20.GL_ZERO;

    @Implementation
    protected static void glGetShaderiv(int shader, int name, IntBuffer params) {
        // Any name but the compile status reads 0 here, where a device driver reports the real
        // value, such as the info log length.
        params.put(params.position(), name == GLES20.GL_COMPILE_STATUS ? 1 : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int name, IntBuffer params) {
        params.put(params.position(), name == GLES20.GL_LINK_STATUS ? 1 : 0);
    }

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
    }

    @Implementation
    protected static void glBindTexture(int target, int id) {
        texture = id;
    }

    @Implementation
    protected static void glBlendFunc(int source, int destination) {
        blendSource = source;
        blendDestination = destination;
    }

    @Implementation
    protected static void glBlendFuncSeparate(int source, int destination, int sourceAlpha, int destinationAlpha) {
        glBlendFunc(source, destination);
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
        // Records the draw and renders nothing, unlike a device driver.
        draws.add(new int[]{mode, count, texture, blendSource, blendDestination});
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, int offset) {
        glDrawElements(mode, count, type, (Buffer) null);
    }
}
