// Stand-in for the SDK aggregator's user plug-in base: the user calls a host makes on a plug-in;
// every method does nothing here and no method is supported.
package com.synono.sdk;

public class DYDUserAdapter {

    public void login() {
    }

    public void switchLogin() {
    }

    public void queryAntiAddiction() {
    }

    public void logout() {
    }

    public void submitExtraData(UserExtraData extraData) {
    }

    public void exit() {
    }

    public boolean isSupportMethod(String methodName) {
        return false;
    }
}
