/*
 * Connects the personal-settings screen's layout to its fields. bind looks up each of fifteen
 * views by resource id in the given source and stores it on the target, cast to the field's type.
 * unbind clears the same fifteen fields. The target's fields are package-private so this class, in
 * the same package, can assign them directly. Every lookup is required, so bind only succeeds once
 * the layout holding all fifteen ids is in place.
 */
package cn.zalvivio.smart.ui.activity.mini;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.zalvivio.smart.R;

import com.zhy.autolayout.AutoRelativeLayout;

public class MiniPersonalSetActivity$$ViewBinder<T extends MiniPersonalSetActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls first asks finder for the view with that id in source, which fails at once
   * if the id is absent. It then casts the view to the field's type, which fails if the view is of
   * another class. The quoted text names the field in those error messages. The single local view
   * is reused for every lookup, so the order of the pairs does not matter.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mini_personal_set_back_rela, "field 'back'");
    target.back = (AutoRelativeLayout) finder.castView(view, R.id.mini_personal_set_back_rela, "field 'back'");
    view = finder.findRequiredView(source, R.id.mini_personal_set_timeset_rela, "field 'toSetTimeTask'");
    target.toSetTimeTask = (AutoRelativeLayout) finder.castView(view, R.id.mini_personal_set_timeset_rela, "field 'toSetTimeTask'");
    view = finder.findRequiredView(source, R.id.hotdry_temp_seekbar, "field 'hotDryTempSeekBar'");
    target.hotDryTempSeekBar = (SeekBar) finder.castView(view, R.id.hotdry_temp_seekbar, "field 'hotDryTempSeekBar'");
    view = finder.findRequiredView(source, R.id.hotdry_temp_text, "field 'hotDryTempText'");
    target.hotDryTempText = (TextView) finder.castView(view, R.id.hotdry_temp_text, "field 'hotDryTempText'");
    view = finder.findRequiredView(source, R.id.hotdry_wind_seekbar, "field 'hotDryWindSeekBar'");
    target.hotDryWindSeekBar = (SeekBar) finder.castView(view, R.id.hotdry_wind_seekbar, "field 'hotDryWindSeekBar'");
    view = finder.findRequiredView(source, R.id.hotdry_wind_text, "field 'hotDryWindText'");
    target.hotDryWindText = (TextView) finder.castView(view, R.id.hotdry_wind_text, "field 'hotDryWindText'");
    view = finder.findRequiredView(source, R.id.keepwarm_temp_seekbar, "field 'keepWarmTempSeekBar'");
    target.keepWarmTempSeekBar = (SeekBar) finder.castView(view, R.id.keepwarm_temp_seekbar, "field 'keepWarmTempSeekBar'");
    view = finder.findRequiredView(source, R.id.keepwarm_temp_text, "field 'keepWarmTempText'");
    target.keepWarmTempText = (TextView) finder.castView(view, R.id.keepwarm_temp_text, "field 'keepWarmTempText'");
    view = finder.findRequiredView(source, R.id.keepwarm_wind_seekbar, "field 'keepWarmWindSeekBar'");
    target.keepWarmWindSeekBar = (SeekBar) finder.castView(view, R.id.keepwarm_wind_seekbar, "field 'keepWarmWindSeekBar'");
    view = finder.findRequiredView(source, R.id.keepwarm_wind_text, "field 'keepWarmWindText'");
    target.keepWarmWindText = (TextView) finder.castView(view, R.id.keepwarm_wind_text, "field 'keepWarmWindText'");
    view = finder.findRequiredView(source, R.id.refine_wind_seekbar, "field 'refineWindSeekBar'");
    target.refineWindSeekBar = (SeekBar) finder.castView(view, R.id.refine_wind_seekbar, "field 'refineWindSeekBar'");
    view = finder.findRequiredView(source, R.id.refine_wind_text, "field 'refineWindText'");
    target.refineWindText = (TextView) finder.castView(view, R.id.refine_wind_text, "field 'refineWindText'");
    // The two switches are bound like the rest; their change listeners are attached later by the
    // activity, not here.
    view = finder.findRequiredView(source, R.id.clean_self_switch, "field 'cleanSelf'");
    target.cleanSelf = (Switch) finder.castView(view, R.id.clean_self_switch, "field 'cleanSelf'");
    view = finder.findRequiredView(source, R.id.child_lock_switch, "field 'childLock'");
    target.childLock = (Switch) finder.castView(view, R.id.child_lock_switch, "field 'childLock'");
    view = finder.findRequiredView(source, R.id.mini_personal_set_reset_rela, "field 'resetRela'");
    target.resetRela = (AutoRelativeLayout) finder.castView(view, R.id.mini_personal_set_reset_rela, "field 'resetRela'");
  }

  /**
   * Sets every field that bind filled back to null, so the activity stops referencing its views.
   * After this, any listener or method that reads these fields gets null, so this belongs at the
   * end of the screen's life.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.toSetTimeTask = null;
    target.hotDryTempSeekBar = null;
    target.hotDryTempText = null;
    target.hotDryWindSeekBar = null;
    target.hotDryWindText = null;
    target.keepWarmTempSeekBar = null;
    target.keepWarmTempText = null;
    target.keepWarmWindSeekBar = null;
    target.keepWarmWindText = null;
    target.refineWindSeekBar = null;
    target.refineWindText = null;
    target.cleanSelf = null;
    target.childLock = null;
    target.resetRela = null;
  }
}
