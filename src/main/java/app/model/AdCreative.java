/*
 * Mutable holder for an image record: each setter stores its argument as given and each getter
 * returns it, with no checks or copying, so unset strings read as null and unset ints as 0.
 * Objects are filled field by field, so a caller cannot tell an unset int from a real 0.
 */
package app.model;

/**
 * One puzzle image, a row of tb_images (see ImageDao).
 */
public class AdCreative {
    private String path;
    private String code;
    private String groupCode;
    private String type;
    /**
     * Plain int with no range check; stays 0 until setVersion runs.
     */
    private int version;
    private int puzzleSize;
    private String userCode;
    private int state;
    /**
     * indexPath is stored apart from path, and nothing ties the two together.
     */
    private String indexPath;
    /**
     * No bounds check, so negative prices are kept as given.
     */
    private int price;
    /**
     * Settable only; no getter reads lastTime back.
     */
    private String lastTime;

    public String getCode() {
        return code;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public String getIndexPath() {
        return indexPath;
    }

    public String getPath() {
        return path;
    }

    public int getPrice() {
        return price;
    }

    public int getPuzzleSize() {
        return puzzleSize;
    }

    public int getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public String getUserCode() {
        return userCode;
    }

    public int getVersion() {
        return version;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPuzzleSize(int puzzleSize) {
        this.puzzleSize = puzzleSize;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
