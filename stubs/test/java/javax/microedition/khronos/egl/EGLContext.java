/*
 * Device stand-in (not a test): replaces android-all's javax.microedition.khronos.egl.EGLContext on the test class
 * path. Robolectric never loads javax.* in its sandbox, so the real class's EGLImpl runs without its natives
 * (UnsatisfiedLinkError: EGLImpl._nativeClassInit). There is no GPU here: getEGL() gives an EGL10 that answers as a
 * phone with one OpenGL ES 2.0 config would; everything else returns a plain default.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGLDisplay DISPLAY = new EGLDisplay() { };
    private static final EGLConfig CONFIG = new EGLConfig() { };
    private static final EGLSurface SURFACE = new EGLSurface() { };

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] { EGL10.class }, (proxy, m, a) -> {
                switch (m.getName()) {
                case "eglGetDisplay": return DISPLAY;
                case "eglChooseConfig": // one config (index 4: num_config out-param)
                    if (a[2] != null && (Integer) a[3] > 0) ((EGLConfig[]) a[2])[0] = CONFIG;
                    if (a[4] != null) ((int[]) a[4])[0] = 1;
                    return true;
                case "eglGetCurrentContext":
                case "eglCreateContext": return new com.google.android.gles_jni.EGLContextImpl(1);
                case "eglGetCurrentDisplay": return DISPLAY;
                case "eglGetCurrentSurface":
                case "eglCreateWindowSurface":
                case "eglCreatePbufferSurface": return SURFACE;
                case "eglGetConfigAttrib": return false; // callers fall back to their defaults
                case "eglGetError": return EGL10.EGL_SUCCESS;
                case "eglQueryString": return "";
                case "toString": return "EGL10 stand-in";
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == a[0];
                default: return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
