// Stand-in for the NetEase IM SDK (NIM): another device logged in with the same account.
package com.netease.nimlib.sdk.auth;

import java.io.Serializable;

public interface OnlineClient extends Serializable {
    int getClientType();
}
