/*
 * Serializable holder for one QR code record. Only oneCodeUrl has a setter among the shown
 * methods, and fee is a primitive int that stays 0 when never assigned.
 */
package io.brabevel.onecodepay.model;

import java.io.Serializable;

public class QrCode implements Serializable {

  private String body;
  private String qrcodeUrl;
  private String qrcodeId;
  private String merchantId;
  private String createTime;
  private int fee;
  private String oneCodeUrl;

  public String getOneCodeUrl() {
    return oneCodeUrl;
  }

  public void setOneCodeUrl(String oneCodeUrl) {
    this.oneCodeUrl = oneCodeUrl;
  }

  public String getBody() {
    return body;
  }

  public String getQrcodeUrl() {
    return qrcodeUrl;
  }

  public String getQrcodeId() {
    return qrcodeId;
  }

  public String getMerchantId() {
    return merchantId;
  }

  public String getCreateTime() {
    return createTime;
  }

  public int getFee() {
    return fee;
  }

  /**
   * oneCodeUrl is left out of the text.
   */
  @Override
  public String toString() {
    return "QrCode{" +
        "body='" + body + '\'' +
        ", qrcodeUrl='" + qrcodeUrl + '\'' +
        ", qrcodeId='" + qrcodeId + '\'' +
        ", merchantId='" + merchantId + '\'' +
        ", createTime='" + createTime + '\'' +
        ", fee=" + fee +
        '}';
  }
}
