/*
 * Calls the server over HttpURLConnection and maps JSON replies to model objects. Each public
 * method builds a path and optional form pairs and passes them to request. request sends a GET or
 * a form POST, reads the body, and turns HTTP errors and I/O failures into AppException.
 * errorDescr and read support it by pulling the server's error text and reading a stream as UTF-8.
 */
package io.brabevel.onecodepay.api;

import android.content.Context;

import io.brabevel.onecodepay.R;
import io.brabevel.onecodepay.model.QrCode;
import io.brabevel.onecodepay.model.VersionInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import com.google.gson.JsonParseException;

import net.zenviza.AppException;
import net.zenviza.android.util.VersionUtils;
import net.zenviza.util.JsonUtils;
import net.zenviza.util.StringUtils;

/**
 * 壹码付服务端接口（HTTP + JSON），地址取自字符串资源 api_base_url
 */
public class PayApi {

  /**
   * Used for both the connect timeout and the read timeout, so a call can wait up to 10 seconds in
   * each phase.
   */
  private static final int TIMEOUT_MS = 10000;

  private final Context context;
  private final String baseUrl;

  public PayApi(Context context) {
    this.context = context;
    // Paths are added to this value by plain concatenation, so the resource must already end where
    // a path can follow.
    this.baseUrl = context.getString(R.string.api_base_url);
  }

  /**
   * 以两个收款码和商家信息生成壹码付二维码
   */
  public QrCode createOneCode(String leShouCode, String profileId, String content) throws AppException {
    // Sends three form pairs, so this is a POST.
    String body = request("onecode", "leShouCode", leShouCode, "profileId", profileId, "content", content);
    return JsonUtils.fromJson(body, QrCode.class);
  }

  /**
   * 有新版本时返回其信息，已是最新版本返回null
   */
  public VersionInfo checkVersion() throws AppException {
    // There are no form pairs, so this is a GET; the installed versionCode goes in the query
    // string.
    String body = request("version?versionCode=" + VersionUtils.getVersionCode(context));
    // An empty body means there is no newer version, and null is returned without parsing.
    return StringUtils.isEmpty(body) ? null : JsonUtils.fromJson(body, VersionInfo.class);
  }

  /**
   * 无表单参数（键、值交替）时 GET，否则 POST 表单；HTTP 错误以服务端的 errorDescr 抛出
   */
  private String request(String path, String... form) throws AppException {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      // form must hold keys and values in turn, so it needs an even length; the loop reads form[i
      // + 1] for each key.
      if (form.length > 0) {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
          // A null value is sent as an empty string, for example "profileId=".
          String value = form[i + 1] == null ? "" : form[i + 1];
          // Only the values are URL-encoded; a value "a b&c" becomes "a+b%26c", while keys are
          // appended as they are.
          query.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        // Enabling output makes HttpURLConnection send the request as a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
          out.write(query.toString().getBytes("UTF-8"));
        }
      }
      // This is the call that actually sends the request and waits for the reply.
      int status = connection.getResponseCode();
      // A status of 400 or higher has its body on the error stream, which is the only place the
      // server's error JSON can be read from.
      String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
      if (status >= 400) {
        throw new AppException(status, errorDescr(body, status));
      }
      return body;
    } catch (IOException e) {
      // Every I/O failure, including a timeout, becomes code -1 with a generic network message.
      throw new AppException(-1, "网络连接失败，请稍后重试");
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  private static String errorDescr(String body, int status) {
    try {
      // For example, a body of {"errorDescr":"x"} gives "x"; a parse that yields null or has no
      // such key falls through to the generic text.
      Map<?, ?> error = JsonUtils.fromJson(body, Map.class);
      if (error != null && error.get("errorDescr") != null) {
        return String.valueOf(error.get("errorDescr"));
      }
    } catch (JsonParseException e) {
      // 不是JSON的错误应答
    }
    // For example, status 502 gives "服务器错误（502）".
    return "服务器错误（" + status + "）";
  }

  private static String read(InputStream in) throws IOException {
    // getErrorStream can be null when the reply has no body, so this returns "" in that case.
    if (in == null) {
      return "";
    }
    try (InputStream input = in) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n;
      while ((n = input.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }
      // The bytes are always decoded as UTF-8, whatever charset the response headers name.
      return out.toString("UTF-8");
    }
  }
}
