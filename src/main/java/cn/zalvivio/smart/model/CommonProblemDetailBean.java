package cn.zalvivio.smart.model;

/**
 * A common problem with its answer.
 */
public class CommonProblemDetailBean {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
