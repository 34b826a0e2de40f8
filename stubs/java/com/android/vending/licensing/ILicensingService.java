// Stand-in for com.android.vending.licensing.ILicensingService (Play licensing AIDL): a licence server that always refuses (NOT_LICENSED).
package com.android.vending.licensing;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

public interface ILicensingService
{
    void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ILicensingService
    {
        private static final int NOT_LICENSED = 0x1;

        // Whatever binder Android hands over, the server behind it is the refusing stand-in
        public static ILicensingService asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            return new Stub()
            {
                @Override
                public void checkLicense(long nonce, String packageName, final ILicenseResultListener listener)
                {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try
                        {
                            // Unlike the real server, no signed data or signature is sent.
                            listener.verifyLicense(NOT_LICENSED, null, null);
                        }
                        catch (RemoteException e)
                        {
                            // The caller has gone; nothing to answer
                        }
                    });
                }
            };
        }
    }
}
