package app.model;

/**
 * Error details; timeoutMs has a getter but no setter, so it stays 0.
 */
public class ErrorInfo {
    private String uid;
    private String url;
    private String message;
    private int errorCode;
    private String token;
    private int timeoutMs;

    public String getUid() {
        return uid;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
