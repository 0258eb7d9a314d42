/*
 * Constant names for one shared-preferences file and the keys stored in it; MainActivity opens the
 * file by PRE_DEFAULT_PREF and reads the rating flag by IS_COMMENTED_KEY.
 */
package com.lordavia.magicvideomaker;

public class PrefKeys {
    public static String PRE_DEFAULT_PREF = "PRE_DEFAULT";
    public static String IS_COMMENTED_KEY = "KEY_IS_COMMENTED";//是否已经评论
    public static String REMAIN_NO_COMMENT_COUNT_KEY = "KEY_REMAIN_NO_COMMENT_COUNT";//剩余未评论次数
    public static String LAST_QUERY_INVENTORY_KEY = "KEY_LAST_QUERY_INVENTORY";
    public static String SHOW_PAGE_SWITCH_AD_KEY = "KEY_SHOW_PAGE_SWITCH_AD";
}
