/*
 * Wires the hot-dry screen's views into the activity's package-visible fields and clears them
 * again. bind looks up each of nine view IDs in the given source and casts each view to its
 * field's declared type before assigning it. findRequiredView fails when an ID is absent. unbind
 * sets the same nine fields back to null, so the activity no longer holds the views.
 */
package cn.zalvivio.smart.ui.activity.shoebox;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.ui.widget.ArcProgress;

import com.zhy.autolayout.AutoRelativeLayout;

public class HotDryActivity$$ViewBinder<T extends cn.zalvivio.smart.ui.activity.shoebox.HotDryActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair of calls first requires the view to exist, then casts it to the field's type. The
    // quoted field name is used only in the error message when either step fails.
    view = finder.findRequiredView(source, R.id.hot_dry_title_text, "field 'titleName'");
    target.titleName = finder.castView(view, R.id.hot_dry_title_text, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.hot_dry_current_shoe, "field 'currentShoe'");
    target.currentShoe = finder.castView(view, R.id.hot_dry_current_shoe, "field 'currentShoe'");
    view = finder.findRequiredView(source, R.id.hot_dry_activity_back_rela, "field 'back'");
    target.back = finder.castView(view, R.id.hot_dry_activity_back_rela, "field 'back'");
    view = finder.findRequiredView(source, R.id.hot_dry_count_down, "field 'countDownTime'");
    target.countDownTime = finder.castView(view, R.id.hot_dry_count_down, "field 'countDownTime'");
    view = finder.findRequiredView(source, R.id.hot_dry_start_or_stop, "field 'startOrStop'");
    target.startOrStop = finder.castView(view, R.id.hot_dry_start_or_stop, "field 'startOrStop'");
    view = finder.findRequiredView(source, R.id.hot_dry_progress_device, "field 'mProgressDevice'");
    target.mProgressDevice = finder.castView(view, R.id.hot_dry_progress_device, "field 'mProgressDevice'");
    view = finder.findRequiredView(source, R.id.hot_dry_tip_text, "field 'tips'");
    target.tips = finder.castView(view, R.id.hot_dry_tip_text, "field 'tips'");
    view = finder.findRequiredView(source, R.id.hot_dry_shoe_detail_rela, "field 'shoeDetail'");
    target.shoeDetail = finder.castView(view, R.id.hot_dry_shoe_detail_rela, "field 'shoeDetail'");
    view = finder.findRequiredView(source, R.id.hot_dry_collect_ima, "field 'collectIma'");
    target.collectIma = finder.castView(view, R.id.hot_dry_collect_ima, "field 'collectIma'");
  }

  @Override
  public void unbind(T target) {
    // Fields are nulled in the same set that bind fills. A field added to bind must also be
    // cleared here.
    target.titleName = null;
    target.currentShoe = null;
    target.back = null;
    target.countDownTime = null;
    target.startOrStop = null;
    target.mProgressDevice = null;
    target.tips = null;
    target.shoeDetail = null;
    target.collectIma = null;
  }
}
