package io.mpos.platform;

/**
 * Runs callbacks for the integrator on the platform's event thread.
 */
public interface EventDispatcher {
    void fire(Runnable runnable);
}
