/*
 * Binds six views of the one-key hot-dry screen to the target's fields on bind, looking each up by
 * id in the source, and nulls the same six fields on unbind.
 */
package cn.zalvivio.smart.ui.activity.shoebox;

import android.view.View;

import butterknife.ButterKnife;

import cn.zalvivio.smart.R;

public class OneKeyHotDryActivity$$ViewBinder<T extends cn.zalvivio.smart.ui.activity.shoebox.OneKeyHotDryActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the source, and its quoted text names the
    // field in that error. castView then converts the found view to the field's type.
    view = finder.findRequiredView(source, R.id.one_key_hot_dry_activity_back_rela, "field 'back'");
    target.back = finder.castView(view, R.id.one_key_hot_dry_activity_back_rela, "field 'back'");
    view = finder.findRequiredView(source, R.id.one_key_hot_dry_start_or_stop, "field 'startOrStop'");
    target.startOrStop = finder.castView(view, R.id.one_key_hot_dry_start_or_stop, "field 'startOrStop'");
    view = finder.findRequiredView(source, R.id.one_key_hot_dry_center_image, "field 'centerIma'");
    target.centerIma = finder.castView(view, R.id.one_key_hot_dry_center_image, "field 'centerIma'");
    view = finder.findRequiredView(source, R.id.one_key_hot_dry_tip_rela, "field 'tipRela'");
    target.tipRela = finder.castView(view, R.id.one_key_hot_dry_tip_rela, "field 'tipRela'");
    view = finder.findRequiredView(source, R.id.one_key_hot_dry_progress_device, "field 'mProgressDevice'");
    target.mProgressDevice = finder.castView(view, R.id.one_key_hot_dry_progress_device, "field 'mProgressDevice'");
    view = finder.findRequiredView(source, R.id.one_key_hot_dry_count_down, "field 'mCountDownTime'");
    target.mCountDownTime = finder.castView(view, R.id.one_key_hot_dry_count_down, "field 'mCountDownTime'");
  }

  @Override
  public void unbind(T target) {
    // Clearing each bound field means the target holds no views after unbind.
    target.back = null;
    target.startOrStop = null;
    target.centerIma = null;
    target.tipRela = null;
    target.mProgressDevice = null;
    target.mCountDownTime = null;
  }
}
