package app.model;

// 跟踪事件
public class TrackingEvent {
    private String sessionId;
    private String campaignId;
    private String adId;
    private int priority;
    private String payloadJson;
    private String eventUrl;
    private String eventType;
    /**
     * deviceId and token can be set but are not readable through this class.
     */
    private String deviceId;
    private String token;
    /**
     * Starts at 0; whoever retries the event must increment it through the setter.
     */
    private int retryCount;

    public String getSessionId() {
        return sessionId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getAdId() {
        return adId;
    }

    public int getPriority() {
        return priority;
    }

    public String getPayloadJson() {
        return payloadJson;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public String getEventType() {
        return eventType;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPayloadJson(String payloadJson) {
        this.payloadJson = payloadJson;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
