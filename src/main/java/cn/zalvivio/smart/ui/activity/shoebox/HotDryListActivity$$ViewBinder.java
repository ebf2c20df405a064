/*
 * Binds five view fields of HotDryListActivity to views in its layout and later clears them. bind
 * finds each view by id in source, then casts it to the field's declared type. unbind sets the
 * same five fields to null, so code reading them afterwards sees null.
 */
package cn.zalvivio.smart.ui.activity.shoebox;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.zalvivio.smart.R;

import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

public class HotDryListActivity$$ViewBinder<T extends HotDryListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair of calls finds the view by id, failing with the quoted field description if it is
    // absent, then casts it to the target field's type.
    view = finder.findRequiredView(source, R.id.hot_dry_list_activity_back_rela, "field 'back'");
    target.back = finder.castView(view, R.id.hot_dry_list_activity_back_rela, "field 'back'");
    view = finder.findRequiredView(source, R.id.hot_dry_list_activity_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.hot_dry_list_activity_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.hot_dry_list_activity_gridview, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.hot_dry_list_activity_gridview, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.hot_dry_list_activity_no_data_text, "field 'textNoData'");
    target.textNoData = finder.castView(view, R.id.hot_dry_list_activity_no_data_text, "field 'textNoData'");
    view = finder.findRequiredView(source, R.id.hot_dry_list_left_linear, "field 'linearLayout'");
    target.linearLayout = finder.castView(view, R.id.hot_dry_list_left_linear, "field 'linearLayout'");
  }

  /**
   * Reverses bind for exactly the fields it set.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.titleView = null;
    target.mGridView = null;
    target.textNoData = null;
    target.linearLayout = null;
  }
}
