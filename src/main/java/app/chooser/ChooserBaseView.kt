package app.chooser

/**
 * Base type of the chooser views: the views the chooser controller drives ([app.chooser.controller.ChooserView]).
 */
interface ChooserBaseView
