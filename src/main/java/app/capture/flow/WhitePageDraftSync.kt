/*
 * Copies the session's detected white page capture and draft into the controller when the current
 * mode displays white page drafts, and clears both otherwise. In the white page editor with a
 * non-empty draft, and only when isEditing is set, it also decodes the draft's main photo from its
 * file. It sends that pixmap to the engine as the page, and hands the white page a three-band
 * image built from the photo's red, green and blue bytes.
 */
package app.capture.flow

import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import app.chooser.controller.ConfiguratorHost
import app.project.state.ConfigurationSession
import engine.commands.CommandService as CommandBus
import app.editor.actions.WhitePageLoadCommand
import com.vendor.imaging.image.ByteImage
import java.io.File
import java.nio.Buffer
import app.capture.flow.WhitePageController as ConfiguratorPresenter

class WhitePageDraftSync(
    val controller: ConfiguratorPresenter,
    val environmentHolder: ConfigurationSession,
    val isEditing: Boolean
) :
    Function1<ConfiguratorHost, Unit> {
    override fun invoke(host: ConfiguratorHost) {
        if (host.projectState.mode3d.displayWhitepageDrafts()) {
            controller.detectedPage = environmentHolder.project.environment().whitePageCaptures().capture()
            // The safe call leaves draft null when the environment has none. The also block, and
            // so the photo load, runs only for a non-null draft.
            controller.draft = environmentHolder.project.environment().whitePageDraft()?.also {
                // Load the draft's main photo into the white page editor
                if (isEditing && host.projectState.mode3d == Mode3d.WHITEPAGE_EDITOR && !it.isEmpty()) {
                    controller.prepareWhitePage()
                    // Load from file
                    val filePath = it.mainPhoto()!!

                    // mainPhoto() is taken as non-null, so a draft without a main photo throws
                    // here. The file at that path is decoded into a pixmap.
                    val bitmapPixels = Pixmap(FileHandle(File(filePath)))
                    val imageHeight = bitmapPixels.height
                    val imageWidth = bitmapPixels.width
                    val pixmap = bitmapPixels
                    val width = imageWidth
                    val height = imageHeight
                    val bitmap = ByteImage(width, height, 3)
                    val pixelBuffer = pixmap.pixels
                    val isRgb32 = pixmap.format == Pixmap.Format.RGBA8888
                    // Only RGBA8888 is stepped as 4 bytes per pixel; every other format is stepped
                    // as 3. For a 2×2 RGBA8888 photo, the 16 bytes give 4 pixels. The second pixel
                    // reads bytes 4, 5 and 6 and skips the alpha byte at 7.
                    val pixelStride = if (isRgb32) 4 else 3

                    (pixelBuffer as Buffer).rewind()
                    val pixelBufferSize = pixelBuffer.remaining()
                    val pixelArraySize = (pixelBuffer.remaining() / pixelStride)
                    val bufferArray = ByteArray(pixelBufferSize)
                    // The get call moves the buffer's position to its end. The rewind after it
                    // sets the position back to 0, since this same pixmap is sent to the engine
                    // below.
                    pixelBuffer.get(bufferArray)
                    (pixelBuffer as Buffer).rewind()

                    val sizeOffset = pixelArraySize
                    val redChannel = ByteArray(sizeOffset)
                    val greenChannel = ByteArray(sizeOffset)
                    val blueChannel = ByteArray(sizeOffset)
                    var channelIterator = 0
                    var index = 0
                    // Splits the interleaved bytes into one array per channel. The first three
                    // bytes of each pixel are read in the order red, green, blue.
                    while (index < pixelArraySize) {
                        redChannel[index] = bufferArray[channelIterator]
                        greenChannel[index] = bufferArray[channelIterator + 1]
                        blueChannel[index] = bufferArray[channelIterator + 2]
                        index++
                        channelIterator += pixelStride
                    }

                    val pixmapRed = redChannel
                    val pixmapGreen = greenChannel
                    val pixmapBlue = blueChannel

                    // Bands are indexed 0 for red, 1 for green and 2 for blue on the 3-band
                    // ByteImage.
                    bitmap.raster.bands[2].setData(pixmapBlue)

                    bitmap.raster.bands[1].setData(pixmapGreen)

                    bitmap.raster.bands[0].setData(pixmapRed)

                    val commandBus = CommandBus.instance
                    // Only the pixmap is sent as the page; no polygon selects a page on it.
                    val command = WhitePageLoadCommand(commandBus.viewer)
                    command.page = pixmap
                    command.pageName = null
                    commandBus.execute(command)

                    // Hand the decoded image to the white page
                    val whitePage = controller.whitePage!!
                    if (whitePage.debug) {
                        println("#--- Setting image [size=${bitmap.width()} x ${bitmap.height}]")
                    }
                    val layout = whitePage.layout
                    val bitmapWidth = bitmap.width()
                    val bitmapHeight = bitmap.height
                    // The viewport frame takes the photo's size in pixels.
                    layout.viewport.frame.setSize(bitmapWidth, bitmapHeight)
                    val processor = whitePage.processor
                    whitePage.image = bitmap
                    bitmap.width()
                    bitmap.height
                    processor.image = bitmap.raster
                    processor.setInput("image", processor.image)
                    // The luminance input is set only when the processor has one; the image input
                    // is always set.
                    if (processor.hasLuminance()) {
                        processor.setInput("lumi", processor.luminance)
                    }
                }
            }
        } else {
            controller.detectedPage = null
            controller.draft = null
        }
    }
}
