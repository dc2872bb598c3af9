/*
 * Mutable holder for an image group: setters store values as given and getters return them, with
 * no validation or copying. Strings read as null and ints as 0 until their setters run.
 */
package app.model;

/**
 * One image group, a row of tb_image_group (see ImageGroupDao).
 */
public class TrackingEvent {
    private String code;
    private String indexPath;
    /**
     * name may be null; there is no trimming or emptiness check.
     */
    private String name;
    /**
     * Plain int with no bounds check; 0 until setPrice runs.
     */
    private int price;
    /**
     * tag and type are free strings; nothing restricts their values.
     */
    private String tag;
    private String type;
    /**
     * usable is kept as text, not a boolean, so callers compare strings and get null when it was
     * never set.
     */
    private String usable;
    /**
     * changeTime and createTime can be set but are not readable through this class.
     */
    private String changeTime;
    private String createTime;
    /**
     * Starts at 0 until the setter gives the version.
     */
    private int version;

    public String getCode() {
        return code;
    }

    public String getIndexPath() {
        return indexPath;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public String getUsable() {
        return usable;
    }

    public int getVersion() {
        return version;
    }

    public void setChangeTime(String changeTime) {
        this.changeTime = changeTime;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsable(String usable) {
        this.usable = usable;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
