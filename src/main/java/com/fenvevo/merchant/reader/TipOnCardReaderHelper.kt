/*
 * Computes tip figures for the current order in OrderModel.Instance(). Suggested tips at fixed
 * percentages and the total come out as integers in the currency's minor units, and a chosen tip
 * is written back as a decimal amount. Minor units follow the decimal places of the server
 * currency, read again on each call.
 */
package com.fenvevo.merchant.reader

import com.fenvevo.base.common.util.LocalMoneyFormatUtils
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.merchant.reader.models.OrderModel
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.util.StringUtils
import java.math.BigDecimal
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TipOnCardReaderHelper @Inject constructor(
    private val readerPreferencesManager: ReaderPreferencesManager,
    private val identityModel: IdentityModel,
) {

    private var showTipOnDevice: Boolean = false

    private val decimalPlaces: Int
        get() =
            LocalMoneyFormatUtils.getDecimalPlaces(identityModel.serverCurrencyCode)

    /**
     * Example with a gross of 12.34 and two decimal places: 12.34 × 0.15 = 1.8510, which moves to
     * 185.10, and toInt drops the fraction to give 185.
     */
    private fun getRateForPercentage(percentageString: String): Int =
        OrderModel.Instance().grossAmount.multiply(BigDecimal(percentageString))
            .movePointRight(decimalPlaces).toInt()

    fun getCalculatedRates(): IntArray =
        intArrayOf(
            getRateForPercentage(TEN_PERCENT_STRING),
            getRateForPercentage(FIFTEEN_PERCENT_STRING),
            getRateForPercentage(TWENTY_PERCENT_STRING))

    fun getTotalAmount(): Int =
        OrderModel.Instance().grossAmount.movePointRight(decimalPlaces).toInt()

    /**
     * True only for a Solo reader whose saved main software version is not below
     * SUPPORTED_FROM_SOLO_VERSION, with a currency that has two decimal places.
     */
    fun isTipOnDeviceAvailable(): Boolean {
        if (readerPreferencesManager.savedReaderType != Reader.Type.SOLO) {
            return false
        }

        return if (StringUtils.isLessThanSoftwareVersion(
                SUPPORTED_FROM_SOLO_VERSION,
                readerPreferencesManager.savedReaderMainSoftwareVersion,
            )
        ) {
            false
        } else {
            decimalPlaces == 2
        }
    }

    /**
     * Reverses the minor-unit conversion: 185 with two decimal places is stored as 1.85.
     */
    fun setTipAmount(tipAmount: Int) {
        OrderModel.Instance()
            .tipAmount = tipAmount.toBigDecimal().movePointLeft(decimalPlaces)
    }

    fun getShowTipOnDevice(): Boolean = showTipOnDevice

    fun setShowTipOnDevice(showTipOnDevice: Boolean) {
        this.showTipOnDevice = showTipOnDevice
    }

    fun shouldDoSmartTipping(): Boolean =
        OrderModel.Instance().grossAmount < SMART_TIPPING_THRESHOLD.toBigDecimal()

    companion object {
        const val SUPPORTED_FROM_SOLO_VERSION: String = "3.3.12.1"
        private const val TEN_PERCENT_STRING = "0.10"
        private const val FIFTEEN_PERCENT_STRING = "0.15"
        private const val TWENTY_PERCENT_STRING = "0.20"

        private const val SMART_TIPPING_THRESHOLD = 10
    }
}
