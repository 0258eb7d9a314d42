package com.lordavia.magicvideomaker.billing;

/**
 * Controls an ad shown on a screen until that screen releases it.
 */
public interface AdController {
    interface Listener {
    }

    void release();
}
