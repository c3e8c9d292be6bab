// Stand-in for the maker's white page editor, which neither the project nor a registry has: it
// holds the image, the size and the inputs it is given, and detects nothing by itself.
package com.vendor.imaging.whitepage.editor

import com.vendor.imaging.image.ByteImage

/**
 * The white page editor: the photo being edited ([image]), the layout it is shown in and the
 * processor that takes it as input.
 */
class WhitePage private constructor() {
    var debug = false

    /** The photo being edited; set before it is read. */
    lateinit var image: ByteImage

    val layout = Layout()
    val processor = Processor()

    /** The size (height, width) the editor is shown at. */
    var height = 0f
        private set
    var width = 0f
        private set

    fun resize(height: Float, width: Float) {
        this.height = height
        this.width = width
    }

    /** Where the photo is laid out: its viewport. */
    class Layout {
        val viewport = Viewport()
    }

    class Viewport {
        val frame = Frame()
    }

    /** The viewport's frame, sized to the photo in pixels. */
    class Frame {
        var width = 0
            private set
        var height = 0
            private set

        fun setSize(width: Int, height: Int) {
            this.width = width
            this.height = height
        }
    }

    /** Takes the photo's planes as named inputs; it computes nothing, so it has no luminance. */
    class Processor {
        var image: ByteImage.Raster? = null
        val luminance: ByteImage.Raster? = null
        val inputs = mutableMapOf<String, Any?>()

        fun setInput(name: String, value: Any?) {
            inputs[name] = value
        }

        fun hasLuminance(): Boolean = luminance != null
    }

    companion object {
        fun create(): WhitePage = WhitePage()
    }
}
