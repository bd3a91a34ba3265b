package io.mpos.android.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.android.shared.AndroidAssetsLoader;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.platform.MposLogger;
import io.mpos.platform.PlatformToolkit;
import io.mpos.platform.SettableLocalizationToolbox;
import io.mpos.shared.helper.IntegratorInformationHelper;
import io.mpos.shared.helper.SdkBuildType;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wires the Android implementations of each platform service. Every service is created once here,
 * and every getter returns that same instance for the toolkit's lifetime.
 */
public class AndroidPlatformToolkit implements PlatformToolkit {
    private Context mContext;
    private AssetsLoader mAssetsLoader;
    private DeviceInformation mDeviceInformation;
    private EventDispatcher mEventDispatcher;
    private AbstractImageHelper abstractImageHelper;
    private SettableLocalizationToolbox mLocalizationToolbox;
    private MposLogger mLogger;

    public AndroidPlatformToolkit(Context context) {
        mContext = context;
        mAssetsLoader = new AndroidAssetsLoader(context);
        mDeviceInformation = new AndroidDeviceInformation(context);
        // Bound to the main looper, so events posted through this handler run on the UI thread
        // whichever thread built the toolkit.
        Handler handler = new Handler(Looper.getMainLooper());
        // A single worker thread runs background events one at a time, in submission order. The
        // fixed name makes the thread easy to spot in thread dumps.
        ExecutorService executorService = Executors.newSingleThreadExecutor(runnable -> new Thread(
                runnable,
                "io.payworks.mpos-event.dispatcher"
        ));
        mEventDispatcher = new AndroidEventDispatcher(handler, executorService);
        mLocalizationToolbox = new AndroidLocalizationToolbox(context, new IntegratorInformationHelper());
        mLogger = new AndroidMposLogger();
        abstractImageHelper = new AndroidImageHelper();
        // Each construction forces the flag off, overwriting any earlier value. isDebugBuild then
        // reports false until something sets the flag again.
        SdkBuildType.setDebugBuild(false);
    }

    /**
     * Creates and returns an accessory for the given parameters.
     *
     * @param parameters The parameters describing the new accessory.
     * @return New accessory instance.
     */
    @Override
    public Accessory createAccessory(AccessoryParameters parameters) {
        // The locale is read on every call, so each accessory picks up the toolbox's current
        // locale rather than the one at construction.
        Locale locale = mLocalizationToolbox.getLocale();
        AndroidAccessoryFactory factory = new AndroidAccessoryFactory(locale, parameters);
        // The communication module is built from the stored context first and then handed to the
        // accessory.
        return factory.createAccessory(factory.createCommunicationModule(mContext));
    }

    /**
     * Returns the assets loader.
     *
     * @return Assets loader.
     */
    @Override
    public AssetsLoader getAssetsLoader() {
        return mAssetsLoader;
    }

    /**
     * Returns the device information.
     *
     * @return Device information.
     */
    @Override
    public DeviceInformation getDeviceInformation() {
        return mDeviceInformation;
    }

    /**
     * Returns the event dispatcher.
     *
     * @return Event dispatcher.
     */
    @Override
    public EventDispatcher getEventDispatcher() {
        return mEventDispatcher;
    }

    /**
     * Returns the abstract image helper.
     *
     * @return Abstract image helper.
     */
    @Override
    public AbstractImageHelper getImageHelper() {
        return abstractImageHelper;
    }

    /**
     * Returns the localization toolbox.
     *
     * @return Localization toolbox.
     */
    @Override
    public SettableLocalizationToolbox getLocalizationToolbox() {
        return mLocalizationToolbox;
    }

    /**
     * Returns the logger.
     *
     * @return Logger.
     */
    @Override
    public MposLogger getLogger() {
        return mLogger;
    }

    /**
     * Returns a Boolean value that indicates whether the SDK is being built for debug only.
     *
     * @return Boolean value that indicates whether the SDK is being built for debug only.
     */
    @Override
    public boolean isDebugBuild() {
        return SdkBuildType.isDebugBuild();
    }

}
