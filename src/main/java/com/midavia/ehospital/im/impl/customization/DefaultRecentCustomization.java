package com.midavia.ehospital.im.impl.customization;

import com.midavia.ehospital.im.api.model.recent.RecentCustomization;

/**
 * 最近联系人摘要的默认定制，SessionHelper 在此之上改写音视频通话的摘要。
 */
public class DefaultRecentCustomization extends RecentCustomization {
}
