/*
 * Lists in-app purchase items, each pairing a function id and a preference key with a display
 * title taken from string resources.
 */
package com.lordavia.magicvideomaker;

import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.pro.reversevideomakerhr.R;

public class PurchaseItems {
    public enum PurchaseItem{
        /**
         * The title is read from app resources when the enum class first initializes, so
         * MagicVideoMakerApp.getAppContext() must already return a context by the first use of
         * PurchaseItem.
         */
        REMOVE_AD("function_application_remove_ad","KEY_IS_BUY_REMOVE_AD", MagicVideoMakerApp.getAppContext().getResources().getString(R.string.remove_ad_forever)),;
        private String title;
        private String functionId;
        private String prefKey;
        PurchaseItem(String functionId, String prefKey, String title){
            this.functionId=functionId;
            this.prefKey=prefKey;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public String getFunctionId() {
            return functionId;
        }

        public String getPrefKey() {
            return prefKey;
        }
    }
}
