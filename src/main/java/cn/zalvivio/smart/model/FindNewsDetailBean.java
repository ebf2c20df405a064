package cn.zalvivio.smart.model;

/**
 * A news item as the reader sees it: isCollect/isSupport are 1 when the user collected/liked it.
 */
public class FindNewsDetailBean {
    private String title;
    private String summary;
    private String cover;
    private int isCollect;
    private int isSupport;
    private int supportCount;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getCover() {
        return cover;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public int getIsSupport() {
        return isSupport;
    }

    public int getSupportCount() {
        return supportCount;
    }
}
