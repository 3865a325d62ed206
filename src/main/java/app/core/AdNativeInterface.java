/*
 * Binder interface for reading a native ad's body, headline, images, icon, price, store, media
 * content and video controller; each getter can throw RemoteException.
 */
package app.core;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface AdNativeInterface extends IInterface {
    String getBody() throws RemoteException;

    String getHeadline() throws RemoteException;

    List getImages() throws RemoteException;

    AdImage getIcon() throws RemoteException;

    String getPrice() throws RemoteException;

    String getStore() throws RemoteException;

    AdMediaContent getMediaContent() throws RemoteException;

    AdVideoController getVideoController() throws RemoteException;
}
