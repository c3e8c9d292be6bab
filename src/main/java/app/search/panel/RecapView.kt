package app.search.panel

/** The recap's main view (ToolRecap): its controller tells it when the recap loads and changes. */
interface RecapView : ProgressView
