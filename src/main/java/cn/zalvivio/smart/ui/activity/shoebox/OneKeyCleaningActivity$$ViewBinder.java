/*
 * Binds the nine view fields of OneKeyCleaningActivity to views in its layout by resource id, and
 * releases them again. bind looks up each view in source and casts it to its field's type. unbind
 * clears the same nine fields, so the two methods must always list the same fields.
 */
package cn.zalvivio.smart.ui.activity.shoebox;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.ui.widget.ArcProgress;

import com.zhy.autolayout.AutoRelativeLayout;

/**
 * The type parameter lets one binder fill any subclass of the activity, because it only touches
 * fields declared there.
 */
public class OneKeyCleaningActivity$$ViewBinder<T extends OneKeyCleaningActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws as soon as an id is absent from source, and its message includes the
    // quoted field description. Binding stops at that point, so later fields stay unset.
    view = finder.findRequiredView(source, R.id.one_key_cleaning_activity_back_rela, "field 'back'");
    // castView casts the found view to the field's declared type, such as ImageView or
    // ArcProgress, and fails with the same description if the view is of another class.
    target.back = finder.castView(view, R.id.one_key_cleaning_activity_back_rela, "field 'back'");
    view = finder.findRequiredView(source, R.id.one_key_cleaning_start_or_stop, "field 'startOrStop'");
    target.startOrStop = finder.castView(view, R.id.one_key_cleaning_start_or_stop, "field 'startOrStop'");
    view = finder.findRequiredView(source, R.id.one_key_cleaning_center_image, "field 'centerAnimIma'");
    target.centerAnimIma = finder.castView(view, R.id.one_key_cleaning_center_image, "field 'centerAnimIma'");
    view = finder.findRequiredView(source, R.id.plug_icon_1, "field 'plugIconOne'");
    target.plugIconOne = finder.castView(view, R.id.plug_icon_1, "field 'plugIconOne'");
    view = finder.findRequiredView(source, R.id.plug_icon_2, "field 'plugIconTwo'");
    target.plugIconTwo = finder.castView(view, R.id.plug_icon_2, "field 'plugIconTwo'");
    view = finder.findRequiredView(source, R.id.plug_icon_3, "field 'plugIconThree'");
    target.plugIconThree = finder.castView(view, R.id.plug_icon_3, "field 'plugIconThree'");
    view = finder.findRequiredView(source, R.id.one_key_cleaning_tip_rela, "field 'tipRela'");
    target.tipRela = finder.castView(view, R.id.one_key_cleaning_tip_rela, "field 'tipRela'");
    view = finder.findRequiredView(source, R.id.one_key_cleaning_progress_device, "field 'mProgressDevice'");
    target.mProgressDevice = finder.castView(view, R.id.one_key_cleaning_progress_device, "field 'mProgressDevice'");
    view = finder.findRequiredView(source, R.id.one_key_cleaning_count_down, "field 'mCountDownTime'");
    target.mCountDownTime = finder.castView(view, R.id.one_key_cleaning_count_down, "field 'mCountDownTime'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every bound field keeps the activity from holding views once they are released.
    target.back = null;
    target.startOrStop = null;
    target.centerAnimIma = null;
    target.plugIconOne = null;
    target.plugIconTwo = null;
    target.plugIconThree = null;
    target.tipRela = null;
    target.mProgressDevice = null;
    target.mCountDownTime = null;
  }
}
