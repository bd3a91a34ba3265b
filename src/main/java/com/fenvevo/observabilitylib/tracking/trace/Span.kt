package com.fenvevo.observabilitylib.tracking.trace

/**
 * A traced unit of work, such as one network call.
 */
interface Span
