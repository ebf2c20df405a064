/*
 * Binds each product item to a list row. Merged items (mergeComm of 1) hide both the brand label
 * and the product code; other items show the code and, when labels are enabled, a brand label with
 * a coloured background. The product name is replaced by its translation whenever the translation
 * is non-empty. Brand colours are given out in first-seen order from a rotation of four colours
 * and cached by brand name, so a brand keeps the same colour on every rebind.
 */
package com.calsalio.bind.ui.adpter;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.language.HeTBindLanguageSDK;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.HashMap;
import java.util.Map;

public class DevicePopupAdapter extends HelperRecyclerViewAdapter<DeviceProductBean> {

    private boolean showBrandLable = true;
    /**
     * Maps a brand name to a colour resource; entries are only added after construction, never
     * removed.
     */
    private Map<String, Integer> brandColors = new HashMap<String, Integer>();
    /**
     * Counts the distinct brands coloured so far; index % 4 picks the next colour in the rotation.
     */
    private int index = 0;

    public DevicePopupAdapter(Context content, int layout) {
        super(content, layout);
        brandColors.clear();
    }

    public void setBrandLable(boolean checked) {
        showBrandLable = checked;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helperViewHolder,
                                  int position, DeviceProductBean item) {
        // Both views are set visible again in the else branch because recycled row holders keep
        // the visibility from their previous item.
        if (item.getMergeComm() == 1) {
            helperViewHolder.setVisible(R.id.bind_brand_text_label, false);
            helperViewHolder.setVisible(R.id.bind_brand_text_mode, false);
        } else {
            helperViewHolder.setVisible(R.id.bind_brand_text_label, true);
            helperViewHolder.setVisible(R.id.bind_brand_text_mode, true);
            helperViewHolder.setText(R.id.bind_brand_text_mode, item.getProductCode());
            setBrandLable(helperViewHolder, item);
        }
        String name = item.getProductName();
        String transName = HeTBindLanguageSDK.getInstance().transDevName(name);
        if(!TextUtils.isEmpty(transName)){
            name = transName;
        }
        helperViewHolder.setText(R.id.bind_brand_text_name, name);

        helperViewHolder.setImageUrl(R.id.bind_brand_img_icon, item.getProductIcon());
    }


    private void setBrandLable(final HelperRecyclerViewHolder helperViewHolder, final DeviceProductBean item) {
        if (showBrandLable) {
            // The background is set before the emptiness check, so an empty brand gets label_1
            // even though the label is then hidden.
            helperViewHolder.setBackgroundColor(R.id.bind_brand_text_label, getBrandColor(item.getBrandName()));
            if (!TextUtils.isEmpty(item.getBrandName())) {
                helperViewHolder.setText(R.id.bind_brand_text_label, item.getBrandName());
            }else{
                helperViewHolder.setVisible(R.id.bind_brand_text_label, false);
            }
        } else {
            helperViewHolder.setVisible(R.id.bind_brand_text_label, false);
        }
    }

    /**
     * An empty or null brand always maps to label_1 and is never cached, so it does not use up a
     * slot in the rotation.
     */
    private int getBrandColor(String brand) {
        if (TextUtils.isEmpty(brand)) {
            return R.color.bind_text_label_1;
        }
        // Example: brands A, B, A, C, D, E get label_2, label_3, label_2, label_4, label_5,
        // label_2, because A is cached and E wraps around at index 4.
        if (!brandColors.keySet().contains(brand)) {
            if (index % 4 == 0) {
                brandColors.put(brand, R.color.bind_text_label_2);
            } else if (index % 4 == 1) {
                brandColors.put(brand, R.color.bind_text_label_3);
            } else if (index % 4 == 2) {
                brandColors.put(brand, R.color.bind_text_label_4);
            } else if (index % 4 == 3) {
                brandColors.put(brand, R.color.bind_text_label_5);
            }
            index++;
        }

        // For any non-negative index one branch above has stored the brand, so this lookup finds a
        // value.
        return brandColors.get(brand);
    }
}
