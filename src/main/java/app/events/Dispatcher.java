package app.events;

/**
 * Dispatcher of the events of an AR tracker, one per tracker.
 */
public class Dispatcher {
}
