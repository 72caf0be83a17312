package app.measurement.internal;

/**
 * Callback contract: a long-and-filter acceptance test plus an event receiver.
 */
interface EventSink {
    boolean accept(long input1, EventFilter input2);
    void onEvent(AppEvent input);
}
