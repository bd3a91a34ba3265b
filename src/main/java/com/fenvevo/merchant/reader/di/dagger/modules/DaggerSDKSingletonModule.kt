/*
 * Supplies three singleton-scoped SDK bindings: a fixed BuildConfiguration, a d_2 set up with a
 * downloader over the injected y_2, and a UserDetailsProvider that wraps IdentityModel. The
 * @Provides methods sit in the companion object because the module itself is an interface.
 */
package com.fenvevo.merchant.reader.di.dagger.modules

import A4.y_2
import android.content.Context
import com.fenvevo.base.common.config.BuildConfiguration
import com.fenvevo.base.common.config.UserDetailsProvider
import com.fenvevo.merchant.reader.identitylib.helpers.IdentityModelUserDetailsProvider
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel
import com.fenvevo.merchant.reader.network.OkHttpImageDownloader
import dagger.Module
import dagger.Provides
import g1.c_2
import g1.d_2
import g1.e_2
import javax.inject.Singleton

@Module
interface DaggerSDKSingletonModule {
    companion object {
        /**
         * Every value is a constant. Any graph using this module therefore sees a production,
         * release build with checks, leak detection and the receipts debug flag all off.
         */
        @Provides
        @Singleton
        fun provideBuildConfiguration(): BuildConfiguration =
            BuildConfiguration(
                applicationId = "com.fenvevo.merchant.reader",
                isChecksEnabled = false,
                isLeakCanaryEnabled = false,
                buildType = "production",
                isReleaseBuild = true,
                isReceiptsLibDebug = false,
            )

        @Provides
        @Singleton
        fun provideImageLoader(
            context: Context,
            okHttpClient: y_2,
        ): d_2 {
            // If h() already returns true, the object is returned untouched and g is never called.
            // Otherwise g receives a configuration built from the context, the two-flag options
            // below and an OkHttpImageDownloader over the injected y_2. With @Singleton, Dagger
            // runs this body at most once per component.
            val imageLoader = d_2.f()
            if (imageLoader.h()) {
                return imageLoader
            }

            val options =
                c_2
                    .b_2()
                    .u(true)
                    .v(true)
                    .t()

            imageLoader.g(e_2.b_2(context).u(options).v(OkHttpImageDownloader(context, okHttpClient)).t())

            return imageLoader
        }

        @Provides
        @Singleton
        fun provideUserDetailsProvider(identityModel: IdentityModel): UserDetailsProvider = IdentityModelUserDetailsProvider(identityModel)
    }
}
