/*
 * Binds six views from the activity's layout to the matching fields of ShoeKeepWarmActivity, then
 * clears them again on unbind. bind looks up each view id through the ButterKnife finder and casts
 * it to the field's type. The quoted field name is only used to describe the failure when a
 * required view is missing or has the wrong type.
 */
package cn.zalvivio.smart.ui.activity.shoebox;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.ui.widget.ArcProgress;

import com.zhy.autolayout.AutoRelativeLayout;

public class ShoeKeepWarmActivity$$ViewBinder<T extends ShoeKeepWarmActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each lookup is immediately followed by the cast
    // that assigns it.
    View view;
    view = finder.findRequiredView(source, R.id.shoe_keep_warm_activity_back_rela, "field 'back'");
    target.back = (AutoRelativeLayout) finder.castView(view, R.id.shoe_keep_warm_activity_back_rela, "field 'back'");
    view = finder.findRequiredView(source, R.id.shoe_keep_warm_start_or_stop, "field 'startOrStop'");
    target.startOrStop = (ImageView) finder.castView(view, R.id.shoe_keep_warm_start_or_stop, "field 'startOrStop'");
    view = finder.findRequiredView(source, R.id.shoe_keep_warm_center_image_in, "field 'centerImaIn'");
    target.centerImaIn = (ImageView) finder.castView(view, R.id.shoe_keep_warm_center_image_in, "field 'centerImaIn'");
    view = finder.findRequiredView(source, R.id.shoe_keep_warm_tip_rela, "field 'tipRela'");
    target.tipRela = (AutoRelativeLayout) finder.castView(view, R.id.shoe_keep_warm_tip_rela, "field 'tipRela'");
    view = finder.findRequiredView(source, R.id.shoe_keep_warm_progress_device, "field 'mProgressDevice'");
    target.mProgressDevice = (ArcProgress) finder.castView(view, R.id.shoe_keep_warm_progress_device, "field 'mProgressDevice'");
    view = finder.findRequiredView(source, R.id.shoe_keep_warm_count_down, "field 'mCountDownTime'");
    target.mCountDownTime = (TextView) finder.castView(view, R.id.shoe_keep_warm_count_down, "field 'mCountDownTime'");
  }

  /**
   * This must null exactly the fields that bind assigns, so adding a binding above also needs a
   * matching line here.
   */
  @Override
  public void unbind(T target) {
    target.back = null;
    target.startOrStop = null;
    target.centerImaIn = null;
    target.tipRela = null;
    target.mProgressDevice = null;
    target.mCountDownTime = null;
  }
}
