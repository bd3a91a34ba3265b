/*
 * Builds a PaymentFeature from a ServerGateway and a TerminalGateway. get() pulls one of each from
 * the injected providers and passes them, with the module, to the static helper. The helper calls
 * the module and rejects a null result with NullPointerException.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.mpos.core.common.obfuscated.PaymentFeature;
import io.mpos.core.common.obfuscated.ServerGateway;
import io.mpos.core.common.obfuscated.TerminalGateway;
import javax.inject.Provider;

public final class TransactionProviderModule_ProvideFeature$mpos_coreFactory implements Factory {
  private final TransactionProviderModule module;

  /**
   * The provider is raw, and its value is cast to ServerGateway in get(), so a provider of another
   * type fails there with ClassCastException.
   */
  private final Provider serverGatewayProvider;

  private final Provider terminalGatewayProvider;

  public TransactionProviderModule_ProvideFeature$mpos_coreFactory(TransactionProviderModule module, Provider serverGatewayProvider, Provider terminalGatewayProvider) {
    this.module = module;
    this.serverGatewayProvider = serverGatewayProvider;
    this.terminalGatewayProvider = terminalGatewayProvider;
  }

  @Override
  public PaymentFeature get() {
    // Arguments are evaluated left to right, so the server gateway is fetched before the terminal
    // gateway; if the first fetch throws, the second provider is never asked.
    return provideFeature$mpos_core(module, (ServerGateway) serverGatewayProvider.get(), (TerminalGateway) terminalGatewayProvider.get());
  }

  public static TransactionProviderModule_ProvideFeature$mpos_coreFactory create(TransactionProviderModule module, Provider serverGatewayProvider, Provider terminalGatewayProvider) {
    return new TransactionProviderModule_ProvideFeature$mpos_coreFactory(module, serverGatewayProvider, terminalGatewayProvider);
  }

  public static PaymentFeature provideFeature$mpos_core(TransactionProviderModule instance, ServerGateway serverGateway, TerminalGateway terminalGateway) {
    return Preconditions.checkNotNullFromProvides(instance.provideFeature$mpos_core(serverGateway, terminalGateway));
  }
}
