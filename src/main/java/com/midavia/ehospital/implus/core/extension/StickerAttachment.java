/*
 * Type 3 attachment that carries a catalog and a sticker name, read from and written to data as
 * catalog and chartlet.
 */
package com.midavia.ehospital.implus.core.extension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贴图消息：贴图所在分类与贴图名。
 */
public class StickerAttachment extends CustomAttachment {
    private String catalog;
    private String chartlet;

    public StickerAttachment() {
        super(TYPE_STICKER);
    }

    public StickerAttachment(String catalog, String chartlet) {
        this();
        this.catalog = catalog;
        this.chartlet = chartlet;
    }

    public String getChartlet() {
        return chartlet;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Missing keys read as empty strings; raw data is not kept, so any other keys are dropped
        // on repack.
        catalog = data.optString("catalog");
        chartlet = data.optString("chartlet");
    }

    @Override
    protected JSONObject packData() throws JSONException {
        return new JSONObject().put("catalog", catalog).put("chartlet", chartlet);
    }
}
