// Stand-in for the yzq zxing library's scanner settings (com.github.yuzhiqiang1993:zxing), which no registry serves.
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

/** Passed to CaptureActivity as the "zxingConfig" extra; the camera's stand-in has no beep, frame or album to set, so nothing is kept. */
public class ZxingConfig implements Serializable {
    public void setPlayBeep(boolean playBeep) {
    }

    public void setShake(boolean shake) {
    }

    public void setShowAlbum(boolean showAlbum) {
    }

    public void setDecodeBarCode(boolean decodeBarCode) {
    }

    public void setReactColor(int reactColor) {
    }

    public void setFrameLineColor(int frameLineColor) {
    }

    public void setScanLineColor(int scanLineColor) {
    }

    public void setFullScreenScan(boolean fullScreenScan) {
    }
}
