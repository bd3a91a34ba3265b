/*
 * Android localization toolbox that holds a replaceable locale, first read from the application
 * context's resource configuration. Amounts are formatted through CurrencyWrapper with that
 * locale, and transaction information text comes from IntegratorInformationHelper with the same
 * locale. Dates are formatted by Android DateUtils using the stored context, which does not read
 * the stored locale field.
 */
package io.mpos.android.core.obfuscated;

import android.content.Context;
import android.text.format.DateUtils;

import io.mpos.platform.SettableLocalizationToolbox;
import io.mpos.shared.helper.IntegratorInformationHelper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.Locale;

public final class AndroidLocalizationToolbox implements SettableLocalizationToolbox {

    public Locale locale;
    public Context context;
    public IntegratorInformationHelper informationHelper;

    public AndroidLocalizationToolbox(Context applicationContext, IntegratorInformationHelper informationHelper) {
        this.context = applicationContext;
        // The locale is read once at construction, so a later change to the device configuration
        // is only seen here if setLocale is called.
        this.locale = applicationContext.getResources().getConfiguration().locale;
        this.informationHelper = informationHelper;
    }

    @Override
    public final String formatAmount(final BigDecimal amount, final Currency currency) {
        // A new wrapper is built on every call, so a locale set through setLocale applies to the
        // next amount formatted.
        final io.mpos.shared.transactions.CurrencyWrapper currencyWrapper = new io.mpos.shared.transactions.CurrencyWrapper(
                currency, locale);
        return currencyWrapper.formatAmountAndCurrency(amount);
    }

    @Override
    public final String formatDate(final long timeInMillis) {
        // This shows the date with the year and no time of day, in the context's formatting
        // conventions.
        int formatFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        return DateUtils.formatDateTime(context, timeInMillis, formatFlags);
    }

    @Override
    public final String formatTimeAndDate(final long timeInMillis) {
        // This is the same as formatDate, with the time of day added.
        int formatFlags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR;

        return DateUtils.formatDateTime(context, timeInMillis, formatFlags);
    }

    @Override
    public final Locale getLocale() {
        return locale;
    }

    @Override
    public final void setLocale(final Locale locale) {
        // The new value replaces the locale used by later formatAmount and getInformation calls.
        // The two date methods are not affected.
        this.locale = locale;
    }

    @Override
    public final String getInformation(
            final TransactionStatusDetailsCodes transactionStatusDetailsCode,
            final TransactionType transactionType, final TransactionWorkflowType transactionWorkflowType,
            final TransactionVerificationResults result, final TransactionState state) {
        // The call delegates to the helper, inserting the current locale between the status code
        // and the transaction type.
        return informationHelper.getInformation(
                transactionStatusDetailsCode,
                locale,
                transactionType,
                transactionWorkflowType,
                result,
                state
        );
    }
}
