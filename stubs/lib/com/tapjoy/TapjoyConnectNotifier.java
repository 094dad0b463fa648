// Stand-in for the Tapjoy SDK (ad service): told whether the connect request succeeded.
package com.tapjoy;

public interface TapjoyConnectNotifier {
    void connectSuccess();

    void connectFail();
}
