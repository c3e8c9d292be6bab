package app.cart.controller

/** The home screen whose slides the slide loading's handlers fill and show ([outer]). */
class ScreenshotIndexCapture(val outer: HomeController)
