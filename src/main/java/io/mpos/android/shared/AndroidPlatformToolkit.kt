/*
 * Builds accessories for the SDK core in two steps: it first picks a communication module from the
 * accessory family and the connection type, then wraps that module in a payment accessory chosen
 * by family. Several module and accessory classes are reached by reflection, so when a library is
 * absent or construction fails, the failure is logged and rethrown as IllegalArgumentException.
 * The text-to-speech proxy and the SQL driver factory are created once from the context when the
 * toolkit is constructed. The image helper, driver factory, speech proxy and debug flag are handed
 * out on request.
 */
package io.mpos.android.shared

import android.content.Context
import io.mpos.accessories.Accessory
import io.mpos.accessories.AccessoryFamily
import io.mpos.accessories.miura.MiuraPaymentAccessory
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.android.core.obfuscated.AndroidSqlDriverFactory
import io.mpos.android.core.obfuscated.AndroidTextToSpeechProxy
import io.mpos.android.core.obfuscated.MissingPackageMessages
import io.mpos.comlinks.bluetooth.ExternalCommunicationModule
import io.mpos.comlinks.tcp.TcpCommunicationModule
import io.mpos.logger.Log
import io.mpos.mock.MockConfiguration
import io.mpos.mock.MockDelay
import io.mpos.platform.AbstractImageHelper
import io.mpos.platform.AssetsLoader
import io.mpos.platform.DeviceInformation
import io.mpos.platform.EventDispatcher
import io.mpos.platform.PlatformToolkit
import io.mpos.platform.SettableLocalizationToolbox
import io.mpos.platform.SqlDriverFactory
import io.mpos.platform.TextToSpeechProxy
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.communicationmodules.CommunicationModule
import io.mpos.shared.config.DelayConfig
import io.mpos.shared.helper.SdkBuildType
import io.mpos.shared.mock.MockCommunicationModule
import io.mpos.shared.mock.MockPaymentAccessory

/**
 *
 * Android implementation of [PlatformToolkit]. This class allows to plugin Android specific components
 * to the SDK core and it's components like accessories.
 *
 */
class AndroidPlatformToolkit(
                       private val context: Context,
                       private val mockConfiguration: MockConfiguration,
                       private val mockDelay: MockDelay,
                       private val delayConfig: DelayConfig,
                       override val deviceInformation: DeviceInformation,
                       override val eventDispatcher: EventDispatcher,
                       private val sdkBuildType: SdkBuildType,
                       override val assetsLoader: AssetsLoader,
                       override val localizationToolbox: SettableLocalizationToolbox,
                       private val abstractImageHelper: AbstractImageHelper,
                       createCleanDatabase: Boolean = false
                               ) : PlatformToolkit {

    /**
     * Created eagerly from the context for every toolkit, but only handed out when a speech engine
     * is present (see getTextToSpeechProxy).
     */
    private val textToSpeechProxy: TextToSpeechProxy = AndroidTextToSpeechProxy(context)
    /**
     * The createCleanDatabase flag is consumed only here, so it applies to this single factory
     * instance for the toolkit's lifetime.
     */
    private val sqliteDriverFactory: SqlDriverFactory = AndroidSqlDriverFactory(context, createCleanDatabase)

    /**
     * Throws IllegalArgumentException for UNKNOWN families, unsupported family and connection
     * pairs, or failed reflective construction. The module is always built before the accessory,
     * because each accessory constructor takes it.
     */
    override fun createAccessory(accessoryParameters: AccessoryParameters): Accessory {
        var accessory: Accessory? = null
        // Defaults to the toolbox locale. A non-null locale in the parameters overrides it, e.g.
        // toolbox German plus parameter French gives French.
        var locale = localizationToolbox.locale

        val mockConfig = mockConfiguration
        val mockDelay = mockDelay
        val delayConfig = delayConfig
        if(accessoryParameters.locale != null) {
            locale = accessoryParameters.locale
        }
        val context = context
        // MOCK returns a mock module without looking at the connection type at all. Every other
        // family goes through the ordinal switch below.
        val communicationModule = when (accessoryParameters.accessoryFamily) {
            AccessoryFamily.UNKNOWN -> {
                throw IllegalArgumentException("Cannot create communication module for accessory family mode UNKNOWN")
            }
            AccessoryFamily.MOCK -> MockCommunicationModule(mockConfig, accessoryParameters, mockDelay)
            else -> {
                // the connection type is matched by its position in the enum
                when (accessoryParameters.accessoryConnectionType.ordinal) {
                    // Because the switch matches on ordinal, reordering the connection type enum
                    // would silently route to the wrong module.
                    0 -> throw IllegalArgumentException("Cannot create communication module for connection type UNKNOWN")
                    // TCP
                    3 -> {
                        // Only these two families may use TCP. For example, PAX with the TCP
                        // ordinal falls through to the exception below.
                        if (accessoryParameters.accessoryFamily == AccessoryFamily.MIURA_MPI || accessoryParameters.accessoryFamily == AccessoryFamily.VERIFONE_VIPA) {
                            try {
                                // Any exception here, such as a missing constructor or a failure
                                // inside it, becomes an IllegalArgumentException. The original
                                // cause is only logged, not attached to the thrown exception.
                                val tcpCommModuleConstructor = TcpCommunicationModule::class.java.getConstructor(AccessoryParameters::class.java)
                                tcpCommModuleConstructor.newInstance(accessoryParameters)
                            } catch (e: Exception) {
                                Log.e("AndroidAccessoryFactory", "Can't create an TcpCommunicationModule instance. Have you added the mpos.comlinks.tcp lib to your classpath?", e)
                                throw IllegalArgumentException("Can't create an TcpCommunicationModule instance. Have you added the mpos.comlinks.tcp lib to your classpath?")
                            }
                        } else {
                            throw IllegalArgumentException("No implementation that allows to create accessory" + accessoryParameters.accessoryFamily + "using connection type:" + accessoryParameters.accessoryConnectionType)
                        }
                    }
                    // bluetooth
                    2 -> {
                        try {
                            // Any family other than UNKNOWN and MOCK is accepted here. Whether
                            // that family can then be wrapped is decided only in the second when
                            // block.
                            val extCommModulConstructor = ExternalCommunicationModule::class.java.getConstructor(Context::class.java, AccessoryParameters::class.java)
                            extCommModulConstructor.newInstance(context, accessoryParameters)
                        } catch (e: Exception) {
                            Log.e("AndroidAccessoryFactory", "Can't create an ExternalCommunicationModule instance. Have you added the mpos.comlinks.bluetooth lib to your classpath?", e)
                            throw IllegalArgumentException("Can't create an ExternalCommunicationModule instance. Have you added the mpos.comlinks.bluetooth lib to your classpath?")
                        }
                    }
                    // integrated
                    5 -> {
                        // accessory family should be PAX
                        if (accessoryParameters.accessoryFamily != AccessoryFamily.PAX) {
                            // Only PAX can use this connection type. Other families are rejected
                            // before any reflection is attempted.
                            throw IllegalArgumentException("No implementation that allows to create accessory " + accessoryParameters.accessoryFamily + " using connection type: " + accessoryParameters.accessoryConnectionType)
                        }

                        try {
                            // The class is looked up by name at run time, so when it is absent,
                            // the resulting ClassNotFoundException lands in the catch below.
                            val commModuleClazz = Class.forName("io.mpos.accessories.pax.link.IntegratedCommunicationsModule")
                            val commModuleConstructor = commModuleClazz.getConstructor(Context::class.java, AccessoryParameters::class.java)
                            // A ClassCastException, if the loaded class is not a
                            // CommunicationModule, is also caught and reported as a missing
                            // library.
                            commModuleConstructor.newInstance(context, accessoryParameters) as CommunicationModule
                        } catch (e: Exception) {
                            Log.e("AndroidAccessoryFactory", "Can't create a IntegratedCommunicationsModule instance. Have you added the mpos.accessories.pax lib to your classpath?", e)
                            throw IllegalArgumentException("Can't create a IntegratedCommunicationsModule instance. Have you added the mpos.accessories.pax lib to your classpath?")
                        }
                    }
                    else -> {
                        // Ordinals not handled above, such as 1 or 4, always end here.
                        throw IllegalArgumentException("No implementation that allows to create accessory for connection type:" + accessoryParameters.accessoryConnectionType)
                    }
                }
            }
        }

        // Each branch that completes assigns accessory. Failures keep their cause in the thrown
        // IllegalArgumentException, unlike the module failures above.
        when (accessoryParameters.accessoryFamily) {
            AccessoryFamily.UNKNOWN -> {
                throw IllegalArgumentException("Cannot create accessory for type UNKNOWN")
            }
            AccessoryFamily.MOCK -> {
                // Only the mock accessory also receives the delay settings. Locale and idle text
                // are applied after construction.
                val mockAccessory = MockPaymentAccessory(mockConfig, communicationModule, mockDelay, delayConfig)
                mockAccessory.setLocale(locale)
                mockAccessory.setIdleScreenText(accessoryParameters.idleText, accessoryParameters.isKeepAlive)
                accessory = mockAccessory
            }
            AccessoryFamily.MIURA_MPI -> {
                try {
                    val miuraVersion = MiuraPaymentAccessory.MPI_VERSION_EXTENDED_DEVICE_INFO
                    // The constructor taking a CommunicationModule is resolved reflectively, so a
                    // missing constructor is reported through the same missing-package message as
                    // a missing class.
                    val updateMiuraPrinterAlwaysFlagConstructor = MiuraPaymentAccessory::class.java.getConstructor(CommunicationModule::class.java)
                    val miuraPaymentAccessory = updateMiuraPrinterAlwaysFlagConstructor.newInstance(communicationModule) as AbstractPaymentAccessory
                    miuraPaymentAccessory.setLocale(locale)
                    miuraPaymentAccessory.setIdleScreenText(accessoryParameters.idleText, accessoryParameters.isKeepAlive)
                    accessory = miuraPaymentAccessory
                } catch (e: Exception) {
                    val errorMessage = MissingPackageMessages.createInstanceErrorMessage("MiuraPaymentAccessory", "mpos.java.accessories.miura")
                    Log.e("AndroidAccessoryFactory", errorMessage, e)
                    throw IllegalArgumentException(errorMessage, e)
                }

            }
            AccessoryFamily.VERIFONE_VIPA -> {
                try {
                    // Loaded by name, then cast to AbstractPaymentAccessory so that
                    // setIdleScreenText is available.
                    val paymentAcc = Class.forName("io.mpos.accessories.vipa.VipaPaymentAccessory").getConstructor(CommunicationModule::class.java).newInstance(communicationModule) as AbstractPaymentAccessory
                    paymentAcc.setLocale(locale)
                    paymentAcc.setIdleScreenText(accessoryParameters.idleText, accessoryParameters.isKeepAlive)
                    accessory =  paymentAcc
                } catch (e: Exception) {
                    val errorMessage = MissingPackageMessages.createInstanceErrorMessage("VipaPaymentAccessory", "mpos.java.accessories.vipa")
                    Log.e("AndroidAccessoryFactory", errorMessage, e)
                    throw IllegalArgumentException(errorMessage, e)
                }
            }
            AccessoryFamily.PAX -> {
                try {
                    // Cast only to Accessory, so PAX gets the locale but no idle screen text, and
                    // the keep-alive flag is unused for this family.
                    val paxPaymentAcc = Class.forName("io.mpos.accessories.pax.PaxPaymentAccessory").getConstructor(CommunicationModule::class.java).newInstance(communicationModule) as Accessory
                    paxPaymentAcc.setLocale(locale)
                    accessory = paxPaymentAcc
                } catch (e: Exception) {
                    val errorMessage = MissingPackageMessages.createInstanceErrorMessage("PaxPaymentAccessory", "mpos.android.accessories.pax")
                    Log.e("AndroidAccessoryFactory", errorMessage, e)
                    throw IllegalArgumentException(errorMessage, e)
                }
            }
            else -> {

            }
        }

        // For the families handled above, accessory is non-null here. A family reaching the empty
        // else branch leaves it null, and the !! then throws NullPointerException.
        return accessory!!
    }

    override fun getImageHelper(): AbstractImageHelper {
        // Returns the helper passed to the constructor as is.
        return abstractImageHelper
    }

    override fun getSqlDriverFactory(): SqlDriverFactory {
        // Returns the same factory built at construction on every call.
        return sqliteDriverFactory
    }

    override fun getTextToSpeechProxy(): TextToSpeechProxy? {
        // The engine check runs on every call, so the result can change between calls if the
        // engine's presence changes, and callers must handle null.
        return if (textToSpeechProxy.isTssEnginePresent()) textToSpeechProxy else null
    }

    override fun isDebugBuild(): Boolean {
        // Taken from the build type given at construction.
        return sdkBuildType.isDebugBuild
    }
}
