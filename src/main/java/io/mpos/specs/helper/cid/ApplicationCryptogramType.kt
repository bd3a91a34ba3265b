package io.mpos.specs.helper.cid

/**
 * The kind of cryptogram a card generated: approve offline (TC), decline (AAC), go online (ARQC),
 * or a value reserved for future use.
 */
enum class ApplicationCryptogramType {
    AAC,
    TC,
    ARQC,
    RFU
}
