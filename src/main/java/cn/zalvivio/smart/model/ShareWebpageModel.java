/*
 * Immutable: the constructor sets all six values once, and after that they are only read.
 */
package cn.zalvivio.smart.model;

/**
 * What a share of a web page carries; imgUrl null shares the app icon.
 */
public class ShareWebpageModel {
    private String title;
    private String description;
    private String appName;
    private String targetUrl;
    private String webpageUrl;
    private String imgUrl;

    /**
     * Arguments come in the order title, description, appName, targetUrl, webpageUrl, imgUrl. All
     * are Strings, so swapping two still compiles; callers must keep this order.
     */
    public ShareWebpageModel(String title, String description, String appName, String targetUrl, String webpageUrl, String imgUrl) {
        this.title = title;
        this.description = description;
        this.appName = appName;
        this.targetUrl = targetUrl;
        this.webpageUrl = webpageUrl;
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAppName() {
        return appName;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
