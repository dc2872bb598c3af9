/*
 * Mutable holder whose setters and getters pass values through unchanged, with no checks; string
 * fields stay null and state stays 0 until set.
 */
package app.model;

/**
 * One order, a row of tb_order (see OrderDao); coin has a getter but no setter, so it stays 0.
 */
public class ErrorInfo {
    private String code;
    /**
     * tag and details are free text, stored as given and possibly null.
     */
    private String tag;
    private String details;
    /**
     * Plain int with no meaning given here; callers define what each value stands for.
     */
    private int state;
    private String userCode;
    private int coin;

    public String getCode() {
        return code;
    }

    public int getCoin() {
        return coin;
    }

    public String getDetails() {
        return details;
    }

    public int getState() {
        return state;
    }

    public String getTag() {
        return tag;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
