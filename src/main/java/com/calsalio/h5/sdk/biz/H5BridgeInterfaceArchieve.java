/*
 * Implements the H5 bridge for an activity. Data and lifecycle calls (send, onWebViewCreate,
 * onWebViewShow) go to an IH5ArchieveInterface when one is set. UI requests from the page drive
 * toasts, a confirm dialog and the custom title bar. setContent must supply the activity and title
 * before UI methods run: toasts and dialogs use the activity without a null check, and title
 * changes are skipped when the title is null.
 */
package com.calsalio.h5.sdk.biz;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.callback.IH5ArchieveInterface;
import com.calsalio.h5.sdk.callback.IH5BridgeInterface;
import com.calsalio.h5.sdk.callback.IH5CallBack;
import com.calsalio.h5.sdk.callback.IH5UiCallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.utils.H5Util;
import com.calsalio.h5.sdk.widget.HetH5CommonDialog;
import com.calsalio.h5.sdk.widget.HetH5CustomTitle;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonToast;

public class H5BridgeInterfaceArchieve implements IH5BridgeInterface {

	private H5CommonBaseControlActivity	activity;
	private HetH5CustomTitle mCustomTitle;
	/**
	 * Optional receiver of data and lifecycle calls; while it is null, those calls are ignored.
	 */
	private IH5ArchieveInterface ih5ArchieveInterface;
	
	public void setContent(H5CommonBaseControlActivity activity, HetH5CustomTitle mCustomTitle){
		this.activity = activity;
		this.mCustomTitle = mCustomTitle;
	}
	
	public void setIH5ArchieveInterface(IH5ArchieveInterface ih5ArchieveInterface){
		this.ih5ArchieveInterface = ih5ArchieveInterface;
	}

	@Override
	public void send(String cmd, IMethodCallBack callback) {
		if(ih5ArchieveInterface != null){
			ih5ArchieveInterface.sendData(cmd, callback);
		}
	}
	
	@Override
	public void onWebViewCreate() {
		if(ih5ArchieveInterface != null){
			ih5ArchieveInterface.onWebViewCreate();
		}
	}

	@Override
	public void tips(String tips) {
		// Uses the activity from setContent; tips and showToast share this same toast helper.
		CommonToast.showToast(activity, tips);
	}

	@Override
	public void setTitle(String name) {
		if(mCustomTitle != null){
			mCustomTitle.setTitle(name);
		}
	}

	/**
	 * Only the title text is shown; the other arguments and callBack are ignored.
	 */
	@Override
	public void showToast(String title, String icon, String duration,
			String mask, String image, IH5UiCallBack callBack) {
		CommonToast.showToast(activity, title);
	}
	
	@Override
	public void hideToast() {
		
	}

	/**
	 * Empty arguments leave the dialog's defaults in place. The page learns the user's choice
	 * through callBack, which must not be null.
	 */
	@Override
	public void showAlertView(String title, String content,
			String cancelable, String cancelText, String cancelTextColor,
			String confirmText, String confirmTextColor, final IH5UiCallBack callBack) {
		HetH5CommonDialog dialog = new HetH5CommonDialog(activity);
		// A non-empty title picks the dialog layout with a title; otherwise the message-only
		// layout is used.
		if (!TextUtils.isEmpty(title)) {
			dialog.setDialogType(HetH5CommonDialog.DialogType.TitleWithMes);
			dialog.setTitle(title);
		} else {
			dialog.setDialogType(HetH5CommonDialog.DialogType.OnlyMes);
		}
		if (!TextUtils.isEmpty(content)) {
			dialog.setMessage(content);
		}
		// Only the exact string false hides the cancel button; any other value, null included,
		// keeps it.
		if ("false".equals(cancelable)) {
			dialog.setCancleVisiable(View.GONE);
		}
		if (!TextUtils.isEmpty(cancelText)) {
			dialog.setCancleText(cancelText);
		}
		if (!TextUtils.isEmpty(cancelTextColor)) {
			dialog.setCancleTextColor(cancelTextColor);
		}
		if (!TextUtils.isEmpty(confirmText)) {
			dialog.setConfirmText(confirmText);
		}
		if (!TextUtils.isEmpty(confirmTextColor)) {
			dialog.setConfirmTextColor(confirmTextColor);
		}
		
		dialog.setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
			
			@Override
			public void onConfirmClick(String... args) {
				// The confirm and cancel answers are fixed JSON strings, and both are delivered
				// through onSucess.
				callBack.onSucess("{\"data\" : {\"confirm\" : \"1\"}}");
			}
			
			@Override
			public void onCancelClick() {
				callBack.onSucess("{\"data\" : {\"cancel\" : \"1\"}}");
			}
		});

		dialog.show();
	}

	/**
	 * A null title hides the bar; an empty one shows the bar but keeps the current text. Colors
	 * given as 0 use the color6 resource.
	 */
	@Override
	public void setNavigationBarTitle(String title, String titleColor,
			String backgroundColor, String borderColor, IH5UiCallBack callBack) {
		if(mCustomTitle != null){
			if(title == null){
				mCustomTitle.setVisibility(View.GONE);
			}else{
				mCustomTitle.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(title))
					mCustomTitle.setTitle(title);
				if(!TextUtils.isEmpty(titleColor)){
					// The title color is checked with isColor on the string as given, before the
					// 9-character reorder.
					if(H5Util.isColor(titleColor)){
						int color;
						if(titleColor.equals("0")){
							color = activity.getResources().getColor(R.color.color6);
						}else{
							if(titleColor.length() == 9){
								// For example, #11223344 gives start 7, so the last two digits 44
								// move to the front: #44112233.
								int start = titleColor.length() - 2;
								int end = titleColor.length();
								// #RRGGBBAA -> #AARRGGBB
								titleColor = "#" + titleColor.substring(start, end) + titleColor.substring(1, start);
							}
							color = Color.parseColor(titleColor);
						}
						try{
							mCustomTitle.setTitleColor(color);
						}catch(Exception e){
							Logc.e("H5BridgeInterfaceArchieve", e.toString());
						}
					}
				}
				if(!TextUtils.isEmpty(backgroundColor)){
					int color = 0;
					if(backgroundColor.equals("0")){
						color = activity.getResources().getColor(R.color.color6);
					}else{
						// The background color is reordered first and only then checked. A value
						// that fails isColor leaves color at 0, which is still applied.
						if(backgroundColor.length() == 9){
							int start = backgroundColor.length() - 2;
							int end = backgroundColor.length();
							backgroundColor = "#" + backgroundColor.substring(start, end) + backgroundColor.substring(1, start);
						}
						if(H5Util.isColor(backgroundColor)){
							color = Color.parseColor(backgroundColor);
						}
					}
					try{
						mCustomTitle.setBackgroundContentColor(color);
					}catch(Exception e){
						Logc.e("H5BridgeInterfaceArchieve", e.toString());
					}
				}
			}
		}
	}

	@Override
	public void setNavigationBarLeftBarButtonItems(String title,
			IH5UiCallBack callBack) {
		if(TextUtils.isEmpty(title)){
			
		}else{
			
		}
	}

	@Override
	public void setNavigationBarRightBarButtonItems(String title,
			IH5UiCallBack callBack) {
		
	}

	@Override
	public void setNavigationBarMenuItem(String backgroundColor, String borderColor,
			IH5UiCallBack callBack) {
		
	}

	@Override
	public void setNavigationBarButton(String backButtonStatus, String homeButtonStatus, IH5UiCallBack callBack) {
		if(mCustomTitle != null){
			// Status 1 selects the black back and more icons; any other value selects the default
			// icons. Both status arguments must be non-null.
			if(backButtonStatus.equals("1")){//黑色icon
				mCustomTitle.setBarImageButtonColor(R.drawable.common_icon_arrow_back_black, R.drawable.iv_more_black);
			}else{
				mCustomTitle.setBarImageButtonColor(R.drawable.common_icon_arrow_back, R.drawable.iv_more);
			}
			
			if(homeButtonStatus.equals("1")){
				mCustomTitle.setHideRight(1);
			}else{
				mCustomTitle.setHideRight(0);
			}
		}
	}

	@Override
	public void showActionSheet(String title, String content, String itemList,
			IH5UiCallBack callBack) {
		
	}

	@Override
	public void showShareActionSheet(String title, String content,boolean  cancelable,
			String image, IH5UiCallBack callBack) {

	}

	@Override
	public void onWebViewShow() {
		if(ih5ArchieveInterface != null){
			ih5ArchieveInterface.onWebViewShow();
		}
	}

	@Override
	public String getModeJson() {
		return null;
	}

	@Override
	public void h5GetDataFromNative(int controlType, String url,
			IH5CallBack ih5CallBack) {

	}

	@Override
	public void h5SendDataToNative(int controlType, String method, String params,
			IH5CallBack ih5CallBack) {

	}

	@Override
	public void onLoadH5Failed(int code, String message) {

	}

}
