/*
 * Covers the help-and-feedback flow: listing feedback, submitting new feedback, listing and
 * posting replies to one item, and deleting it. Each method adds the fixed appId and fills
 * HetParamsMerge with the same path string it passes to the FeedbackService proxy. It returns that
 * Observable composed with RxSchedulers.io_main(). The service is created once, in the private
 * constructor of the lazily built singleton.
 */
package cn.zalvivio.smart.api;

import cn.zalvivio.smart.model.FeedbackListBean;
import cn.zalvivio.smart.model.FeedbackReplyListBean;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;

import rx.Observable;

/**
 * 帮助反馈
 */
public class FeedbackApi {
    /**
     * Double-checked locking in getInstance relies on this field being volatile, so a second
     * thread never sees a half-built instance.
     */
    private static volatile FeedbackApi instance;
    private FeedbackService apiService;

    private FeedbackApi() {
        apiService = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(FeedbackService.class);
    }

    public static FeedbackApi getInstance() {
        if (instance == null) {
            synchronized (FeedbackApi.class) {
                if (instance == null) {
                    instance = new FeedbackApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取反馈列表
     * @param pageIndex
     * @param pageRows
     * @return
     */
    public Observable<ApiResult<FeedbackListBean>> getFeedbackList(int pageIndex, int pageRows) {
        // Page values are sent as decimal strings with no range check, so pageIndex 1 and pageRows
        // 20 become "1" and "20".
        return apiService.getFeedbackList("/v1/app/cms/feedback/getList", new HetParamsMerge()
                .add("appId", "30689")
                .add("pageIndex", String.valueOf(pageIndex))
                .add("pageRows", String.valueOf(pageRows))
                .setPath("/v1/app/cms/feedback/getList")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<FeedbackListBean>>io_main());
    }

    /**
     * 提交反馈
     * @param contact
     * @param content
     * @param productId
     * @param feedbackType
     * @return
     */
    public Observable<ApiResult<String>> addFeedback(String contact, String content, Integer productId, int feedbackType){

        // The ternary mixes String and Integer, so String.valueOf(Object) receives "" when
        // productId is -1 and the Integer otherwise; 12 gives "12". A null productId throws
        // NullPointerException when it is unboxed for the comparison. source is always "2", and
        // all fields travel through the GET declared for addFeedback.
        return apiService.addFeedback("/v1/app/cms/feedback/addFeedback", new HetParamsMerge()
                .add("appId", "30689")
                .add("contact", contact)
                .add("content", content)
                .add("productId", String.valueOf(productId == -1 ? "" : productId))
                .add("feedbackType",String.valueOf(feedbackType))
                .add("source",String.valueOf(2))
                .setPath("/v1/app/cms/feedback/addFeedback")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * 获取回复列表
     * @param feedbackId
     * @param pageIndex
     * @param pageRows
     * @return
     */
    public Observable<ApiResult<FeedbackReplyListBean>> replylist(int feedbackId, int pageIndex, int pageRows){
        // feedbackId selects which feedback item's replies are paged; pageIndex and pageRows get
        // the same string conversion as in getFeedbackList.
        return apiService.replylist("/v1/app/cms/feedback/replylist", new HetParamsMerge()
                .add("appId", "30689")
                .add("feedbackId", String.valueOf(feedbackId))
                .add("pageIndex", String.valueOf(pageIndex))
                .add("pageRows", String.valueOf(pageRows))
                .setPath("/v1/app/cms/feedback/replylist")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<FeedbackReplyListBean>>io_main());
    }

    /**
     * 回复
     * @param feedbackId
     * @param replyContent
     * @return
     */
    public Observable<ApiResult<String>> reply(int feedbackId, String replyContent){
        // replyContent is sent as passed; no empty or length check is made here.
        return apiService.reply("/v1/app/cms/feedback/reply", new HetParamsMerge()
                .add("appId", "30689")
                .add("feedbackId", String.valueOf(feedbackId))
                .add("replyContent",replyContent)
                .setPath("/v1/app/cms/feedback/reply")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * 删除
     * @param feedbackId
     * @return
     */
    public Observable<ApiResult<String>> delete(int feedbackId){
        // Goes through the service's reply method with the deletion path. Both methods map a GET
        // whose URL is the path argument, so the path string alone decides which endpoint is hit.
        return apiService.reply("/v1/app/cms/feedback/del", new HetParamsMerge()
                .add("appId", "30689")
                .add("feedbackId", String.valueOf(feedbackId))
                .setPath("/v1/app/cms/feedback/del")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }
}
