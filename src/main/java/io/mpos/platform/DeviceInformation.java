/*
 * Describes the device the SDK runs on, through getters for its manufacturer, identifier, locale,
 * name, date format, version, operating system and SDK information. The OperatingSystem enum
 * carries a display name for each platform.
 */
package io.mpos.platform;

import java.text.DateFormat;
import java.util.Locale;

public interface DeviceInformation {
	
	public enum OperatingSystem {
		ANDROID("Android"),
		WINDOWS("Windows"),
		LINUX("Linux"),
		OSX("Mac OS X"),
		GENERIC("Generic");
		
		private final String mOsName;
		
		private OperatingSystem(final String osName) {
			mOsName = osName;
		}
		
		/**
		 * Compares case-sensitively against the display name, not the constant name, so OSX
		 * matches only "Mac OS X". A null argument gives false.
		 */
		public boolean equalsName(final String otherName) {
			return (otherName != null && mOsName.equals(otherName));
	    }
		
		public String toString() {
	        return mOsName;
	    }
	}

    String getManufacturer();

    String getDeviceIdentifier();

    Locale getLocale();

    String getDeviceName();

    DateFormat getISO8601DateFormat();

    String getVersion();

    /**
     * Operating system running on the device
     */
    OperatingSystem getOperatingSystem();

    SdkInformation getSdkInformation();


}
