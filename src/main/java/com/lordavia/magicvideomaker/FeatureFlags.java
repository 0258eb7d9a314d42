package com.lordavia.magicvideomaker;

/**
 * 功能开关
 */

public final class FeatureFlags {
    /**
     * 测试模式
     */
    public static final Boolean DEBUG_MODE = false;
}
