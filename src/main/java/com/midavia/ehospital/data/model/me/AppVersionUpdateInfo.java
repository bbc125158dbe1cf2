/*
 * Read-only release record: version, size as text, download URL, notes, and a compelUpdate int.
 * Unlike most models here it is not Serializable, so it cannot go into an Intent extra as is.
 */
package com.midavia.ehospital.data.model.me;

public class AppVersionUpdateInfo {

    private String version;
    private String versionSize;
    private String downloadUrl;
    private String versionIntro;
    private int compelUpdate;

    public String getVersion() {
        return version;
    }

    public String getVersionSize() {
        return versionSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVersionIntro() {
        return versionIntro;
    }

    public int getCompelUpdate() {
        return compelUpdate;
    }
}
