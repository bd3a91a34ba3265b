package com.fenvevo.merchant.reader.api

import android.content.Context
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel
import com.fenvevo.merchant.reader.models.AffiliateModel

/**
 * Sets up the reader SDK once, from the integrating app's Application.onCreate. Every SumUpAPI
 * call reads the objects created here.
 */
object SumUpState {

    lateinit var context: Context
        private set

    internal lateinit var identityModel: IdentityModel
        private set

    internal lateinit var affiliateModel: AffiliateModel
        private set

    internal lateinit var readerCoreManager: ReaderCoreManager
        private set

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
        identityModel = IdentityModel()
        affiliateModel = AffiliateModel()
        readerCoreManager = ReaderCoreManager()
    }
}
