/*
 * Declares a binder interface with two remote calls, each taking a WrappedObject callback and able
 * to throw RemoteException.
 */
package app.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import remote.WrappedObject;

public interface IRemoteAccess extends IInterface {
    WrappedObject acquireAccount(WrappedObject callback, String accountName, int accountType) throws RemoteException;
    int checkAccess(WrappedObject callback, String packageName, boolean permission) throws RemoteException;
}
