/*
 * Connects the control screen's fields to the views in its inflated layout, and later clears them.
 * bind looks up each view by resource id in source, casts it to the field's declared type and
 * stores it on target. unbind sets the same fields back to null. bind must run after the layout is
 * in place and before any of these fields is read.
 */
package cn.zalvivio.smart.ui.activity.mini;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.ui.widget.ScalePercentView;

import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * Generic over T so the same binder also serves subclasses of the screen. The fields it writes are
 * package-private on the activity, which is why this class sits in the same package.
 */
public class MiniDeviceCtrlActivity$$ViewBinder<T extends MiniDeviceCtrlActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Fails through the finder as soon as an id is absent from source or its view has another type,
   * and the quoted field name appears in that error. The layout must therefore hold all of these
   * ids for the screen to open.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; only the cast result is kept on target.
    View view;
    view = finder.findRequiredView(source, R.id.tv_progress_value, "field 'mTvProgressValue'");
    target.mTvProgressValue = (TextView) finder.castView(view, R.id.tv_progress_value, "field 'mTvProgressValue'");
    view = finder.findRequiredView(source, R.id.tv_percent, "field 'mTvPercent'");
    target.mTvPercent = (TextView) finder.castView(view, R.id.tv_percent, "field 'mTvPercent'");
    view = finder.findRequiredView(source, R.id.tv_work_status, "field 'mTvWorkStatus'");
    target.mTvWorkStatus = (TextView) finder.castView(view, R.id.tv_work_status, "field 'mTvWorkStatus'");
    view = finder.findRequiredView(source, R.id.tv_cur_temp, "field 'mTvCurTemp'");
    target.mTvCurTemp = (TextView) finder.castView(view, R.id.tv_cur_temp, "field 'mTvCurTemp'");
    view = finder.findRequiredView(source, R.id.mini_title_text, "field 'titleName'");
    target.titleName = (TextView) finder.castView(view, R.id.mini_title_text, "field 'titleName'");
    // The ids must match the layout exactly as written. A rename has to change the layout, the
    // @Bind annotation on the activity and both arguments here together.
    view = finder.findRequiredView(source, R.id.mini_contorl_activity_title_more_rela, "field 'toMoreRela'");
    target.toMoreRela = (AutoRelativeLayout) finder.castView(view, R.id.mini_contorl_activity_title_more_rela, "field 'toMoreRela'");
    view = finder.findRequiredView(source, R.id.mini_contorl_activity_title_more, "field 'moreIma'");
    target.moreIma = (ImageView) finder.castView(view, R.id.mini_contorl_activity_title_more, "field 'moreIma'");
    view = finder.findRequiredView(source, R.id.mini_contorl_activity_back_rela, "field 'back'");
    target.back = (AutoRelativeLayout) finder.castView(view, R.id.mini_contorl_activity_back_rela, "field 'back'");
    // Each function button takes four bindings: the clickable container, its icon, its label and
    // its state text, which the activity restyles as a group.
    view = finder.findRequiredView(source, R.id.mini_hot_dry_linear_layout, "field 'hotDry'");
    target.hotDry = (AutoLinearLayout) finder.castView(view, R.id.mini_hot_dry_linear_layout, "field 'hotDry'");
    view = finder.findRequiredView(source, R.id.mini_hot_dry_icon, "field 'hotDryIma'");
    target.hotDryIma = (ImageView) finder.castView(view, R.id.mini_hot_dry_icon, "field 'hotDryIma'");
    view = finder.findRequiredView(source, R.id.mini_hot_dry_text, "field 'hotDryText'");
    target.hotDryText = (TextView) finder.castView(view, R.id.mini_hot_dry_text, "field 'hotDryText'");
    view = finder.findRequiredView(source, R.id.mini_hot_dry_state, "field 'hotDryState'");
    target.hotDryState = (TextView) finder.castView(view, R.id.mini_hot_dry_state, "field 'hotDryState'");
    view = finder.findRequiredView(source, R.id.mini_keep_warm_linear_layout, "field 'keepWarm'");
    target.keepWarm = (AutoLinearLayout) finder.castView(view, R.id.mini_keep_warm_linear_layout, "field 'keepWarm'");
    view = finder.findRequiredView(source, R.id.mini_keep_warm_icon, "field 'keepWarmIma'");
    target.keepWarmIma = (ImageView) finder.castView(view, R.id.mini_keep_warm_icon, "field 'keepWarmIma'");
    view = finder.findRequiredView(source, R.id.mini_keep_warm_text, "field 'keepWarmText'");
    target.keepWarmText = (TextView) finder.castView(view, R.id.mini_keep_warm_text, "field 'keepWarmText'");
    view = finder.findRequiredView(source, R.id.mini_keep_warm_state, "field 'keepWarmState'");
    target.keepWarmState = (TextView) finder.castView(view, R.id.mini_keep_warm_state, "field 'keepWarmState'");
    view = finder.findRequiredView(source, R.id.mini_refine_linear_layout, "field 'refine'");
    target.refine = (AutoLinearLayout) finder.castView(view, R.id.mini_refine_linear_layout, "field 'refine'");
    view = finder.findRequiredView(source, R.id.mini_refine_icon, "field 'refineIma'");
    target.refineIma = (ImageView) finder.castView(view, R.id.mini_refine_icon, "field 'refineIma'");
    view = finder.findRequiredView(source, R.id.mini_refine_text, "field 'refineText'");
    target.refineText = (TextView) finder.castView(view, R.id.mini_refine_text, "field 'refineText'");
    view = finder.findRequiredView(source, R.id.mini_refine_state, "field 'refineState'");
    target.refineState = (TextView) finder.castView(view, R.id.mini_refine_state, "field 'refineState'");
    view = finder.findRequiredView(source, R.id.mini_auto_linear_layout, "field 'auto'");
    target.auto = (AutoLinearLayout) finder.castView(view, R.id.mini_auto_linear_layout, "field 'auto'");
    view = finder.findRequiredView(source, R.id.mini_auto_icon, "field 'autoIma'");
    target.autoIma = (ImageView) finder.castView(view, R.id.mini_auto_icon, "field 'autoIma'");
    view = finder.findRequiredView(source, R.id.mini_auto_text, "field 'autoText'");
    target.autoText = (TextView) finder.castView(view, R.id.mini_auto_text, "field 'autoText'");
    view = finder.findRequiredView(source, R.id.mini_auto_state, "field 'autoState'");
    target.autoState = (TextView) finder.castView(view, R.id.mini_auto_state, "field 'autoState'");
    // These two containers only open other screens and carry no device state.
    view = finder.findRequiredView(source, R.id.hot_dry_room_relative_layout, "field 'hotDryRoom'");
    target.hotDryRoom = (AutoRelativeLayout) finder.castView(view, R.id.hot_dry_room_relative_layout, "field 'hotDryRoom'");
    view = finder.findRequiredView(source, R.id.personal_set_relative_layout, "field 'personalSet'");
    target.personalSet = (AutoRelativeLayout) finder.castView(view, R.id.personal_set_relative_layout, "field 'personalSet'");
    // Cast to the app's own ScalePercentView, so the layout element at this id must be that widget
    // or a subclass of it.
    view = finder.findRequiredView(source, R.id.progress_value_view, "field 'progressView'");
    target.progressView = (ScalePercentView) finder.castView(view, R.id.progress_value_view, "field 'progressView'");
  }

  /**
   * Clears every field that bind set, so the activity stops holding its views. Until bind runs
   * again, calling a method on any of these fields throws NullPointerException.
   */
  @Override
  public void unbind(T target) {
    target.mTvProgressValue = null;
    target.mTvPercent = null;
    target.mTvWorkStatus = null;
    target.mTvCurTemp = null;
    target.titleName = null;
    target.toMoreRela = null;
    target.moreIma = null;
    target.back = null;
    target.hotDry = null;
    target.hotDryIma = null;
    target.hotDryText = null;
    target.hotDryState = null;
    target.keepWarm = null;
    target.keepWarmIma = null;
    target.keepWarmText = null;
    target.keepWarmState = null;
    target.refine = null;
    target.refineIma = null;
    target.refineText = null;
    target.refineState = null;
    target.auto = null;
    target.autoIma = null;
    target.autoText = null;
    target.autoState = null;
    target.hotDryRoom = null;
    target.personalSet = null;
    target.progressView = null;
  }
}
