/*
 * Fetches a page of a merchant's transactions with a GET request. The whole endpoint, including
 * offset, limit and the optional filters, is fixed in the constructor. getTransactionList
 * therefore only records the listener and sends the request, and a different page or filter needs
 * a new instance.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionListResponseDTO;
import io.mpos.transactionprovider.FilterParameters;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class GetTransactionListService extends BaseHttpService {

    private String formatDate(Date date) {
        // A new formatter is created per call because SimpleDateFormat is not thread-safe. It uses
        // the US locale with the device's default time zone, and '+' is a literal between the date and
        // time parts.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd+HH:mm:ss", Locale.US);
        // getTime() hands the formatter epoch milliseconds, which DateFormat.format(Object)
        // accepts as a Number.
        return df.format(date.getTime());
    }

    public void getTransactionList(HttpServiceListener listener) {
        this.httpServiceListener = listener;
        getJson(createServiceUrl(),
                BackendTransactionListResponseDTO.class);
    }

    public GetTransactionListService(DeviceInformation deviceInformation, ProviderOptions providerOptions, HttpServiceWrapper connection,
                                     FilterParameters filterParameters,
                                     boolean includeAllPages,
                                     int offset,
                                     int limit,
                                     ReceiptParameters requestContext) {
        super(deviceInformation, providerOptions, connection);

        // the placeholder URL only serves to build the encoded query string
        okhttp3.HttpUrl.Builder builder = new okhttp3.HttpUrl.Builder().scheme("http").host("localhost");
        // offset and limit are always sent; with offset 40 and limit 20 the query begins
        // "offset=40&limit=20".
        builder.addQueryParameter("offset", String.valueOf(offset)).addQueryParameter("limit", String.valueOf(limit));
        // Each filter is added only when it is set, so a FilterParameters with no values yields
        // just offset and limit. filterParameters itself must be non-null, because its getters are
        // called directly.
        if (filterParameters.getCustomIdentifier() != null) {
            builder.addQueryParameter("customIdentifier", filterParameters.getCustomIdentifier());
        }
        if (filterParameters.getStartDate() != null) {
            builder.addQueryParameter("startDate", formatDate(filterParameters.getStartDate()));
        }
        if (filterParameters.getEndDate() != null) {
            builder.addQueryParameter("endDate", formatDate(filterParameters.getEndDate()));
        }
        String query = builder.build().encodedQuery();

        // When includeAllPages is true, the formatted requestContext parameters are joined after
        // '&', as in "offset=0&limit=20&a=1"; otherwise they are left off.
        if (includeAllPages) {
            query += "&" + new QueryParametersFormatter().format(requestContext);
        }

        // The merchant identifier comes from the providerOptions argument passed to this
        // constructor.
        setEndPoint("merchants/" + providerOptions.getMerchantIdentifier() + "/transactions?" + query);
    }

}
