package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.MagstripeInformation

/**
 * Service code that also allows goods and services when the transaction is cleared through "BARCLAYCARD_HISO".
 */
internal class MaestroAndMasterCardMagstripeServiceCode(
    serviceCode: String,
    private val magstripeInformation: MagstripeInformation,
) : ServiceCode(serviceCode) {

    /**
     * This is a getter, so the check runs on every access against the current
     * magstripeInformation.
     */
    private val isClearingInstituteBarclaycardHiso
        get() = isBarclaycardHisoClearing(magstripeInformation)

    private fun isBarclaycardHisoClearing(information: MagstripeInformation): Boolean {
        // A missing transaction or missing clearing details gives null, which never equals the
        // name, so the result is false.
        val clearingInstitute = information.transaction?.clearingDetails?.institute
        return clearingInstitute == "BARCLAYCARD_HISO"
    }

    override fun serviceCodeIndicatesGoodsAndServicesAllowed(): Boolean {
        // A "BARCLAYCARD_HISO" clearing institute allows goods and services regardless of the service code
        return isClearingInstituteBarclaycardHiso || super.serviceCodeIndicatesGoodsAndServicesAllowed()
    }

    /**
     * Reading the property here runs the clearing check again.
     */
    override fun toString(): String {
        return "MaestroAndMasterCardMagstripeServiceCode{" +
            "isClearingInstituteBarclaycardHiso=" + isClearingInstituteBarclaycardHiso +
            ", super=" + super.toString() +
            "}"
    }
}
