package app.core

import android.os.IBinder
import android.os.IInterface

/**
 * Client side of an ad-service binder interface: the remote binder that calls go to, the interface
 * [descriptor] they are made under and the interface [version], as [RemoteStub] registers them.
 */
abstract class ProxyBase(private val remote: IBinder, val descriptor: String, val version: Int) : IInterface {
    override fun asBinder(): IBinder = remote
}
