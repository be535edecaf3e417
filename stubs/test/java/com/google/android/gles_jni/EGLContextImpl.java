/*
 * Device stand-in (not a test): replaces android-all's com.google.android.gles_jni.EGLContextImpl on the test class
 * path, beside the EGLContext stand-in. EGL10's constants create one outside Robolectric's sandbox, and the real one
 * makes a GLImpl whose natives are unbound there (UnsatisfiedLinkError: GLImpl._nativeClassInit). This one holds the
 * context handle only; there is no GL behind it (getGL is null).
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
