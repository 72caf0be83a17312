/*
 * Declares a binder interface with one remote call that takes two WrappedObject arguments and
 * returns a WrappedObject.
 */
package app.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import remote.WrappedObject;

public interface IRemoteResolver extends IInterface {
    WrappedObject resolveAccount(WrappedObject callback, String accountType, int priority, WrappedObject enforcePermission) throws RemoteException;
}
