/*
 * Specializes Gateway to the TransactionCommand and TransactionState2 type pair, in that order.
 */
package io.mpos.core.common.obfuscated

import io.mpos.feature.Gateway

interface ServerGateway: Gateway<TransactionCommand, TransactionState2>
