/*
 * Renders a flat list of section headers (DeviceTypeIdBean) and brand items (DeviceBrandBean) in a
 * grid, choosing each row's layout by the runtime type of its element. Layout resource ids double
 * as view type codes, so onCreateViewHolder inflates the view type directly and ViewHolder looks
 * up only that layout's views. Clicking a header reports the section to the item listener, flips
 * its toggle and tells the SectionStateChangeListener to expand or collapse it. The list is shared
 * with the caller, which rebuilds it; the adapter only reads it. A callback on the XRecyclerView
 * also tells it which positions start a section.
 */
package com.calsalio.bind.ui.widget.xrecyclerview.adpter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.bean.device.DeviceBrandBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;
import com.calsalio.bind.logic.utils.ImageLoadFresco;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.language.HeTBindLanguageSDK;
import com.calsalio.recyclerview.XRecyclerView;

import java.util.List;

/**
 * 分组的适配器
 *
 */
public class SectionedExpandableGridAdapter extends RecyclerView.Adapter<SectionedExpandableGridAdapter.ViewHolder> {
    /**
     * Layout resource ids act as view type codes, so getItemViewType's result can be passed
     * straight to inflate.
     */
    private static final int VIEW_TYPE_SECTION = R.layout.layout_section;
    private static final int VIEW_TYPE_ITEM = R.layout.layout_item;
    private final Context mContext;
    /**
     * Mixes DeviceTypeIdBean headers with items; any element that is not a DeviceTypeIdBean is
     * treated as an item and cast to DeviceBrandBean on bind.
     */
    private List<Object> mDataArrayList;
    private final ItemClickListener mItemClickListener;
    private final SectionStateChangeListener mSectionStateChangeListener;
    private XRecyclerView recyclerView;

    public SectionedExpandableGridAdapter(Context context, List<Object> dataArrayList,
                                          final GridLayoutManager layoutManager,
                                          ItemClickListener itemClickListener,
                                          SectionStateChangeListener sectionStateChangeListener,
                                          XRecyclerView recyclerView) {
        mContext = context;
        mItemClickListener = itemClickListener;
        mSectionStateChangeListener = sectionStateChangeListener;
        mDataArrayList = dataArrayList;
        this.recyclerView = recyclerView;
        // With head true the answer is always true; otherwise data index position - 1 is tested,
        // e.g. position 3 checks element 2, and position 0 checks -1, which counts as a section.
        recyclerView.setListener(new XRecyclerView.Sections() {

            @Override
            public boolean isSections(int position, boolean head) {
                return head ? true : isSection(position - 1);
            }
        });
    }

    /**
     * Check if a given position is a section header.
     *
     * @param position The position to check.
     * @return True if the position is a section header or out of range, false otherwise.
     */
    private boolean isSection(int position) {
        // Out-of-range indices, including the -1 the callback above can pass, count as section
        // headers.
        if (position < 0 || position >= mDataArrayList.size()) {
            return true;
        }
        return mDataArrayList.get(position) instanceof DeviceTypeIdBean;
    }

    @Override
    public SectionedExpandableGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout id, so it is inflated as is; the view is not attached to parent
        // here because RecyclerView adds it itself.
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final SectionedExpandableGridAdapter.ViewHolder holder, final int position) {
        if (holder.viewType == VIEW_TYPE_ITEM) {
            final DeviceBrandBean item = (DeviceBrandBean) mDataArrayList.get(position);
            holder.itemTextView.setText(item.getFullName());
            new ImageLoadFresco.LoadImageFrescoBuilder(AppDelegate.getAppContext(), holder.itemImageView, item.getLogo()).build();
            // The listener is replaced on every bind so a recycled view reports the item it now
            // shows, not the one it showed before.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.itemClicked(item);
                }
            });
        }else {
            if (holder.viewType == VIEW_TYPE_SECTION) {
                if (mDataArrayList.get(position) instanceof DeviceTypeIdBean) {
                    final DeviceTypeIdBean section = (DeviceTypeIdBean) mDataArrayList.get(position);

                    new ImageLoadFresco.LoadImageFrescoBuilder(AppDelegate.getAppContext(), holder.sectionImageView, section.getDeviceIcon()).build();

                    String name = section.getDeviceTypeName();
                    // Falls back to the raw type name when transDevName returns null or an empty
                    // string.
                    String translation = HeTBindLanguageSDK.getInstance().transDevName(name);
                    if (!TextUtils.isEmpty(translation)) {
                        name = translation;
                    }
                    holder.sectionTextView.setText(name);
                    holder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click is reported first, then the toggle is flipped. For show
                            // types 1 and 3, setChecked fires the toggle's
                            // OnCheckedChangeListener, so onSectionStateChanged runs from that
                            // listener and again on the next line with the same value. For other
                            // show types the toggle has no listener and only the explicit call
                            // applies.
                            mItemClickListener.itemClicked(section);
                            boolean checked = holder.sectionToggleButton.isChecked();
                            holder.sectionToggleButton.setChecked(!checked);
                            mSectionStateChangeListener.onSectionStateChanged(section, !checked);

                            // position is the value captured at bind time, so moveHead runs only
                            // for the header that was bound at index 0.
                            if (recyclerView != null && position == 0) {
                                moveHead();
                            }
                        }
                    });
                    // show types 1 and 3 are expandable
                    if (section.getShowType() == 1 || section.getShowType() == 3) {
                        holder.sectionToggleButton.setVisibility(View.VISIBLE);
                        // The listener is cleared before setChecked so that restoring a recycled
                        // toggle to section.isExpanded() does not fire the previous section's
                        // listener and trigger a state change.
                        holder.sectionToggleButton.setOnCheckedChangeListener(null);
                        holder.sectionToggleButton.setChecked(section.isExpanded());
                        holder.sectionToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isExpanded) {
                                mSectionStateChangeListener.onSectionStateChanged(section, isExpanded);
                            }
                        });
                    } else {
                        // Other show types hide the toggle but keep its space (INVISIBLE, not
                        // GONE), and removing its listener stops it from changing section state.
                        holder.sectionToggleButton.setOnCheckedChangeListener(null);
                        holder.sectionToggleButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    private void moveHead() {
    }

    @Override
    public int getItemCount() {
        return mDataArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The decision is made by element type: DeviceTypeIdBean gives the section layout,
        // anything else gives the item layout.
        return isSection(position) ? VIEW_TYPE_SECTION: VIEW_TYPE_ITEM;
    }

    /**
     * Caches the views of one layout only; the fields for the other layout stay null, so binding
     * must branch on viewType before touching them.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemTextView;
        SimpleDraweeView itemImageView;
        SimpleDraweeView sectionImageView;
        TextView sectionTextView;
        ToggleButton sectionToggleButton;
        View view;
        int viewType;
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            view = itemView;

            // Any viewType other than VIEW_TYPE_ITEM is treated as the section layout.
            if (viewType == VIEW_TYPE_ITEM) {
                itemTextView = (TextView) itemView.findViewById(R.id.text_item);
                itemImageView = (SimpleDraweeView) itemView.findViewById(R.id.image_item);
            } else {
                sectionImageView = (SimpleDraweeView) itemView.findViewById(R.id.image_section);
                sectionTextView = (TextView) itemView.findViewById(R.id.text_section);
                sectionToggleButton = (ToggleButton) itemView.findViewById(R.id.toggle_button_section);
            }
        }
    }

}
