package com.calsalio.hetsettingsdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures: its name, the picture shown as its cover and its pictures.
 */
public class FeedbackImageFolder {

    public String name;
    public FeedbackImage cover;
    public List<FeedbackImage> images = new ArrayList<>();
}
