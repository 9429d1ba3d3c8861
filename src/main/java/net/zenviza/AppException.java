/*
 * Carries a numeric error code together with a message that can be shown to the user.
 */
package net.zenviza;

/**
 * 业务异常：错误码 + 可展示给用户的错误描述
 */
public class AppException extends Exception {

    private final int errorCode;

    private final String errorDescr;

    public AppException(int errorCode, String errorDescr) {
        // The exception message joins both values, for example "500: 服务器错误（500）".
        super(errorCode + ": " + errorDescr);
        this.errorCode = errorCode;
        this.errorDescr = errorDescr;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescr() {
        return errorDescr;
    }
}
