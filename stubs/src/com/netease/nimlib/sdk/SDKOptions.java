// Stand-in for the NetEase IM SDK (NIM): start-up options.
package com.netease.nimlib.sdk;

public class SDKOptions {
    public String appKey;
}
