package io.mpos.accessories.miura.obfuscated;

/**
 * A task that can be started, cancelled and asked whether it is still active;
 * MiuraInteractionComponent uses isActive to refuse a new task.
 */
public interface InteractionTask {

	void start();

	void cancel();

	boolean isActive();

}
