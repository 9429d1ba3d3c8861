/*
 * Gives each supported OS its numeric code; Android is 1.
 */
package net.zenviza.android.model;

public enum OsType {

    Android(1);

    private final int osNo;

    OsType(int osNo) {
        this.osNo = osNo;
    }

    public int getOsNo() {
        return osNo;
    }
}
