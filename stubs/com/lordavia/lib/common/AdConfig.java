/*
 * Stand-in for the ad SDK's API (outside code, not shipped with this pro build): the types and the
 * members the app calls, no ad network behind them.
 */
package com.lordavia.lib.common;

public class AdConfig {
    public static class AdSize {
        public static final AdSize BANNER = new AdSize(320, 50);

        private int width;
        private int height;

        public AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
