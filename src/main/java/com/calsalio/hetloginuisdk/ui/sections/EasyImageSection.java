package com.calsalio.hetloginuisdk.ui.sections;

/**
 * An image section of the sidebar (a pinned item), drawn with resId.
 */
public class EasyImageSection extends EasySection {

    public int resId;
    public int imageType;
    public int position;

    public EasyImageSection(int resId, int imageType, int position) {
        super("");
        this.resId = resId;
        this.imageType = imageType;
        this.position = position;
    }
}
