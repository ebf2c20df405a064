/*
 * Binds country rows for a RecyclerView and builds the section index used to jump through the
 * list. A row shows a letter header only where its header differs from the row before. getSections
 * rebuilds the section list and two SparseIntArray maps in one pass over the data: section to
 * first row, and row to section. getPositionForSection and getSectionForPosition only read those
 * maps, so their answers match the current data only after getSections has run on it.
 */
package com.calsalio.hetloginuisdk.adapter;

import android.content.Context;
import android.util.SparseIntArray;

import com.calsalio.hetloginbizsdk.bean.UserCountryBean;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.ui.helper.EasyRecyclerSectionIndexer;
import com.calsalio.hetloginuisdk.ui.sections.EasyImageSection;
import com.calsalio.hetloginuisdk.ui.sections.EasySection;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UserCountryAdapter extends HelperRecyclerViewAdapter<UserCountryBean> implements EasyRecyclerSectionIndexer<EasySection> {


    private List<EasySection> easySections;
    private SparseIntArray sectionOfPosition;
    private SparseIntArray positionOfSection;

    public UserCountryAdapter(Context context) {
        super(context, R.layout.item_user_country);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder baseViewHolder, int i, UserCountryBean bean) {
        UserCountryBean countryBean = getData(i);
        baseViewHolder.setText(R.id.tv_section_name, countryBean.getName());
        // The first row never shows a header; later rows show one only when the header text
        // changes. For example, headers A, A, B give a visible header on row 2 only.
        if (i == 0) {
            baseViewHolder.setVisible(R.id.tv_section_header, false);
        } else {
            UserCountryBean preBean = getData(i - 1);
            if (!countryBean.getHeader().equals(preBean.getHeader())) {
                baseViewHolder.setText(R.id.tv_section_header, countryBean.getHeader());
                baseViewHolder.setVisible(R.id.tv_section_header, true);
            } else {
                baseViewHolder.setVisible(R.id.tv_section_header, false);
            }
        }

    }


    @Override
    public List<EasySection> getSections() {
        resetSectionCache();
        int itemCount = getItemCount();
        if (itemCount < 1) {
            return easySections;
        }
        for (int i = 0; i < itemCount; i++) {
            UserCountryBean bean = getData(i);
            String section = bean.getHeader();
            // Starts as the index of the last section built so far (0 while none exist); each
            // branch below moves it forward when it adds a section.
            int sectionPosition = easySections.size() == 0 ? 0 : easySections.size() - 1;

            // Each top row gets its own image section. Trace for rows top, A, A, B: the sections
            // become image, A, B; positionOfSection is 0→0, 1→1, 2→3; and sectionOfPosition is 0,
            // 1, 1, 2.
            if (bean.isTop()) {
                if (i != 0) {
                    sectionPosition = sectionPosition + 1;
                }
                positionOfSection.put(sectionPosition, i);
                easySections.add(new EasyImageSection(
                        bean.getResId(), getEasyImageSection(), i));
            } else {
                if (sectionPosition < easySections.size()) {
                    // A letter row that follows an image section always starts a new letter
                    // section, even if its letter matched an earlier one.
                    if (easySections.get(sectionPosition) instanceof EasyImageSection) {
                        easySections.add(new EasySection(section));
                        sectionPosition = sectionPosition + 1;
                        positionOfSection.put(sectionPosition, i);
                    } else if (!easySections.get(sectionPosition).letter.equals(section)) {
                        easySections.add(new EasySection(section));
                        sectionPosition = sectionPosition + 1;
                        positionOfSection.put(sectionPosition, i);
                    }
                } else {
                    // Reached only while the section list is empty, so the first row, when it is
                    // not a top row, opens section 0.
                    if (sectionPosition == 0) {
                        easySections.add(new EasySection(section));
                        positionOfSection.put(sectionPosition, i);
                    }
                }
            }
            sectionOfPosition.put(i, sectionPosition);
        }
        return easySections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // SparseIntArray.get gives 0 for a key never stored, so an unknown section index maps to
        // row 0.
        return positionOfSection.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionOfPosition.get(position);
    }

    /**
     * Creates the caches on first use and empties them on later calls, so repeated getSections
     * calls do not stack old entries.
     */
    private void resetSectionCache() {
        if (easySections == null) {
            easySections = new ArrayList<>();
        }
        if (easySections.size() > 0) {
            easySections.clear();
        }
        if (sectionOfPosition == null) {
            sectionOfPosition = new SparseIntArray();
        }
        if (sectionOfPosition.size() > 0) {
            sectionOfPosition.clear();
        }
        if (positionOfSection == null) {
            positionOfSection = new SparseIntArray();
        }
        if (positionOfSection.size() > 0) {
            positionOfSection.clear();
        }
    }

    public int getEasyImageSection() {
        return 0x0a2a;
    }
}
