// Replacement for the tjbaobao framework's TbFileObj (not served), written from the project's
// calls: one row of the tb_file table (FileDao), every column kept as a string.
package com.tjbaobao.framework.database.obj;

public class TbFileObj {
    private String code;
    private String url;
    private String path;
    private String prefix;
    private String createTime;
    private String changeTime;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getPrefix() { return prefix; }
    public void setPrefix(String prefix) { this.prefix = prefix; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getChangeTime() { return changeTime; }
    public void setChangeTime(String changeTime) { this.changeTime = changeTime; }
}
