package com.fenvevo.merchant.reader.monitoring.reader

/**
 * A step of the reader's firmware download, reported by name. The steps themselves are in no
 * file here.
 */
enum class Step
