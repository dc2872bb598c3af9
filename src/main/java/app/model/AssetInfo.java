/*
 * Mutable account holder with no validation: setters store values as given and getters return
 * them. createTime and lastTime have setters but no getters, so they can be filled but not read
 * back through this class.
 */
package app.model;

/**
 * One account, a row of tb_user (see UserDao).
 */
public class AssetInfo {
    private String code;
    /**
     * coin and coinRecharge are separate counters; nothing keeps one in step with the other.
     */
    private int coin;
    private int coinRecharge;
    private String createTime;
    private String lastTime;
    private String userId;

    public String getCode() {
        return code;
    }

    public int getCoin() {
        return coin;
    }

    public int getCoinRecharge() {
        return coinRecharge;
    }

    public String getUserId() {
        return userId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setCoinRecharge(int coinRecharge) {
        this.coinRecharge = coinRecharge;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
