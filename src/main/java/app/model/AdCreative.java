package app.model;

// 广告创意
public class AdCreative {
    private String placementId;
    private String networkName;
    private String rewardType;
    private String creativeUrl;
    private int durationSeconds;
    private int priority;
    private String impressionUrl;
    private int height;
    private String clickUrl;
    private int width;
    /**
     * Settable only; no getter reads orientation back.
     */
    private String orientation;

    public String getNetworkName() {
        return networkName;
    }

    public String getRewardType() {
        return rewardType;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getWidth() {
        return width;
    }

    public int getPriority() {
        return priority;
    }

    public int getHeight() {
        return height;
    }

    public String getCreativeUrl() {
        return creativeUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setCreativeUrl(String creativeUrl) {
        this.creativeUrl = creativeUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }
}
