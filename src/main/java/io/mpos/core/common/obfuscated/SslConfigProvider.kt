package io.mpos.core.common.obfuscated

import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Builds the TLS setup the HTTP client uses: a socket factory and the trust manager it checks
 * server certificates with, taken from the platform's trusted certificates.
 */
internal object SslConfigProvider {

    class SslHolder(val sslSocketFactory: SSLSocketFactory, val trustManager: X509TrustManager)

    fun createSslHolder(): SslHolder {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(null as KeyStore?)
        val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf(trustManager), null)
        return SslHolder(sslContext.socketFactory, trustManager)
    }
}
