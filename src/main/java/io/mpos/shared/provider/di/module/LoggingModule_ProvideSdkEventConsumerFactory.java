/*
 * Supplies an EventConsumer to the Dagger graph by taking a platform EventConsumer from its
 * provider and handing it to LoggingModule.provideSdkEventConsumer, rejecting a null result.
 */
package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import app.logging.EventConsumer;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class LoggingModule_ProvideSdkEventConsumerFactory implements Factory<EventConsumer> {
  private final LoggingModule module;

  private final Provider<EventConsumer> platformEventConsumerProvider;

  public LoggingModule_ProvideSdkEventConsumerFactory(
      LoggingModule module,
      Provider<EventConsumer> platformEventConsumerProvider) {
    this.module = module;
    this.platformEventConsumerProvider = platformEventConsumerProvider;
  }

  @Override
  public EventConsumer get() {
    // Each call fetches the platform consumer again and calls the module again; nothing is cached
    // in this factory.
    return provideSdkEventConsumer(module, platformEventConsumerProvider.get());
  }

  public static LoggingModule_ProvideSdkEventConsumerFactory create(LoggingModule module,
      Provider<EventConsumer> platformEventConsumerProvider) {
    return new LoggingModule_ProvideSdkEventConsumerFactory(module, platformEventConsumerProvider);
  }

  public static EventConsumer provideSdkEventConsumer(LoggingModule instance,
      EventConsumer platformEventConsumer) {
    // checkNotNull throws NullPointerException when the module returns null, so this path hands
    // out no null consumer.
    return Preconditions.checkNotNull(instance.provideSdkEventConsumer(platformEventConsumer));
  }
}
