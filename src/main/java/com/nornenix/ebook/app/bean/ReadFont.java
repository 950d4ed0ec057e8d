/*
 * One entry of a font list: the constructor fixes the id, name, download url, preview image, size
 * text and more flag, while localPath, finish and startDownload are mutable download state that
 * start as null, false and false.
 */
package com.nornenix.ebook.app.bean;

/** A reading font: the built-in one (url "default_font_url") or a listed one, with its file and download state. */
public class ReadFont {
    private String fid;
    private String fontname;
    private String url;
    private String img;
    /**
     * Size as display text, never parsed here.
     */
    private String size;
    private String localPath;
    private boolean more;
    private boolean finish;
    /**
     * Marks a download begun; together with finish it tells not started, in progress and done
     * apart.
     */
    private boolean startDownload;

    public ReadFont(String fid, String fontname, String url, String img, String size, boolean more) {
        this.fid = fid;
        this.fontname = fontname;
        this.url = url;
        this.img = img;
        this.size = size;
        this.more = more;
    }

    public String getFid() {
        return fid;
    }

    public String getFontname() {
        return fontname;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }

    public String getSize() {
        return size;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isMore() {
        return more;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean isStartDownload() {
        return startDownload;
    }

    public void setStartDownload(boolean startDownload) {
        this.startDownload = startDownload;
    }
}
