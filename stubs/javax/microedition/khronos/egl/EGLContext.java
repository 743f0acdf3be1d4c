/*
 * Stand-in for the device's EGL, which Robolectric cannot load: getEGL() answers a proxy that
 * reports one GLES 2 config, no display and no current context, and does nothing else.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    public static EGL getEGL() {
        return (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "eglChooseConfig":
                    ((int[]) args[4])[0] = 1;
                    return true;
                case "eglGetDisplay":
                    return EGL10.EGL_NO_DISPLAY;
                case "eglGetCurrentContext":
                    return EGL10.EGL_NO_CONTEXT;
                case "eglInitialize":
                case "eglTerminate":
                    return true;
                case "eglGetError":
                    return EGL10.EGL_SUCCESS;
                default:
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? false : type == int.class ? 0 : null;
            }
        });
    }

    public abstract GL getGL();
}
