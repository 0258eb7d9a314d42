/*
 * Stand-in for the ad SDK's API (outside code, not shipped with this pro build): the types and the
 * members the app calls, no ad network behind them.
 */
package com.lordavia.adsdk.api.model;

public class NativeAdUnit {
    public enum Type {
        TYPE_FACEBOOK_ALL, TYPE_FACEBOOK_SMALL, TYPE_XIAOMI_BIG_PIC, TYPE_XIAOMI_SMALL_PIC
    }

    private final String unitId;
    private final Type type;
    private int layoutId;

    public NativeAdUnit(String unitId, Type type) {
        this.unitId = unitId;
        this.type = type;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }
}
