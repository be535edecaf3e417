/*
 * Device stand-in (not a test): the phone's OpenGL ES 2.0 driver, which does not exist here. A GL20 that hands out
 * increasing object ids, reports shaders compiled and programs linked, a 4096 texture size and complete framebuffers,
 * and answers everything else with a default; and a GL10 whose glGetString tells libGDX it is OpenGL ES 2.0. Nothing
 * is drawn.
 */
package com.veldevo.hanafudaol.stub;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public final class GlStandIn {
    private GlStandIn() {
    }

    public static GL20 gl20() {
        AtomicInteger ids = new AtomicInteger(0);
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class },
                (proxy, m, a) -> {
                    String n = m.getName();
                    if ((n.startsWith("glGen") || n.startsWith("glCreate")) && m.getReturnType() == int.class) {
                        return ids.incrementAndGet();
                    }
                    if (n.startsWith("glGen") && a != null && a.length == 2 && a[1] instanceof IntBuffer) {
                        IntBuffer out = (IntBuffer) a[1]; // glGenTextures(n, IntBuffer) and the like
                        for (int i = 0; i < (Integer) a[0]; i++) out.put(out.position() + i, ids.incrementAndGet());
                        return null;
                    }
                    switch (n) {
                    case "glGetIntegerv":
                        put((IntBuffer) a[1], (Integer) a[0] == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
                        return null;
                    case "glGetShaderiv":
                    case "glGetProgramiv": {
                        int pname = (Integer) a[1];
                        put((IntBuffer) a[2], pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                        return null;
                    }
                    case "glCheckFramebufferStatus": return GL20.GL_FRAMEBUFFER_COMPLETE;
                    case "glGetString": return string((Integer) a[0]);
                    default: return common(proxy, m, a, "GL20 stand-in");
                    }
                });
    }

    static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, m, a) -> m.getName().equals("glGetString") ? string((Integer) a[0])
                        : common(proxy, m, a, "GL10 stand-in"));
    }

    private static void put(IntBuffer b, int v) {
        if (b != null) b.put(b.position(), v);
    }

    private static String string(int name) {
        switch (name) {
        case GL20.GL_VERSION: return "OpenGL ES 2.0 device stand-in";
        case GL20.GL_VENDOR: return "stand-in";
        case GL20.GL_RENDERER: return "stand-in";
        case GL20.GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 1.00";
        default: return ""; // GL_EXTENSIONS: none
        }
    }

    /** The default answer: zero, false, an empty string, or null. */
    private static Object common(Object proxy, Method m, Object[] a, String name) {
        switch (m.getName()) {
        case "toString": return name;
        case "hashCode": return System.identityHashCode(proxy);
        case "equals": return proxy == a[0];
        default:
        }
        Class<?> r = m.getReturnType();
        if (r == int.class) return 0;
        if (r == boolean.class) return false;
        if (r == float.class) return 0f;
        if (r == long.class) return 0L;
        if (r == String.class) return "";
        return null;
    }
}
