/*
 * Bare holder of four public strings, each null until assigned.
 */
package sdk.bridge;

public final class RequestFields {
    public String appId;
    public String appKey;
    public String region;
    public String userId;
}
