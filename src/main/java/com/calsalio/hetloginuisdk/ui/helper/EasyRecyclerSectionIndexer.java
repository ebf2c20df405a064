package com.calsalio.hetloginuisdk.ui.helper;

import java.util.List;

/**
 * Sections of a list and the mapping between sections and item positions.
 */
public interface EasyRecyclerSectionIndexer<T> {

    List<T> getSections();

    int getPositionForSection(int sectionIndex);

    int getSectionForPosition(int position);
}
