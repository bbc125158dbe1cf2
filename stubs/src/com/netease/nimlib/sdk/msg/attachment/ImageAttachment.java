// Stand-in for the NetEase IM SDK (NIM): attachment of an image message.
package com.netease.nimlib.sdk.msg.attachment;

public class ImageAttachment extends FileAttachment {
}
