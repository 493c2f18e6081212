package com.weldeno.utils;

/**
 * Holds a piece of work to a minimum length: end() blocks until the given time since start() has
 * passed.
 */
public class ManualTimer {

    private final long millis;
    private long startNanos;

    public ManualTimer(long millis) {
        this.millis = millis;
    }

    public void start() {
        // nanoTime, not the wall clock, so clock changes do not shorten or stretch the wait.
        startNanos = System.nanoTime();
    }

    public void end() {
        long left = millis - (System.nanoTime() - startNanos) / 1000000L;
        if (left > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see it; the wait then ends
                // early.
                Thread.currentThread().interrupt();
            }
        }
    }
}
