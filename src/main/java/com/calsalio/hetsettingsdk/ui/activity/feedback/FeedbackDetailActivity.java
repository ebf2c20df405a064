/*
 * Shows one feedback entry with its reply thread and lets the user post a reply. Loading first
 * fetches the feedback's uploaded pictures, and only then does getFeedbackDetail request up to 10
 * replies. After a refresh, mReplyBeanList holds an entry built from the original feedback (with
 * its pictures) at index 0, followed by the replies, and the whole list goes to the adapter. A
 * pull-to-refresh either reloads page 1 or, when the pager reports more pages, fetches earlier
 * replies anchored on the reply at index 1 and inserts them after the first entry.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.adapter.FeedbackReplyAdapter;
import com.calsalio.hetsettingsdk.api.FeedbackApi;
import com.calsalio.hetsettingsdk.bean.FeedbackBean;
import com.calsalio.hetsettingsdk.bean.FeedbackPicUploadBean;
import com.calsalio.hetsettingsdk.bean.FeedbackPictureBean;
import com.calsalio.hetsettingsdk.bean.FeedbackReplyBean;
import com.calsalio.hetsettingsdk.bean.FeedbackReplyListBean;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingBaseActivity;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.BaseLoadingFooter;
import com.calsalio.recyclerview.BaseRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.manager.RefreshLoadingManager;
import com.calsalio.ui.sdk.CommonToast;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

/**
 * 我的反馈详情页面,可回复
 *
 */
public class FeedbackDetailActivity extends HetSettingBaseActivity {

    private final String TAG = FeedbackDetailActivity.class.getSimpleName();
    /**
     * Last page of replies received; its pager decides what a pull-to-refresh requests, and while
     * it is null a refresh requests nothing.
     */
    FeedbackReplyListBean feedbackReplyListBean;
    XRecyclerView mRecyclerView;
    List<FeedbackReplyBean> mReplyBeanList = new ArrayList<>();
    private LinearLayout ll_top;
    private LinearLayout mLayout;//没有数据显示
    private FeedbackReplyAdapter mAdapter;
    private EditText etContent;
    private FeedbackBean feedbackBean;
    private int feedbackId;
    /**
     * URLs of the feedback's uploaded pictures; stays null when none were returned or the fetch
     * failed, so the first entry then carries no pictures.
     */
    private ArrayList<String> mFeedbackPicUrls;
    private LinearLayout ll_feedback;
    /**
     * Clears the list and rebuilds it from the original feedback plus the page results.
     */
    private final int TYPE_REFRESH =1;//下拉刷新
    /**
     * Inserts the results after index 0, keeping the original feedback first.
     */
    private final int TYPE_LOAD_MORE =2;//加载更多
    /**
     * True while a reply request is in flight; it blocks further sends until either callback
     * resets it.
     */
    private boolean isSubmit = false;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_detail;
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getString(R.string.common_setting_feedback_detail));
        setUpNavigateMode();
        HetUserInfoBean userModel = HetUserManager.getInstance().getUserModel();
        // The launching Intent must carry a FeedbackBean under "feedbackBean"; its id keys every
        // request below.
        feedbackBean = (FeedbackBean)getIntent().getSerializableExtra("feedbackBean");
        feedbackId = feedbackBean.getFeedbackId();
        // Five labels passed to the adapter; the last one is prefixed with five spaces.
        String[] questionTypes =new String[]{getString(R.string.common_setting_suggestion_desc),getString(R.string.common_setting_hardware_device),getString(R.string.common_setting_network_rel),getString(R.string.common_setting_suggestion_),"     "+getString(R.string.common_setting_others)
        };

        etContent = (EditText)findViewById(R.id.et_content);
        TextView tv_send = (TextView)findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);
        ll_top = (LinearLayout)findViewById(R.id.ll_top);
        mLayout = (LinearLayout) findViewById(R.id.ll_no_record);
        ll_feedback = (LinearLayout)findViewById(R.id.ll_feedback);
        ll_top.setOnClickListener(v -> hideInput());

        mRecyclerView = (XRecyclerView) findViewById(R.id.feedback_detail_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Bottom load-more is off; older replies are fetched through pull-to-refresh instead.
        mRecyclerView.setLoadingMoreEnabled(false);


        // A custom refresh header and load-more footer are applied only when RefreshLoadingManager
        // supplies one for this activity.
        if (RefreshLoadingManager.getManager().getCusRefreshHeader(FeedbackDetailActivity.this) != null) {
            mRecyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getManager().getCusRefreshHeader
                    (FeedbackDetailActivity.this));
        }
        if (RefreshLoadingManager.getManager().getCusLoadingFooter(FeedbackDetailActivity.this) != null) {
            mRecyclerView.setLoadingMoreFooter((BaseLoadingFooter) RefreshLoadingManager.getManager()
                    .getCusLoadingFooter(FeedbackDetailActivity.this));

        }

        mAdapter = new FeedbackReplyAdapter(mContext, userModel, questionTypes,feedbackBean);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The request starts 1.5 s after the pull; if no page has loaded yet, or it had no
                // pager, nothing is requested.
                new Handler().postDelayed(() -> {
                    if(feedbackReplyListBean!=null && feedbackReplyListBean.getPager()!=null){
                        if (!feedbackReplyListBean.getPager().isHasNextPage()) {//第一页，加载最新回复的10条
                            getFeedbackDetail(TYPE_REFRESH, "1", "", "");
                        }else{//多于10条时，先取第一条回复的replyId,再根据replyId加载之前的数据
                            // Index 1 is the topmost reply, just below the original feedback; its
                            // id anchors the request, sent with reply type "0" and no page number.
                            String replyId = String.valueOf(mReplyBeanList.get(1).getReplyId());
                            getFeedbackDetail(TYPE_LOAD_MORE,null,replyId,"0");
                        }
                    }

                }, 1500);
            }

            @Override
            public void onLoadMore() {
                // Load-more is disabled above, so this only resets the footer state.
                mRecyclerView.loadMoreComplete();
            }
        });


        View headerView = View.inflate(this, com.calsalio.hetsettingsdk.R.layout.item_divider, null);
        mRecyclerView.addHeaderView(headerView);

        //先请求已上传图片，再加载回复
        getUploadPictures();
        // Only warns; the picture request above has already been issued regardless.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            CommonToast.showShortToast(this, getString(R.string.cb_no_network));
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The trimmed text is what gets sent, so whitespace-only input counts as empty.
        String content =  etContent.getText().toString().trim();
        if(TextUtils.isEmpty(content)){
            CommonToast.showToast(this,getString(com.calsalio.hetsettingsdk.R.string.common_setting_content_empty));
            return;
        }

        if(!NetworkUtil.isNetworkAvailable(this)){
            CommonToast.showShortToast(this, getString(R.string.cb_no_network));
            return;

        }

        // A second tap while a reply is pending is rejected with a toast instead of sending a
        // duplicate.
        if(isSubmit){
            CommonToast.showToast(this,getString(com.calsalio.hetsettingsdk.R.string.submitting));
            return;
        }
        isSubmit = true;
        hideInput();

        FeedbackApi.getInstance().reply(feedbackId,content)
                .subscribe(apiResult -> {
                    isSubmit = false;
                    etContent.setText("");
                    // Reloads page 1 so the new reply is included, then posts the result on the
                    // "FEEDBACK_UPDATE" channel of RxManage for other subscribers.
                    getFeedbackDetail(TYPE_REFRESH,"1","","");
                    RxManage.getInstance().post("FEEDBACK_UPDATE", apiResult);
                },throwable -> {
                    // Failures reset the flag so the user can resend; only ApiException messages
                    // are logged, and no toast is shown.
                    isSubmit = false;
                    if(throwable instanceof ApiException){
                        Logc.e(TAG,throwable.getMessage());
                    }
                });



    }

    /**
     * Closes the soft keyboard using the reply field's window token; called before sending and
     * when the top area is tapped.
     */
    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
        }
    }

    /**
     * Fetches the pictures first so the rebuilt first entry can include them; both success and
     * failure go on to load page 1 of replies, and failure also shows a toast.
     */
    private void getUploadPictures() {
        FeedbackApi.getInstance().getUploads(feedbackId + "").subscribe(new Action1<ApiResult<FeedbackPicUploadBean>>() {
            @Override
            public void call(ApiResult<FeedbackPicUploadBean> apiResult) {
                FeedbackPicUploadBean picUploadBean = apiResult.getData();
                List<FeedbackPictureBean> feedbackPictureBeans =  picUploadBean.getPictureUrl();
                if(feedbackPictureBeans!=null && feedbackPictureBeans.size()>0){
                    Log.d("ddddddddd","feedbackPictureBeans.size()=="+feedbackPictureBeans.size());
                    // A new list replaces any earlier one, so repeated fetches do not accumulate
                    // URLs.
                    mFeedbackPicUrls = new ArrayList<String>();
                    for(FeedbackPictureBean bean:feedbackPictureBeans){
                        mFeedbackPicUrls.add(bean.getFeedbackPicUrl());
                     }
                }
                getFeedbackDetail(TYPE_REFRESH,"1","","");//有图片时，先添加图片
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                getFeedbackDetail(TYPE_REFRESH,"1","","");//出错时，没有图片
                CommonToast.showToast(mContext,getString(com.calsalio.hetsettingsdk.R.string.common_get_uploaded_picture_failure));

            }
        });
    }
    /**
     *  通过反馈详情id获取反馈详情回复内容
     */
    final void getFeedbackDetail(int type, String pageNo, String replyId, String replyType) {
        // Requests up to 10 replies; pageNo is "1" for a refresh, or null together with replyId
        // and replyType when fetching older replies.
        FeedbackApi.getInstance().replylist(feedbackId,pageNo,"10",replyId,replyType).subscribe(apiResult -> {
            // Any response hides the no-record layout and stops the refresh indicator before the
            // data is checked, so null data or a null list leaves the current items unchanged.
            hideLoadingDialog();
            mLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.refreshComplete();
            // Stored before the null checks, so onRefresh reads this page's pager on the next
            // pull.
            feedbackReplyListBean = apiResult.getData();
            if (feedbackReplyListBean==null){
                return;
            }
            List<FeedbackReplyBean> list = feedbackReplyListBean.getList();
            if (list == null) return;

            // Example: a page returned as [A, B, C] is reversed and placed after the feedback
            // entry, giving [feedback, C, B, A], four items.
            if(type == TYPE_REFRESH){//下拉刷新
                mReplyBeanList.clear();
                FeedbackReplyBean feedbackReplyBean = new FeedbackReplyBean();
                feedbackReplyBean.setReplyContent(feedbackBean.getContent());
                feedbackReplyBean.setReplyUser(feedbackBean.getUser());
                feedbackReplyBean.setReplyTime(feedbackBean.getFeedbackTime());
                if(mFeedbackPicUrls!=null){//有图片时加载图片。
                    feedbackReplyBean.setFeedbackPicUrls(mFeedbackPicUrls);
                }
                mReplyBeanList.add(feedbackReplyBean);
                Collections.reverse(list);
                mReplyBeanList.addAll(list);
                mAdapter.setListData(mReplyBeanList);
                // Scrolls past the last item so the end of the thread is visible.
                mRecyclerView.scrollToPosition(mAdapter.getItemCount()+1);
            }else if(type ==TYPE_LOAD_MORE){//加载更多
                Collections.reverse(list);
                // Example: with [feedback, C, B, A] shown and an older page returned as [E, D],
                // reversal gives [D, E] and the list becomes [feedback, D, E, C, B, A].
                mReplyBeanList.addAll(1,list);
                mAdapter.setListData(mReplyBeanList);


            }
            // More than one item means at least one reply exists, so ll_feedback is hidden; with
            // only the original feedback it is shown.
            if(mReplyBeanList.size()>1){
                ll_feedback.setVisibility(View.GONE);
            }else{
                ll_feedback.setVisibility(View.VISIBLE);
            }


        }, throwable -> {
            // A failed request swaps the list for the no-record layout; a SocketTimeoutException
            // also calls timeOutFinish.
            hideLoadingDialog();
            mLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mRecyclerView.refreshComplete();
            if(throwable instanceof SocketTimeoutException){
                timeOutFinish();
            }
        });

    }

}
