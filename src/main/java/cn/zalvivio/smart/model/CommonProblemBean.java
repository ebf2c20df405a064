package cn.zalvivio.smart.model;

/**
 * A common problem of the help list.
 */
public class CommonProblemBean {
    private int faqId;
    private String title;

    public int getFaqId() {
        return faqId;
    }

    public String getTitle() {
        return title;
    }
}
