/*
 * Adapts a factory to OkHttp's SocketAdapter, creating the real adapter from the first SSL socket
 * the factory matches. TLS extension setup and selected-protocol lookup go to that adapter. Socket
 * matching is answered by the factory itself. Factory matching and trust manager lookup decline,
 * and isSupported reports true. Until a matching socket arrives, configuration does nothing and
 * protocol lookup returns null.
 */
package app.core

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Protocol
import okhttp3.internal.platform.android.DeferredSocketAdapter.Factory
import okhttp3.internal.platform.android.SocketAdapter

private class DelegatingSocketAdapter(
    private val socketAdapterFactory: Factory,
) : SocketAdapter {
    /**
     * Stays null until findDelegate sees a matching socket; it is read and written only inside
     * that synchronized method.
     */
    private var delegate: SocketAdapter? = null

    // Creates the delegate lazily from the first socket the factory accepts
    @Synchronized
    private fun findDelegate(sslSocket: SSLSocket): SocketAdapter? {
        // Once delegate is set the match check is skipped, so later sockets reuse the first
        // socket's adapter.
        if (delegate == null && socketAdapterFactory.matchesSocket(sslSocket)) {
            delegate = socketAdapterFactory.create(sslSocket)
        }
        return delegate
    }

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return socketAdapterFactory.matchesSocket(sslSocket)
    }

    override fun matchesSocketFactory(sslSocketFactory: SSLSocketFactory): Boolean {
        return false
    }

    override fun configureTlsExtensions(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<@kotlin.jvm.JvmSuppressWildcards Protocol>
    ) {
        val delegate = findDelegate(sslSocket)
        delegate?.configureTlsExtensions(sslSocket, hostname, protocols)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return findDelegate(sslSocket)?.getSelectedProtocol(sslSocket)
    }

    override fun isSupported(): Boolean = true

    override fun trustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager? {
        return null
    }
}
