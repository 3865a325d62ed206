package app.core

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Protocol

/** A platform's way to set up TLS sockets: ALPN protocols, the negotiated protocol, its trust manager. */
interface TlsSocketAdapter {
    fun isSupported(): Boolean

    fun isSupportedSocket(sslSocket: SSLSocket): Boolean

    fun getTrustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager?

    fun isTrustManagerExtractable(sslSocketFactory: SSLSocketFactory): Boolean

    fun configureProtocols(sslSocket: SSLSocket, comicProtocol: String?, protocols: List<@JvmSuppressWildcards Protocol>)

    fun getSelectedProtocol(sslSocket: SSLSocket): String?
}
