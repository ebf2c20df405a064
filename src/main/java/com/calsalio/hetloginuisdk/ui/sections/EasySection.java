package com.calsalio.hetloginuisdk.ui.sections;

/**
 * A letter section of the sidebar.
 */
public class EasySection {

    public String letter;

    public EasySection(String letter) {
        this.letter = letter;
    }
}
