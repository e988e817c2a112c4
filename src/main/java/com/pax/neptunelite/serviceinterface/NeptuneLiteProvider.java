/*
 * Defines the binder contract for asking the provider service whether a given API level and
 * version are supported, in the usual Stub and Proxy form. Callers pass an IBinder to asInterface
 * and get either the local object, when it lives in the same process, or a Proxy. The Proxy packs
 * the two ints into a parcel and sends transaction 1. On the service side, Stub.onTransact unpacks
 * them in the same order, calls checkLevel and writes the answer back as 1 or 0.
 */
package com.pax.neptunelite.serviceinterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NeptuneLiteProvider extends IInterface {
    boolean checkLevel(int liteLevel, int liteVersion) throws RemoteException;

    public static abstract class Stub extends Binder implements NeptuneLiteProvider {
        private static final String DESCRIPTOR = "com.pax.neptunelite.serviceinterface.NeptuneLiteProvider";
        static final int TRANSACTION_checkLevel = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static NeptuneLiteProvider asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder was created in this
            // process with this descriptor, which lets the call skip the parcel round trip.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof NeptuneLiteProvider)) {
                return new Proxy(obj);
            }
            return (NeptuneLiteProvider) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_checkLevel:
                    // The token check rejects parcels written for another interface. The two ints
                    // must be read in the order the Proxy wrote them: level, then version.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    boolean result = checkLevel(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements NeptuneLiteProvider {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.pax.neptunelite.serviceinterface.NeptuneLiteProvider
            public boolean checkLevel(int liteLevel, int liteVersion) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(liteLevel);
                    _data.writeInt(liteVersion);
                    // Flag 0 makes the call synchronous, so the reply is filled when transact
                    // returns. readException rethrows any exception the service reported before
                    // the result is read.
                    this.mRemote.transact(Stub.TRANSACTION_checkLevel, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
