/*
 * Shows one feedback thread, with the original question as the first row and the replies below it
 * fetched ten per page, and lets the user post a new reply. initData reads the FeedbackBean from
 * the intent, sets up the views and the list, then loads page 1. Each pull-down asks for the next
 * page and inserts it just after the question row. curPage, mDataList and feedbackReplyListBean
 * are shared by the pull listener, getFeedbackDetail and the send handler. Sending a reply resets
 * curPage to 1, reloads the thread and posts "FEEDBACK_UPDATE" through RxManage.
 */
package cn.zalvivio.smart.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.api.FeedbackApi;
import cn.zalvivio.smart.manager.RecyclerViewManager;
import cn.zalvivio.smart.model.FeedbackBean;
import cn.zalvivio.smart.model.FeedbackReplyBean;
import cn.zalvivio.smart.model.FeedbackReplyListBean;
import cn.zalvivio.smart.ui.widget.refreshview.MyRefreshHeader;
import cn.zalvivio.smart.utils.DateUtil;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.ui.sdk.CommonToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 意见反馈详情
 */

public class FeedbackDetailActivity extends BaseActivity {

    /**
     * ll_feedback is visible only while the list holds the question row and no replies.
     */
    private LinearLayout ll_feedback, ll_top;
    private EditText etContent;
    private MyAdapter mAdapter;
    private List<FeedbackReplyBean> mDataList = new ArrayList<>();
    XRecyclerView mRecyclerView;
    private FeedbackBean feedbackBean;
    /**
     * Taken from the intent's bean and used by both replylist and reply.
     */
    private int feedbackId;
    /**
     * 1-based index into questionType, except that type 2 makes the adapter show the product name
     * instead.
     */
    int feedbackType;
    String[] questionType;
    private HetUserInfoBean userInfoBean;
    FeedbackReplyListBean feedbackReplyListBean;
    /**
     * Page to request. A refresh sets it to 1, each pull adds 1, and a failed load-more subtracts
     * 1 again.
     */
    int curPage = 1;
    private final int TYPE_REFRESH = 1;
    private final int TYPE_LOAD_MORE = 2;
    /**
     * Built from the original feedback and always placed at index 0 on a refresh.
     */
    private FeedbackReplyBean bean;

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(this, R.layout.activity_feedback_detail, null);
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setTitleText(getString(R.string.feedback_detail));

        userInfoBean = HetUserManager.getInstance().getUserModel();

        // The next line dereferences this, so the activity needs the "feedbackBean" extra to
        // start.
        feedbackBean = (FeedbackBean) getIntent().getSerializableExtra("feedbackBean");
        feedbackId = feedbackBean.getFeedbackId();

        // Indexed by feedbackType - 1. For example, feedbackType 3 reads index 2, network_rel.
        // Type 2 never reads its slot here.
        String[] str = {getString(R.string.suggestion_desc), getString(R.string.hardware_device),
                getString(R.string.network_rel), getString(R.string.suggestion_), "     " + getString(R.string.others)};
        feedbackType = feedbackBean.getFeedbackType();
        questionType = str;

        etContent = (EditText) findViewById(R.id.et_content);
        TextView tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
        ll_top.setOnClickListener(v -> {
            hideInput();
        });

        mRecyclerView = (XRecyclerView) findViewById(R.id.feedback_detail_list);
        // getXLinearInstance returns the configured view, so the field is reassigned to it.
        mRecyclerView = new RecyclerViewManager().getXLinearInstance(this, mRecyclerView, true, false);
        mAdapter = new MyAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListAll(mDataList);

        mRecyclerView.setRefreshHeader(new MyRefreshHeader(this));

        // The pull-down gesture fetches further pages instead of reloading. The bottom load-more
        // only stops its spinner.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

                // After 1.5 s there are three cases. If the last response reported no next page,
                // the spinner just stops. If the list is empty, page 1 is reloaded. Otherwise, for
                // example after page 1 reported more pages, curPage becomes 2 and that page is
                // fetched as a load-more.
                new Handler().postDelayed(() -> {
                    if (feedbackReplyListBean != null && feedbackReplyListBean.getPager() != null && !feedbackReplyListBean.getPager().isHasNextPage()) {
                        mRecyclerView.refreshComplete();
                        return;
                    }
                    if (mDataList.isEmpty()) {
                        curPage = 1;
                        getFeedbackDetail(TYPE_REFRESH);
                        return;
                    }
                    curPage++;
                    getFeedbackDetail(TYPE_LOAD_MORE);
                }, 1500L);

            }

            @Override
            public void onLoadMore() {
                mRecyclerView.loadMoreComplete();
            }
        });

        mAdapter.setOnItemClickListener((v, o, pos) -> hideInput());

        // The divider view is added as a list header, so it sits above the question row.
        View view = View.inflate(this, R.layout.item_divider, null);
        mRecyclerView.addHeaderView(view);

        // The first load uses curPage's initial value of 1.
        getFeedbackDetail(TYPE_REFRESH);
    }

    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
    }

    /**
     * 获取意见反馈详情
     */
    final void getFeedbackDetail(int refreshType) {
        // Requests page curPage with a page size of 10.
        FeedbackApi.getInstance().replylist(feedbackId, curPage, 10)
                .subscribe(
                        (Object o) -> {
                            ApiResult result = (ApiResult) o;
                            hideDialog();
                            // Stops the pull spinner before any early return below.
                            mRecyclerView.refreshComplete();

                            feedbackReplyListBean = (FeedbackReplyListBean) result.getData();
                            // A null payload or list leaves the rows and ll_feedback unchanged. On
                            // a load-more, curPage stays advanced in that case.
                            if (feedbackReplyListBean == null)
                                return;

                            List<FeedbackReplyBean> dataList = feedbackReplyListBean.getList();
                            if (dataList == null)
                                return;
                            // A refresh rebuilds the list from scratch: the question row is built
                            // from the feedback's content, user and time.
                            if (refreshType == TYPE_REFRESH) {
                                mDataList.clear();

                                bean = new FeedbackReplyBean();
                                bean.setReplyContent(feedbackBean.getContent());
                                bean.setReplyUser(feedbackBean.getUser());
                                bean.setReplyTime(feedbackBean.getFeedbackTime());
                                mDataList.add(bean);
                            }

                            if (refreshType == TYPE_REFRESH) {
                                // Each page is reversed. On a refresh it is appended after the
                                // question; on a load-more it is inserted at index 1, above the
                                // replies already shown. For example, page 1 [a,b] gives [Q,b,a],
                                // and then page 2 [c,d] gives [Q,d,c,b,a].
                                Collections.reverse(dataList);
                                mDataList.addAll(dataList);
                                mAdapter.setListAll(mDataList);
                            } else if (refreshType == TYPE_LOAD_MORE) {
                                Collections.reverse(dataList);
                                mDataList.addAll(1, dataList);
                                mAdapter.setListAll(mDataList);
                            }

                            if (mAdapter.getList().size() > 1) { //第一条是初次问题，不算在回复里面
                                ll_feedback.setVisibility(View.GONE);
                            } else {
                                ll_feedback.setVisibility(View.VISIBLE);
                            }

                            // Scrolls to the end, since the item count also includes the header
                            // view.
                            mRecyclerView.scrollToPosition(mAdapter.getItemCount());
                        },
                        (Throwable t) -> {
                            hideDialog();
                            // A failed older page rolls the page counter back so a later pull asks
                            // for the same page again.
                            if (refreshType == TYPE_LOAD_MORE) {
                                curPage--;
                            }
                            mRecyclerView.refreshComplete();
                        }
                );
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Trimmed first, so input made only of whitespace counts as empty and shows the toast.
        String content = etContent.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            CommonToast.showToast(this, getString(R.string.content_empty));
            return;
        }

        hideInput();

        FeedbackApi.getInstance().reply(feedbackId, content)
                .subscribe(
                        (Object o) -> {
                            ApiResult result = (ApiResult) o;

                            etContent.setText("");
                            // Going back to page 1 rebuilds the whole thread, so the reply just
                            // sent shows up.
                            curPage = 1;
                            getFeedbackDetail(TYPE_REFRESH);
                            // Passes the reply result on to any other RxManage subscribers of this
                            // key.
                            RxManage.getInstance().post("FEEDBACK_UPDATE", result);
                        },
                        (Throwable t) -> {
                            // Falls back to toString when the error has no message.
                            CommonToast.showToast(this, t.getMessage() != null ? t.getMessage() : t.toString());
                        }
                );
    }


    /**
     * Binds each row: the question, the user's own replies, and replies from others.
     */
    class MyAdapter extends HelperRecyclerViewAdapter<FeedbackReplyBean> {

        public MyAdapter(Context context) {
            super(context, R.layout.item_feedback_detail);
        }

        @Override
        protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, FeedbackReplyBean item) {
            List<FeedbackReplyBean> dataList = getList();
            if (dataList == null || dataList.size() == 0)
                return;

            // getReplyUser() must be non-null here, including on the question row built from
            // feedbackBean.getUser().
            String replyUserId = item.getReplyUser().getUserId();
            // Replies without a sender id are not bound; the recycled row is cleared.
            if (replyUserId == null) {
                viewHolder.setText(R.id.name, "").setText(R.id.desc, "").setText(R.id.time, "").setImageUrl(R.id.icon, null);
                return;
            }

            // Rows sent by the logged-in user are labelled with the question category, or with the
            // product name for type 2, and use the user's avatar. Other senders show their own
            // name and a fixed icon.
            if (replyUserId.equals(userInfoBean.getUserId())) {
                viewHolder
                        .setText(R.id.name, feedbackType != 2 ? questionType[feedbackType - 1] : feedbackBean.getProduct() != null ? feedbackBean.getProduct().getProductName() : "")
                        .setText(R.id.desc, item.getReplyContent())
                        .setImageUrl(R.id.icon, userInfoBean.getAvatar());
            } else {
                viewHolder
                        .setText(R.id.name, item.getReplyUser().getUserName())
                        .setText(R.id.desc, item.getReplyContent())
                        .setImageResource(R.id.icon, R.mipmap.xiaoc);
            }

            // replyTime is read as epoch milliseconds. It is formatted to the minute, parsed back,
            // passed through DateUtil.getLocalDate and formatted again, so seconds are dropped
            // before the conversion.
            viewHolder.setText(R.id.time, DateUtil.format(DateUtil.getLocalDate(DateUtil.parse(DateUtil.format(new Date(item.getReplyTime()), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")), "yyyy-MM-dd HH:mm"));
        }
    }

}
