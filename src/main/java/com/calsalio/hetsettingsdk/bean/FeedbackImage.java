package com.calsalio.hetsettingsdk.bean;

/**
 * A picture on the device; equal when the paths are.
 */
public class FeedbackImage {

    public String path;

    public FeedbackImage(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FeedbackImage && path != null && path.equalsIgnoreCase(((FeedbackImage) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}
