package io.mpos.platform;

import java.util.Locale;

/**
 * A {@link LocalizationToolbox} whose locale can be changed.
 */
public interface SettableLocalizationToolbox extends LocalizationToolbox {

    void setLocale(Locale locale);
}
