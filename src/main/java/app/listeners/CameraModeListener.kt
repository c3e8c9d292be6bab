/*
 * Neither call carries data; the implementor reads any state it needs when it is called.
 */
package app.listeners

/**
 * Hears the white page camera: [onFirstLoadReady] when the configurator enters it,
 * [onCloseRequest] when it leaves it for another mode.
 */
interface CameraModeListener {
  fun onFirstLoadReady()
  fun onCloseRequest()
}
