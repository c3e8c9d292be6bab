package com.talrerel.quadenix.core.util.json

/** Thrown when a JSON-backed provider is asked for something it does not provide. */
class JsonProviderException(message: String) : RuntimeException(message)
