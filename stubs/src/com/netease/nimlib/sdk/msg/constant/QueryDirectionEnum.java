// Stand-in for the NetEase IM SDK (NIM): history query direction from the anchor.
package com.netease.nimlib.sdk.msg.constant;

public enum QueryDirectionEnum {
    QUERY_OLD, QUERY_NEW
}
