package io.mpos.core.common.obfuscated

import io.mpos.shared.processors.AbstractAccountProcessor

/**
 * The account processor that talks to the backend of one provider mode.
 */
interface ProviderGateway : AbstractAccountProcessor
