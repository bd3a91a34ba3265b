/*
 * Builds a LoggerFactory from an EventConsumer, resolving the consumer from its provider on each
 * get() and passing it to LoggingModule.provideLoggerFactory.
 */
package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import app.logging.EventConsumer;
import app.logging.LoggerFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoggingModule_ProvideLoggerFactoryFactory implements Factory<LoggerFactory> {
  private final LoggingModule module;

  /**
   * Resolved only inside get(), so the consumer provider is not touched until a LoggerFactory is
   * requested.
   */
  private final Provider<EventConsumer> consumerProvider;

  public LoggingModule_ProvideLoggerFactoryFactory(LoggingModule module,
      Provider<EventConsumer> consumerProvider) {
    this.module = module;
    this.consumerProvider = consumerProvider;
  }

  @Override
  public LoggerFactory get() {
    return provideLoggerFactory(module, consumerProvider.get());
  }

  public static LoggingModule_ProvideLoggerFactoryFactory create(LoggingModule module,
      Provider<EventConsumer> consumerProvider) {
    return new LoggingModule_ProvideLoggerFactoryFactory(module, consumerProvider);
  }

  public static LoggerFactory provideLoggerFactory(LoggingModule module,
      EventConsumer eventConsumer) {
    // The static form lets a caller that already holds an EventConsumer build a LoggerFactory
    // directly; a null return throws NullPointerException.
    return Preconditions.checkNotNull(module.provideLoggerFactory(eventConsumer));
  }
}
