/*
 * Formats amounts, dates and transaction status texts for display on Android. Amounts and status
 * texts use mCurrentLocale, which starts as the context's configured locale and can be replaced
 * with setLocale. The date methods go through DateUtils with the stored context and do not read
 * mCurrentLocale.
 */
package io.mpos.android.internal;

import android.content.Context;
import android.text.format.DateUtils;

import io.mpos.platform.SettableLocalizationToolbox;
import io.mpos.shared.helper.IntegratorInformationHelper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.Locale;

public class AndroidLocalizationToolbox implements SettableLocalizationToolbox {

	private Context mContext;
	private Locale mCurrentLocale;

	private IntegratorInformationHelper integratorInformationHelper;

	public AndroidLocalizationToolbox(Context context, IntegratorInformationHelper integratorInformationHelper) {
		mContext = context;
		mCurrentLocale = context.getResources().getConfiguration().locale;

		this.integratorInformationHelper = integratorInformationHelper;
	}

	@Override
	public String formatAmount(BigDecimal amount, Currency currency) {
		// A new CurrencyWrapper on each call picks up whatever locale is current at that moment,
		// including one set later with setLocale.
		CurrencyWrapper wrapper = new CurrencyWrapper(currency, mCurrentLocale);
		return wrapper.formatAmountAndCurrency(amount);
	}

	@Override
	public String formatDate(long date) {
		// date is in milliseconds since the epoch, as DateUtils expects; the output shows the date
		// with year but no time.
		return DateUtils.formatDateTime(mContext, date,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
	}

	@Override
	public String formatTimeAndDate(long date) {
		return DateUtils.formatDateTime(mContext, date,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
	}

	@Override
	public String getInformation(TransactionStatusDetailsCodes statusCode, TransactionType type, TransactionWorkflowType workflowType, TransactionVerificationResults verificationResults) {
		// Status text lookup is passed to the helper, with the current locale inserted into the
		// arguments.
		return integratorInformationHelper.getInformation(statusCode, mCurrentLocale, type, workflowType, verificationResults);
	}
	
	@Override
	public Locale getLocale() {
		return mCurrentLocale;
	}

	@Override
	public void setLocale(Locale locale) {
		mCurrentLocale = locale;
	}
}
