/*
 * Captures a fixed snapshot of Android device and platform facts at construction and serves them
 * through the DeviceInformation getters. Nothing is refreshed afterwards, so a later device locale
 * change is not seen here.
 */
package io.mpos.android.internal;

import android.os.Build;
import android.provider.Settings;

import com.couchbase.lite.Context;

import io.mpos.platform.DeviceInformation;
import io.mpos.platform.SdkInformation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AndroidDeviceInformation implements DeviceInformation {

	private OperatingSystem operatingSystem = OperatingSystem.ANDROID;
	private String deviceIdentifier;
	private String version;
	private Locale locale;
	private SdkInformation sdkInformation;
	private String manufacturer;
	private String deviceName;
	private Context couchbaseContext;
	
	public AndroidDeviceInformation(android.content.Context context) {
		// ANDROID_ID from the secure settings can be null; the placeholder assigned below ensures
		// getDeviceIdentifier never returns null.
		this.deviceIdentifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(this.deviceIdentifier==null) {
			this.deviceIdentifier="NoAndroidId";
		}
		version = Build.VERSION.RELEASE;
        // The locale is read once from the context's configuration at construction time.
        this.locale = context.getResources().getConfiguration().locale;
		this.sdkInformation = new AndroidSdkInformation();
		this.manufacturer = Build.MANUFACTURER;
		// getDeviceName reports the build's product name from Build.PRODUCT.
		this.deviceName = Build.PRODUCT;
		// The Couchbase context wraps the same Android context passed in here.
		this.couchbaseContext = new AndroidCouchbaseContext(context);
	}

	@Override
	public Context getCouchbaseContext() {
		return couchbaseContext;
	}

	@Override
	public String getDeviceIdentifier() {
		return deviceIdentifier;
	}

	@Override
	public String getDeviceName() {
		return deviceName;
	}

	@Override
	public DateFormat getISO8601DateFormat() {
		// A new instance on every call, because SimpleDateFormat is not thread-safe and callers
		// may change its time zone. It uses the US locale and the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
	}

	@Override
	public Locale getLocale() {
		return locale;
	}

	@Override
	public String getManufacturer() {
		return manufacturer;
	}

	@Override
	public OperatingSystem getOperatingSystem() {
		return operatingSystem;
	}

	@Override
	public SdkInformation getSdkInformation() {
		return sdkInformation;
	}

	@Override
	public String getVersion() {
		return version;
	}

}
