/*
 * Describes a newer app version: its name, its code and its download URL. It has only getters, so
 * the fields are filled from the server's JSON, and Serializable lets it travel in an Intent.
 */
package io.brabevel.onecodepay.model;

import java.io.Serializable;

public class VersionInfo implements Serializable {

  private String versionName;
  private int versionCode;
  private String downloadUrl;

  public String getVersionName() {
    return versionName;
  }

  public int getVersionCode() {
    return versionCode;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }
}
