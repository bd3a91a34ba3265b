/*
 * Builds the two objects a card-reader session needs from one AccessoryParameters: the
 * CommunicationModule that carries the bytes and the Accessory that talks over it. The accessory
 * family, plus the connection type for real devices, picks an implementation class. That class is
 * loaded by name through reflection, so a vendor library only has to be on the classpath when its
 * family is used; the mock family is built directly. A failed lookup or construction is logged and
 * turned into IllegalArgumentException. The locale is resolved once in the constructor and handed
 * to each accessory built here, and createAccessory takes a CommunicationModule such as one from
 * createCommunicationModule.
 */
package io.mpos.android.internal;

import android.content.Context;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.helper.Log;
import io.mpos.shared.mock.MockCommunicationModule;
import io.mpos.shared.mock.MockPaymentAccessory;

import java.util.Locale;

public class AndroidAccessoryFactory {

	/**
	 * Tag used for every log line written by both factory methods.
	 */
	public static final String LOG_TAG = "CommunicationModuleHelper";
	private final AccessoryParameters mAccessoryParameters;
	/**
	 * Chosen once at construction and passed to each created accessory; no shown code assigns it
	 * afterwards.
	 */
	private Locale mLocale;

	public AndroidAccessoryFactory(Locale defaultLocale, AccessoryParameters accessoryParameters) {
		mAccessoryParameters = accessoryParameters;

		// A locale set in the parameters wins, and the caller's default is used only when it is
		// null. For example, parameters with no locale and a default of Locale.GERMANY yield
		// GERMANY.
		if (accessoryParameters.getLocale() == null) {
			mLocale = defaultLocale;
		} else {
			mLocale = accessoryParameters.getLocale();
		}
	}

	/**
	 * Builds the shared error text for a failed reflective creation, naming the class that could
	 * not be made and the package the caller is told to add.
	 */
	private static String getAccessoryInstantiationFailedMessage(
			String className, String packageName) {
		return "Can't create a " + className
				+ " instance. Did you add the " + packageName
				+ " package to your classpath?";
	}

	/**
	 * Picks the accessory class by family alone; the connection type plays no part here. Each
	 * reflective branch looks up a public constructor taking a CommunicationModule (Ingenico also
	 * takes a Locale). Any exception from class loading, constructor lookup, instantiation or the
	 * cast is caught, logged with its cause, and rethrown as IllegalArgumentException carrying
	 * that cause.
	 */
	public Accessory createAccessory(CommunicationModule communicationModule) {

		switch (this.mAccessoryParameters.getAccessoryFamily()) {
		// Both BBPOS families share one implementation; the empty case falls through into the
		// BBPOS_WISEPAD body.
		case BBPOS_CHIPPER:
		case BBPOS_WISEPAD:
			try {
				String className = "io.mpos.accessories.bbpos.BbposPaymentAccessory";
				Accessory bbposPaymentAccessory = (Accessory) Class.forName(className)
						.getConstructor(CommunicationModule.class)
						.newInstance(communicationModule);
				// BBPOS and PAX accessories only get the locale here; no idle screen text is set
				// for them.
				bbposPaymentAccessory.setLocale(this.mLocale);
				return bbposPaymentAccessory;
			} catch (Exception e) {
				String errorMessage = "mpos.android.accessories.bbpos";
				errorMessage = getAccessoryInstantiationFailedMessage(
						"BbposPaymentAccessory", errorMessage);
				Log.e(LOG_TAG, errorMessage, e);
				throw new IllegalArgumentException(errorMessage, e);
			}
		case MIURA_MPI:
			try {
				String className = "io.mpos.accessories.miura.MiuraPaymentAccessory";
				AbstractPaymentAccessory paymentAccessory = (AbstractPaymentAccessory) Class.forName(className)
						.getConstructor(CommunicationModule.class)
						.newInstance(communicationModule);
				paymentAccessory.setLocale(this.mLocale);
				// Idle text and the keep-alive flag come straight from the parameters, after the
				// locale is set.
				paymentAccessory.setIdleScreenText(mAccessoryParameters.getIdleText(), mAccessoryParameters.isKeepAlive());
				return paymentAccessory;
			} catch (Exception e) {
				String errorMessage = "mpos.java.accessories.miura";
				errorMessage = getAccessoryInstantiationFailedMessage(
						"MiuraPaymentAccessory", errorMessage);
				Log.e(LOG_TAG, errorMessage, e);
				throw new IllegalArgumentException(errorMessage, e);
			}
		// The mock accessory is constructed directly without reflection, so there is no catch that
		// rewraps its failures.
		case MOCK:
			MockPaymentAccessory mockPaymentAccessory = new MockPaymentAccessory(communicationModule);
			mockPaymentAccessory.setLocale(mLocale);
			mockPaymentAccessory.setIdleScreenText(mAccessoryParameters.getIdleText(), mAccessoryParameters.isKeepAlive());
			return mockPaymentAccessory;
		case PAX:
			try {
				String className = "io.mpos.accessories.pax.PaxPaymentAccessory";
				Accessory paymentAccessory = (Accessory) Class.forName(className)
						.getConstructor(CommunicationModule.class)
						.newInstance(communicationModule);
				paymentAccessory.setLocale(this.mLocale);
				return paymentAccessory;
			} catch (Exception e) {
				String errorMessage = "mpos.android.accessories.pax";
				errorMessage = getAccessoryInstantiationFailedMessage(
						"PaxPaymentAccessory", errorMessage);
				Log.e(LOG_TAG, errorMessage, e);
				throw new IllegalArgumentException(errorMessage, e);
			}
		case VERIFONE_VIPA:

			try {
				String className = "io.mpos.accessories.vipa.VipaPaymentAccessory";
				AbstractPaymentAccessory paymentAccessory = (AbstractPaymentAccessory) Class.forName(className)
						.getConstructor(CommunicationModule.class)
						.newInstance(communicationModule);
				paymentAccessory.setLocale(this.mLocale);
                paymentAccessory.setIdleScreenText(mAccessoryParameters.getIdleText(), mAccessoryParameters.isKeepAlive());
                return paymentAccessory;
			} catch (Exception e) {
				String errorMessage = "mpos.java.accessories.vipa";
				errorMessage = getAccessoryInstantiationFailedMessage(
						"VipaPaymentAccessory", errorMessage);
				Log.e(LOG_TAG, errorMessage, e);
				throw new IllegalArgumentException(errorMessage, e);
			}
		case INGENICO:

			try {
				// This constructor takes the locale as a second argument, so setLocale is not
				// called afterwards as in the other branches.
				String className = "io.mpos.ingenico.wrappers.accessories.IngenicoPaymentAccessoryW"; 
				AbstractPaymentAccessory paymentAccessory = (AbstractPaymentAccessory) Class.forName(className)
						.getConstructor(CommunicationModule.class, Locale.class)
						.newInstance(communicationModule, mLocale);
                paymentAccessory.setIdleScreenText(mAccessoryParameters.getIdleText(), mAccessoryParameters.isKeepAlive());
                return paymentAccessory;
			} catch (Exception e) {
				String errorMessage = "mpos.java.accessories.ingenico";
				errorMessage = getAccessoryInstantiationFailedMessage(
						"IngenicoPaymentAccessoryW", errorMessage);
				Log.e(LOG_TAG, errorMessage, e);
				throw new IllegalArgumentException(errorMessage, e);
			}
		// UNKNOWN is rejected outright rather than reaching the null return below.
		case UNKNOWN:
			throw new IllegalArgumentException(
					"Cannot create accessory for type UNKNOWN");
		}
		// Reached only for a family value that no case above lists; every listed case returns or
		// throws.
		return null;
	}
	
	/**
	 * Chooses the transport first by family, then by connection type. MOCK ignores the connection
	 * type; for other families, each connection type accepts only certain families. For example,
	 * MIURA_MPI over EXTERNAL_ACCESSORY gets the generic ExternalCommunicationModule, while
	 * BBPOS_CHIPPER over TCP throws. Unlike createAccessory, the IllegalArgumentException thrown
	 * after a failed reflective creation carries only the message; the cause goes only to the log.
	 */
	public CommunicationModule createCommunicationModule(Context context) {

		switch(this.mAccessoryParameters.getAccessoryFamily()) {
		case UNKNOWN:
			throw new IllegalArgumentException(
					"Cannot create communication module for accessory family mode UNKNOWN");
		case MOCK:
			return new MockCommunicationModule(this.mAccessoryParameters);
		// Every family other than UNKNOWN and MOCK, including PAX and BBPOS_CHIPPER, is routed by
		// its connection type.
		default:
			switch (this.mAccessoryParameters.getAccessoryConnectionType()) {
			case UNKNOWN:
				throw new IllegalArgumentException(
						"Cannot create communication module for connection type UNKNOWN");
			case EXTERNAL_ACCESSORY:
				// Two families get their own external-accessory module; every other family shares
				// the generic one in the final else branch.
				if (this.mAccessoryParameters.getAccessoryFamily() == AccessoryFamily.BBPOS_WISEPAD) {

					CommunicationModule communicationModule = null;

					try {
						String className = "io.mpos.accessories.bbpos.comlinks.WisePadCommunicationModule";
						// Module classes here need a public constructor taking (Context,
						// AccessoryParameters).
						communicationModule = (CommunicationModule) Class.forName(className)
								.getConstructor(Context.class, AccessoryParameters.class)
								.newInstance(context, this.mAccessoryParameters);
					} catch (Exception e) {
						
						Log.e(LOG_TAG,
								"Can't create a WisePadCommunicationModule instance. "
										+ "Have you added the mpos.accessories.bbpos lib to your classpath?", e);
						throw new IllegalArgumentException(
								"Can't create a WisePadCommunicationModule instance. "
										+ "Have you added the mpos.accessories.bbpos lib to your classpath?");
					}

					
					return communicationModule;
				} else if (this.mAccessoryParameters.getAccessoryFamily() == AccessoryFamily.INGENICO) {
					
					CommunicationModule communicationModule = null;
					
					try {
						String className = "io.mpos.comlinks.bluetooth.ingenico.IngenicoBluetoothCommunicationModule";
						communicationModule = (CommunicationModule) Class.forName(className)
								.getConstructor(Context.class, AccessoryParameters.class)
								.newInstance(context, this.mAccessoryParameters);
					} catch (Exception e) {
						
						Log.e(LOG_TAG,
								"Can't create an IngenicoBluetoothCommunicationModule instance. "
										+ "Have you added the mpos.android.comlinks.bluetooth.ingenico lib to your classpath?", e);
						throw new IllegalArgumentException(
								"Can't create an IngenicoBluetoothCommunicationModule instance. "
										+ "Have you added the mpos.android.comlinks.bluetooth.ingenico lib to your classpath?");
					}

					
					return communicationModule;
				} else {
					CommunicationModule communicationModule = null;

					try {
						String className = "io.mpos.comlinks.bluetooth.ExternalCommunicationModule";
						communicationModule = (CommunicationModule) Class.forName(className)
								.getConstructor(Context.class, AccessoryParameters.class)
								.newInstance(context, this.mAccessoryParameters);
					} catch (Exception e) {
						
						Log.e(LOG_TAG,
								"Can't create an ExternalCommunicationModule instance. "
										+ "Have you added the mpos.comlinks.bluetooth lib to your classpath?", e);
						throw new IllegalArgumentException(
								"Can't create an ExternalCommunicationModule instance. "
										+ "Have you added the mpos.comlinks.bluetooth lib to your classpath?");
					}

					
					return communicationModule;

				}

			// Every branch of the EXTERNAL_ACCESSORY case returns or throws, so control never
			// falls through into this case.
			case AUDIO_JACK:
				// Audio jack is supported only for BBPOS_CHIPPER; any other family throws.
				if (this.mAccessoryParameters.getAccessoryFamily() == AccessoryFamily.BBPOS_CHIPPER) {

					CommunicationModule communicationModule = null;
					try {
						String className = "io.mpos.accessories.bbpos.comlinks.ChipperCommunicationModule";
						communicationModule = (CommunicationModule) Class.forName(className)
								.getConstructor(Context.class, AccessoryParameters.class)
								.newInstance(context, this.mAccessoryParameters);
					} catch (Exception e) {
						
						Log.e(LOG_TAG,
								"Can't create an BbposCommunicationModule instance. "
										+ "Have you added the mpos.accessories.bbpos lib to your classpath?", e);
						throw new IllegalArgumentException(
								"Can't create an BbposCommunicationModule instance. "
										+ "Have you added the mpos.accessories.bbpos lib to your classpath?");
					}

					return communicationModule;
				} else {
					throw new IllegalArgumentException(
							"No implementation that allows to create accessory"
									+ this.mAccessoryParameters
											.getAccessoryFamily()
									+ "using connection type:"
									+ this.mAccessoryParameters
											.getAccessoryConnectionType());
				}
			case INTEGRATED:
				// Integrated connections are supported only for PAX.
				if (this.mAccessoryParameters.getAccessoryFamily() == AccessoryFamily.PAX) {

					CommunicationModule communicationModule = null;

					try {
						String className = "io.mpos.accessories.pax.comlinks.IntegratedCommunicationsModule";
						communicationModule = (CommunicationModule) Class.forName(className)
								.getConstructor(Context.class, AccessoryParameters.class)
								.newInstance(context, this.mAccessoryParameters);
					} catch (Exception e) {
						
						Log.e(LOG_TAG, "Can't create a IntegratedCommunicationsModule instance. "
								+ "Have you added the mpos.accessories.pax lib to your classpath?", e);
						
						throw new IllegalArgumentException(
								"Can't create a IntegratedCommunicationsModule instance. "
										+ "Have you added the mpos.accessories.pax lib to your classpath?");
					}

					
					return communicationModule;
				} else {
					throw new IllegalArgumentException(
							"No implementation that allows to create accessory"
									+ this.mAccessoryParameters
											.getAccessoryFamily()
									+ "using connection type:"
									+ this.mAccessoryParameters
											.getAccessoryConnectionType());
				}
			case TCP:
				// TCP serves MIURA_MPI, VERIFONE_VIPA and INGENICO through one shared module
				// class.
				if (this.mAccessoryParameters.getAccessoryFamily() == AccessoryFamily.MIURA_MPI
						|| this.mAccessoryParameters.getAccessoryFamily() == AccessoryFamily.VERIFONE_VIPA
						|| this.mAccessoryParameters.getAccessoryFamily() == AccessoryFamily.INGENICO) {

					CommunicationModule communicationModule = null;
					
					try {
						String className = "io.mpos.comlinks.tcp.TcpCommunicationModule";
						// The TCP module takes only the parameters and not the Android Context, so
						// its constructor signature differs from the other modules.
						communicationModule = (CommunicationModule) Class.forName(className)
								.getConstructor(AccessoryParameters.class)
								.newInstance(this.mAccessoryParameters);
					} catch (Exception e) {
						
						Log.e(LOG_TAG, "Can't create an TcpCommunicationModule instance. "
								+ "Have you added the mpos.comlinks.tcp lib to your classpath?", e);
						
						throw new IllegalArgumentException(
								"Can't create an TcpCommunicationModule instance. "
										+ "Have you added the mpos.comlinks.tcp lib to your classpath?");
					}

					
					return communicationModule;
				} else {
					throw new IllegalArgumentException(
							"No implementation that allows to create accessory"
									+ this.mAccessoryParameters
											.getAccessoryFamily()
									+ "using connection type:"
									+ this.mAccessoryParameters
											.getAccessoryConnectionType());
				}
			// Any connection type without a case above, other than UNKNOWN, ends here.
			default:
				throw new IllegalArgumentException(
						"No implementation that allows to create accessory for connection type:"
								+ this.mAccessoryParameters
										.getAccessoryConnectionType());
			}

		}
	}
}
