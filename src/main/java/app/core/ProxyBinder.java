/*
 * A Binder proxy that passes its binder, string and int straight to ProxyBase and adds only the
 * IInterface type.
 */
package app.core;

import android.os.IBinder;
import android.os.IInterface;

public final class ProxyBinder extends ProxyBase implements IInterface {
    public ProxyBinder(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
