package app.model;

/**
 * Mutable holder of media parameters. Fields are set independently, and unset ones stay null or
 * zero, so readers must handle a partly filled object.
 */
public class RenderParams {
    private String title;
    /**
     * The array is stored and returned as given, so caller and holder share it.
     */
    private byte[] payload;
    private String checksum;
    /**
     * Has a setter but no getter here.
     */
    private String mimeType;
    private float aspectRatio;
    private int fileSize;
    private String url;
    private String landingUrl;
    /**
     * Has a setter but no getter here.
     */
    private String previewUrl;
    private int duration;
    private int bitrate;
    private int height;
    private int width;
    private String language;

    public String getTitle() {
        return title;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getChecksum() {
        return checksum;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getUrl() {
        return url;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public int getDuration() {
        return duration;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getLanguage() {
        return language;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
