/*
 * Assembles the y_2 value for the base network layer from one y_2.a_2 builder, which is changed in
 * place and finished with c(). The OTel interceptor goes on first. BypassSSLHelper then picks
 * between an early return and the default path. The default path also adds SSLHandShakeInterceptor
 * and, in testing builds, the logging interceptor.
 */
package com.fenvevo.base.network;

import A4.F_2;
import A4.l_2;
import A4.y_2;

import com.fenvevo.base.analytics.observability.exporters.otel.OtelOkhttpFactory;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.network.helper.BypassSSLHelper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class SSLOkHttpClientFactory {

    private static final int TIMEOUT = 30;

    public static y_2 get(BypassSSLHelper bypassSSLHelper, OtelOkhttpFactory otelOkhttpFactory,
                                 ConfigProvider configProvider) {

        // All three builder timeouts are set to TIMEOUT seconds
        y_2.a_2 builder = new y_2.a_2()
                .f(TIMEOUT, TimeUnit.SECONDS)
                .e0(TIMEOUT, TimeUnit.SECONDS)
                .O(TIMEOUT, TimeUnit.SECONDS);
        // Runs before the bypass check, so the OTel interceptor is present on both returned
        // variants.
        otelOkhttpFactory.configureOtelInterceptor(builder);
        // Returning here skips the connection-spec list, SSLHandShakeInterceptor and
        // LoggingInterceptor set up below.
        if (bypassSSLHelper.shouldBypassSSL()) {
            return builder.c0(new y_2().I())
                    .h(false)
                    .c();
        }

        // Only TLS 1.2 connection specs are allowed
        builder.
                g(Collections.singletonList(
                        new l_2.a_2(l_2.i)
                                .i(F_2.TLS_1_2)
                                .a()
                ))
                .a(new SSLHandShakeInterceptor())
                .h(false);

        if (configProvider.isTestingBuild()) {
            LoggingInterceptor.addToBuilder(builder);
        } else if (configProvider.isSdk()) {
        }
        return builder.c();
    }
}
