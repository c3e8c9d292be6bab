package app.listeners

/** The listeners' action: the ralralix tools' listeners name [ActionListener.Action] by this shorter name. */
typealias Action = ActionListener.Action
