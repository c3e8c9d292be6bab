package app.configuration.accessory

/** The ids of the accessories a context allows (what [AccessoryContextFilter] keeps). */
class AccessoryIds(val ids: Set<Long>)
