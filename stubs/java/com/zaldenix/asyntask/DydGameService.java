// Stand-in for the companion app's account service: binds as IGameMethod and reports to each
// registered callback the account its host set with setAccount (empty fields when none).
package com.zaldenix.asyntask;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zaldenix.aidl.IGameCallback;
import com.zaldenix.aidl.IGameMethod;

import java.util.ArrayList;
import java.util.List;

public class DydGameService extends Service {

    private static String userId = "";
    private static String nickName = "";
    private static String headIcon = "";
    private static String token = "";
    private static int userType = 0;

    /**
     * The account reported by detectLocalDydAccount. Null texts are reported as "".
     */
    public static void setAccount(String userId, String nickName, String headIcon, String token, int userType) {
        DydGameService.userId = userId == null ? "" : userId;
        DydGameService.nickName = nickName == null ? "" : nickName;
        DydGameService.headIcon = headIcon == null ? "" : headIcon;
        DydGameService.token = token == null ? "" : token;
        DydGameService.userType = userType;
    }

    private final List<IGameCallback> callbacks = new ArrayList<>();

    private final IGameMethod.Stub binder = new IGameMethod.Stub() {

        @Override
        public void registerCallback(IGameCallback cb) throws RemoteException {
            if (cb != null) {
                synchronized (callbacks) {
                    callbacks.add(cb);
                }
            }
        }

        /**
         * Matches by binder, since a remote caller's callback arrives as a new proxy each call.
         */
        @Override
        public void unregisterCallback(IGameCallback cb) throws RemoteException {
            if (cb == null) {
                return;
            }
            synchronized (callbacks) {
                for (int i = callbacks.size() - 1; i >= 0; i--) {
                    if (callbacks.get(i).asBinder() == cb.asBinder()) {
                        callbacks.remove(i);
                    }
                }
            }
        }

        /**
         * Reports to a copy of the list, as a callback may unregister itself while it is called.
         */
        @Override
        public void detectLocalDydAccount(String appId, String appKey) throws RemoteException {
            List<IGameCallback> targets;
            synchronized (callbacks) {
                targets = new ArrayList<>(callbacks);
            }
            for (IGameCallback cb : targets) {
                cb.onLocalDydAccountVerified(userId, nickName, headIcon, token, userType);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
