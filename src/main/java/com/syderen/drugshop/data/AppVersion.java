/*
 * Carries the newest release's version number, update mode and package name as plain fields with
 * no logic.
 */
package com.syderen.drugshop.data;

/**
 * The latest app release; forcetype 0 lets the user skip the update.
 */
public class AppVersion {
    /**
     * An int, so versions order by plain numeric comparison; this class compares nothing itself.
     */
    private int versioncode;
    /**
     * The class stores any int here without checking it.
     */
    private int forcetype;
    private String packagename;

    public int getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public int getForcetype() {
        return forcetype;
    }

    public void setForcetype(int forcetype) {
        this.forcetype = forcetype;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }
}
