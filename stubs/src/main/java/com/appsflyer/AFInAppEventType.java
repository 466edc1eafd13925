// Stand-in for AppsFlyer's in-app event names: only the purchase event the game sends.
package com.appsflyer;

public final class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";

    private AFInAppEventType() {
    }
}
