package com.lk.share.listener;

import java.util.List;

/**
 * Callbacks of the share SDK and the message that a share finishes with.
 */
public class Listener {

    public interface LKShareListener {
        void onShareFinish(ShareMassage shareMassage);

        void onClickShare(String channel);
    }

    public interface OnContactsListener {
        void onContactsSuccess(List<String> contactsInfo);

        void onContactsFailed(String reason);
    }

    /**
     * code: 1 success, 2 cancel, -1 failure; type: "QQ", "WX" or "WX_CICLE".
     */
    public static class ShareMassage {
        private int code;
        private String type;
        private String message;

        public ShareMassage(int code, String type, String message) {
            this.code = code;
            this.type = type;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }
    }
}
