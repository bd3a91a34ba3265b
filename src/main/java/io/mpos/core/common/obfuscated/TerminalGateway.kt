/*
 * Specializes Gateway to the GatewayOperation and GatewayEvent type pair, in that order.
 */
package io.mpos.core.common.obfuscated

import io.mpos.feature.Gateway

interface TerminalGateway: Gateway<GatewayOperation, GatewayEvent>
