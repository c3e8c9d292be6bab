/*
 * Abstract result source: fetching may throw RemoteException; listeners register separately.
 */
package app.ipc;

import android.os.RemoteException;

public abstract class ResultStub {
    public abstract ResultDetails fetchResult() throws RemoteException;

    public abstract void registerListener(ResultListener listener);
}
