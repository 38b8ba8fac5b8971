/*
 * Turns a server's error number into a string resource id for the user's message.
 */
package com.ixdelor.ismartandroid2.utils;

import com.evsabex.ismartandroid2.R;

public class NetworkUtils {
    /**
     * The message (string resource) for a server's errno.
     */
    public static int getMessageByErrCode(int errno) {
        switch (errno) {
            case 100001:
                return R.string.err_no_account;
            case 100002:
                return R.string.err_wrong_password;
            case 100003:
                return R.string.err_name_taken;
            case 100004:
                return R.string.err_not_logged_in;
            case 100005:
                return R.string.err_verify_code;
            // Any errno outside 100001 to 100005, 0 included, gives the generic message. Callers
            // receive a resource id, not text.
            default:
                return R.string.err_unknown;
        }
    }
}
