package cn.zalvivio.smart.model;

import java.io.Serializable;

/**
 * One advertisement of a banner: its picture and the news it opens.
 */
public class AdvContentBean implements Serializable {
    private String imageUrl;
    private ContentBean content;

    public String getImageUrl() {
        return imageUrl;
    }

    public ContentBean getContent() {
        return content;
    }

    /**
     * The news an advertisement opens.
     */
    public static class ContentBean implements Serializable {
        private int newsId;

        public int getNewsId() {
            return newsId;
        }
    }
}
