/*
 * Read-only item: id, cover, title, summary and two counts. It is Serializable so that a
 * FindNewsListBean holding it can be serialized for its cache.
 */
package cn.zalvivio.smart.model;

import java.io.Serializable;

/**
 * One news item of a news list.
 */
public class FindNewsBean implements Serializable {
    private int newsId;
    private String cover;
    private String title;
    private String summary;
    private int collectCount;
    private int viewsCount;

    public int getNewsId() {
        return newsId;
    }

    public String getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public int getViewsCount() {
        return viewsCount;
    }
}
