/*
 * Adapts Android 10+ TLS sockets for OkHttp. It turns on session tickets, sets ALPN protocols
 * through SSLParameters and reads back the negotiated one, but offers no trust manager.
 */
package app.core

import android.net.ssl.SSLSockets
import android.os.Build
import java.io.IOException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Protocol
import okhttp3.internal.platform.Platform

class SocketAlpnAdapter : TlsSocketAdapter {
    override fun isSupported(): Boolean {
        return Platform.isAndroid && Build.VERSION.SDK_INT >= 29
    }

    override fun isSupportedSocket(sslSocket: SSLSocket) = SSLSockets.isSupportedSocket(sslSocket)

    override fun getTrustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager? = null

    override fun isTrustManagerExtractable(sslSocketFactory: SSLSocketFactory): Boolean = false

    override fun configureProtocols(sslSocket: SSLSocket, comicProtocol: String?, protocols: List<@JvmSuppressWildcards Protocol>) {
        try {
            SSLSockets.setUseSessionTickets(sslSocket, true)
            // The parameters are a copy, so they are changed and then set back for the socket to
            // see them.
            val sslParameters = sslSocket.sslParameters
            sslParameters.applicationProtocols = Platform.alpnProtocolNames(protocols).toTypedArray()
            sslSocket.sslParameters = sslParameters
        } catch (iae: IllegalArgumentException) {
            // The platform's IllegalArgumentException surfaces as IOException, an ordinary
            // connection failure.
            throw IOException("Android internal error", iae)
        }
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // A null or empty name both mean nothing was negotiated and map to null.
        return when (val name = sslSocket.applicationProtocol) {
            null, "" -> null
            else -> name
        }
    }
}
