/*
 * Builds an EventDispatcher from an ExecutorService. get() first pulls the executor from its
 * provider and then passes it to EventDispatcherModule.provideEventDispatcher. The executor
 * factory of the same module produces the type this one consumes, but which provider is wired in
 * is settled by whoever calls create.
 */
package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import io.mpos.platform.EventDispatcher;

import java.util.concurrent.ExecutorService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventDispatcherModule_ProvideEventDispatcherFactory implements Factory<EventDispatcher> {
  private final EventDispatcherModule module;

  /**
   * Resolved inside every get(), never in the constructor, so the executor provider is not touched
   * until a dispatcher is requested.
   */
  private final Provider<ExecutorService> executorServiceProvider;

  public EventDispatcherModule_ProvideEventDispatcherFactory(EventDispatcherModule module,
      Provider<ExecutorService> executorServiceProvider) {
    this.module = module;
    this.executorServiceProvider = executorServiceProvider;
  }

  @Override
  public EventDispatcher get() {
    return provideEventDispatcher(module, executorServiceProvider.get());
  }

  public static EventDispatcherModule_ProvideEventDispatcherFactory create(
      EventDispatcherModule module, Provider<ExecutorService> executorServiceProvider) {
    return new EventDispatcherModule_ProvideEventDispatcherFactory(module, executorServiceProvider);
  }

  public static EventDispatcher provideEventDispatcher(EventDispatcherModule module,
      ExecutorService executor) {
    // The static form skips the provider for callers that already hold an executor; a null
    // dispatcher throws NullPointerException.
    return Preconditions.checkNotNull(module.provideEventDispatcher(executor));
  }
}
