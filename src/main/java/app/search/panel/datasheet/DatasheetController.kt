package app.search.panel.datasheet

import app.search.panel.ScreenHost

/** The screen that shows a furniture's datasheet beside a catalog (one per catalog destination). */
interface DatasheetController : ScreenHost
