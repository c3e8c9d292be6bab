package com.talrerel.quadenix.core.common.tasks

/** The running subscriptions by key, under the name the fragments import. */
typealias Subscriptions = app.lib.core.shared.logic.tasks.Subscriptions
