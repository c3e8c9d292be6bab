// Part of the stand-in for libGDX's Android backend (gdx-backend-android), whose GL20 is the
// device's OpenGL ES. gdx-backend-headless leaves Gdx.gl null, so this is a GL that draws nothing
// but answers as a working one would, so that the app's textures, meshes, shaders and frame
// buffers can be made and bound: fresh handles, shaders that compile and link, a complete frame
// buffer, non-zero limits. Reads (glReadPixels) leave their buffers as they are.
package com.badlogic.gdx.backends.android

import com.badlogic.gdx.graphics.GL20
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.nio.IntBuffer
import java.util.concurrent.atomic.AtomicInteger

/**
 * Makes the no-op GL20. A proxy, as all but a dozen of GL20's ~140 calls only return a zero.
 */
internal object MockGL20 {
    fun create(): GL20 =
        Proxy.newProxyInstance(GL20::class.java.classLoader, arrayOf(GL20::class.java), Handler()) as GL20

    private class Handler : InvocationHandler {
        // One counter for every kind of name: GL names need only be non-zero and distinct.
        private val names = AtomicInteger()

        override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
            val a = args ?: emptyArray()
            // glGetUniformLocation gives a new value on every call, even for the same name, and
            // never -1; real GL keeps one location per name and gives -1 for an unknown one.
            return when (method.name) {
                "glGenTexture", "glGenBuffer", "glGenFramebuffer", "glGenRenderbuffer",
                "glCreateShader", "glCreateProgram",
                // A location for every uniform name, so that ShaderProgram's pedantic lookups pass.
                "glGetUniformLocation" -> names.incrementAndGet()
                "glGenTextures", "glGenBuffers", "glGenFramebuffers", "glGenRenderbuffers" -> {
                    val out = a[1] as IntBuffer
                    for (i in 0 until a[0] as Int) out.put(out.position() + i, names.incrementAndGet())
                    null
                }
                "glGetShaderiv", "glGetProgramiv" -> put(a[2] as IntBuffer, status(a[1] as Int))
                "glGetIntegerv" -> put(a[1] as IntBuffer, limit(a[0] as Int))
                "glCheckFramebufferStatus" -> GL20.GL_FRAMEBUFFER_COMPLETE
                "glGetString" -> if (a[0] == GL20.GL_VERSION) "OpenGL ES 2.0 mock" else ""
                "glGetAttribLocation" -> -1
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === a[0]
                "toString" -> "MockGL20"
                else -> zeroOf(method.returnType)
            }
        }

        private fun put(out: IntBuffer, value: Int): Any? {
            out.put(out.position(), value)
            return null
        }

        // Compiled, linked and valid; no active attributes or uniforms to list.
        private fun status(pname: Int): Int = when (pname) {
            GL20.GL_COMPILE_STATUS, GL20.GL_LINK_STATUS, GL20.GL_VALIDATE_STATUS -> 1
            else -> 0
        }

        // Limits of a modest GLES 2 device; texture binders and mesh code divide by or count them.
        private fun limit(pname: Int): Int = when (pname) {
            // A query such as GL_VIEWPORT gets only its first int written, as 0, where real GL
            // fills all four.
            GL20.GL_MAX_TEXTURE_IMAGE_UNITS, GL20.GL_MAX_VERTEX_ATTRIBS -> 16
            GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS -> 32
            GL20.GL_MAX_TEXTURE_SIZE, GL20.GL_MAX_RENDERBUFFER_SIZE -> 4096
            GL20.GL_MAX_VERTEX_UNIFORM_VECTORS, GL20.GL_MAX_FRAGMENT_UNIFORM_VECTORS -> 256
            else -> 0
        }

        private fun zeroOf(type: Class<*>): Any? = when (type) {
            Integer.TYPE -> 0
            java.lang.Boolean.TYPE -> false
            java.lang.Float.TYPE -> 0f
            String::class.java -> ""
            else -> null
        }
    }
}
