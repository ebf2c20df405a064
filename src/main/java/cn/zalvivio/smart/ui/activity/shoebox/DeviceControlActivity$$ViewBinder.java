/*
 * Binds the views of the device control screen's layout to fields of a DeviceControlActivity, or a
 * subclass of it, and sends clicks on three image views to its onClick method. bind finds each
 * view by resource id in source through the ButterKnife Finder, casts it to the field's type and
 * assigns it. unbind sets the same fields back to null, so bind must have run first for the fields
 * to hold views.
 */
package cn.zalvivio.smart.ui.activity.shoebox;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.ui.widget.ArcProgress;
import cn.zalvivio.smart.ui.widget.CustomSeekBar;

import com.zhy.autolayout.AutoRelativeLayout;

public class DeviceControlActivity$$ViewBinder<T extends cn.zalvivio.smart.ui.activity.shoebox.DeviceControlActivity>
  implements ButterKnife.ViewBinder<T>
{
  /**
   * findRequiredView throws instead of returning null when the id is not found in source, and
   * castView throws if the view is not of the field's type; the quoted description is placed in
   * that error message.
   */
  public void bind(ButterKnife.Finder finder, final T target, Object source)
  {
    target.mProgressDevice = ((ArcProgress)finder.castView((View)finder.findRequiredView(source, R.id.progress_device, "field 'mProgressDevice'"), R.id.progress_device, "field 'mProgressDevice'"));
    target.mTvProgressValue = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_progress_value, "field 'mTvProgressValue'"), R.id.tv_progress_value, "field 'mTvProgressValue'"));
    target.mTvPercent = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_percent, "field 'mTvPercent'"), R.id.tv_percent, "field 'mTvPercent'"));
    target.mTvWorkStatus = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_work_status, "field 'mTvWorkStatus'"), R.id.tv_work_status, "field 'mTvWorkStatus'"));
    target.mTvCurTemp = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_cur_temp, "field 'mTvCurTemp'"), R.id.tv_cur_temp, "field 'mTvCurTemp'"));
    target.mTvDeviceLocation = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_device_location, "field 'mTvDeviceLocation'"), R.id.tv_device_location, "field 'mTvDeviceLocation'"));
    target.mSkbWorkMode = ((CustomSeekBar)finder.castView((View)finder.findRequiredView(source, R.id.skb_work_mode, "field 'mSkbWorkMode'"), R.id.skb_work_mode, "field 'mSkbWorkMode'"));
    target.mGvMode = ((GridView)finder.castView((View)finder.findRequiredView(source, R.id.gv_mode, "field 'mGvMode'"), R.id.gv_mode, "field 'mGvMode'"));
    // The view is kept in a local because it is used twice, once for the field and once for the
    // listener, and its description names both so a missing id reports the method as well.
    View startStopView = (View)finder.findRequiredView(source, R.id.iv_start_stop, "field 'mIvStartStop' and method 'onClick'");
    target.mIvStartStop = ((ImageView)finder.castView(startStopView, R.id.iv_start_stop, "field 'mIvStartStop'"));
    // DebouncingOnClickListener ignores a click that comes before the previous one has been
    // handled, using one flag shared by every such listener, so a fast double tap calls doClick
    // once.
    startStopView.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View view)
      {
        // All three listeners call the same onClick, so the view argument is the only thing that
        // tells the start/stop, setting and customize icons apart.
        target.onClick(view);
      }
    });
    View settingView = (View)finder.findRequiredView(source, R.id.iv_setting, "field 'mIvSetting' and method 'onClick'");
    target.mIvSetting = ((ImageView)finder.castView(settingView, R.id.iv_setting, "field 'mIvSetting'"));
    settingView.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View view)
      {
        target.onClick(view);
      }
    });
    View customizeView = (View)finder.findRequiredView(source, R.id.iv_customize, "field 'mIvCustomize' and method 'onClick'");
    target.mIvCustomize = ((ImageView)finder.castView(customizeView, R.id.iv_customize, "field 'mIvCustomize'"));
    customizeView.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View view)
      {
        target.onClick(view);
      }
    });
    // The four title-bar views are bound with no click listener.
    target.tiyleName = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.shoe_title_text, "field 'tiyleName'"), R.id.shoe_title_text, "field 'tiyleName'"));
    target.toMoreRela = ((AutoRelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.shoe_contorl_activity_title_more_rela, "field 'toMoreRela'"), R.id.shoe_contorl_activity_title_more_rela, "field 'toMoreRela'"));
    target.moreIma = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.shoe_contorl_activity_title_more, "field 'moreIma'"), R.id.shoe_contorl_activity_title_more, "field 'moreIma'"));
    target.back = ((AutoRelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.shoe_contorl_activity_back_rela, "field 'back'"), R.id.shoe_contorl_activity_back_rela, "field 'back'"));
  }
  
  /**
   * Only the fields are cleared; the listeners set in bind stay attached to their views.
   */
  public void unbind(T target)
  {
    target.mProgressDevice = null;
    target.mTvProgressValue = null;
    target.mTvPercent = null;
    target.mTvWorkStatus = null;
    target.mTvCurTemp = null;
    target.mTvDeviceLocation = null;
    target.mSkbWorkMode = null;
    target.mGvMode = null;
    target.mIvStartStop = null;
    target.mIvSetting = null;
    target.mIvCustomize = null;
    target.tiyleName = null;
    target.toMoreRela = null;
    target.moreIma = null;
    target.back = null;
  }
}
