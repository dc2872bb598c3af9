package tracking;

/**
 * Parameter names of the ad events; the shared ones are the names AdEventInfo writes.
 */
public final class ParamKeys {
    public static final String SCENE_ID = "scene_id";
    public static final String AD_ID = "ad_id";
    public static final String AD_TYPE = "ad_type";
    public static final String HAS_AD = "has_ad";
    /**
     * The sent names differ from the constant names: PLATFORM is sent as "ad_provider" and CODE as
     * "ad_unit".
     */
    public static final String PLATFORM = "ad_provider";
    public static final String CODE = "ad_unit";
    public static final String TIME = "time";
    public static final String REVENUE = "revenue";

    private ParamKeys() {
    }
}
