/*
 * Connects the fifteen view fields of the timer-setting screen to views found in a layout source,
 * and releases them again. bind handles the fields one at a time. For each, the Finder looks up
 * the view by its resource id, fails with the quoted field description if the id is absent, and
 * then casts the view to the field's declared type. unbind nulls the same fields, so after
 * teardown the screen holds no references into the view tree. Any field added to one method has to
 * be added to the other as well.
 */
package cn.zalvivio.smart.ui.activity.mini;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import cn.zalvivio.smart.R;

public class MiniTimeSetActivity$$ViewBinder<T extends cn.zalvivio.smart.ui.activity.mini.MiniTimeSetActivity> implements ViewBinder<T> {
  /**
   * Each lookup carries a description string, so a missing view or a wrong type is reported by
   * field name. The single local view variable is reused for every field.
   */
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mini_time_set_back, "field 'back'");
    target.back = finder.castView(view, R.id.mini_time_set_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.mini_time_set_confirm, "field 'confirm'");
    target.confirm = finder.castView(view, R.id.mini_time_set_confirm, "field 'confirm'");
    view = finder.findRequiredView(source, R.id.mini_time_set_start_time_text, "field 'startTimeText'");
    target.startTimeText = finder.castView(view, R.id.mini_time_set_start_time_text, "field 'startTimeText'");
    view = finder.findRequiredView(source, R.id.mini_time_set_end_time_text, "field 'endTimeText'");
    target.endTimeText = finder.castView(view, R.id.mini_time_set_end_time_text, "field 'endTimeText'");
    view = finder.findRequiredView(source, R.id.mini_time_set_rg, "field 'miniTimeSetModeRg'");
    target.miniTimeSetModeRg = finder.castView(view, R.id.mini_time_set_rg, "field 'miniTimeSetModeRg'");
    view = finder.findRequiredView(source, R.id.mini_time_set_refine_rb, "field 'refineRb'");
    target.refineRb = finder.castView(view, R.id.mini_time_set_refine_rb, "field 'refineRb'");
    view = finder.findRequiredView(source, R.id.mini_time_set_hotdry_rb, "field 'hotDryRb'");
    target.hotDryRb = finder.castView(view, R.id.mini_time_set_hotdry_rb, "field 'hotDryRb'");
    view = finder.findRequiredView(source, R.id.mini_time_set_keep_warm_rb, "field 'keepWarmRb'");
    target.keepWarmRb = finder.castView(view, R.id.mini_time_set_keep_warm_rb, "field 'keepWarmRb'");
    // The seven weekday check boxes come next, Monday to Sunday, each under its own
    // mini_day_select id.
    view = finder.findRequiredView(source, R.id.mini_day_select_cb_mon, "field 'mon'");
    target.mon = finder.castView(view, R.id.mini_day_select_cb_mon, "field 'mon'");
    view = finder.findRequiredView(source, R.id.mini_day_select_cb_tue, "field 'tue'");
    target.tue = finder.castView(view, R.id.mini_day_select_cb_tue, "field 'tue'");
    view = finder.findRequiredView(source, R.id.mini_day_select_cb_wed, "field 'wed'");
    target.wed = finder.castView(view, R.id.mini_day_select_cb_wed, "field 'wed'");
    view = finder.findRequiredView(source, R.id.mini_day_select_cb_thu, "field 'thu'");
    target.thu = finder.castView(view, R.id.mini_day_select_cb_thu, "field 'thu'");
    view = finder.findRequiredView(source, R.id.mini_day_select_cb_fri, "field 'fri'");
    target.fri = finder.castView(view, R.id.mini_day_select_cb_fri, "field 'fri'");
    view = finder.findRequiredView(source, R.id.mini_day_select_cb_sat, "field 'sat'");
    target.sat = finder.castView(view, R.id.mini_day_select_cb_sat, "field 'sat'");
    view = finder.findRequiredView(source, R.id.mini_day_select_cb_sun, "field 'sun'");
    target.sun = finder.castView(view, R.id.mini_day_select_cb_sun, "field 'sun'");
  }

  /**
   * Clears exactly the fields that bind set, in the same order, and touches no listeners.
   */
  @Override
  public void unbind(T target) {
    target.back = null;
    target.confirm = null;
    target.startTimeText = null;
    target.endTimeText = null;
    target.miniTimeSetModeRg = null;
    target.refineRb = null;
    target.hotDryRb = null;
    target.keepWarmRb = null;
    target.mon = null;
    target.tue = null;
    target.wed = null;
    target.thu = null;
    target.fri = null;
    target.sat = null;
    target.sun = null;
  }
}
