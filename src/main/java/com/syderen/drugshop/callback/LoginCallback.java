package com.syderen.drugshop.callback;

import com.syderen.drugshop.data.UserBean;

/**
 * The outcome of a login: the user, the server's refusal message, or a network error.
 */
public interface LoginCallback {
    void success(UserBean user, String msg);

    void failed(String msg);

    void error(String msg);
}
