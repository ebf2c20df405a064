/*
 * Shows the home device screen: an advert banner loaded once with a cache fallback, and a
 * pull-to-refresh list of the user's bound devices that is fetched again on every resume. initData
 * wires the title tap to the scan-and-bind flow, requests the banner, then builds the recycler
 * view, whose header holds the banner. getDeviceList keeps the raw server list in a static field
 * and wraps each entry in a MyDeviceBean. For each online device it fires a separate run-state
 * request that later fills the wrapper's state index and redraws the adapter. Tapping a device
 * picks a control screen by product id and, for two product ids, by that state index.
 */
package cn.zalvivio.smart.ui.fragment;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.adapter.DeviceAdapter;
import cn.zalvivio.smart.api.AdvApi;
import cn.zalvivio.smart.app.SmartApplication;
import cn.zalvivio.smart.manager.BuildManager;
import cn.zalvivio.smart.manager.RecyclerViewManager;
import cn.zalvivio.smart.model.AdvContentBean;
import cn.zalvivio.smart.model.AdvListBean;
import cn.zalvivio.smart.model.MyDeviceBean;
import cn.zalvivio.smart.model.humi.DeviceHumiRunBean;
import cn.zalvivio.smart.model.shoebox.DeviceRunBean;
import cn.zalvivio.smart.ui.activity.NetworkImageHolderView;
import cn.zalvivio.smart.ui.activity.NewsDetailActivity;
import cn.zalvivio.smart.ui.activity.humidifier.HumiControlActivity;
import cn.zalvivio.smart.ui.activity.mini.MiniDeviceCtrlActivity;
import cn.zalvivio.smart.ui.activity.shoebox.DeviceControlActivity;
import cn.zalvivio.smart.ui.activity.shoebox.HotDryActivity;
import cn.zalvivio.smart.ui.activity.shoebox.OneKeyCleaningActivity;
import cn.zalvivio.smart.ui.activity.shoebox.OneKeyHotDryActivity;
import cn.zalvivio.smart.ui.activity.shoebox.ShoeKeepWarmActivity;
import cn.zalvivio.smart.ui.widget.convenientbanner.ConvenientBanner;
import cn.zalvivio.smart.ui.widget.convenientbanner.holder.CBViewHolderCreator;
import cn.zalvivio.smart.ui.widget.refreshview.MyRefreshFooter;
import cn.zalvivio.smart.ui.widget.refreshview.MyRefreshHeader;
import cn.zalvivio.smart.utils.ShoeClassifyTask;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.language.HeTBindLanguageSDK;
import com.calsalio.device.logic.control.DeviceApi;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.ui.sdk.CommonToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFragment extends BaseFragment implements XRecyclerView.LoadingListener {
    private static final String TAG = DeviceFragment.class.getSimpleName();

    private XRecyclerView mLvDevice;
    private ShoeClassifyTask mTask;

    /**
     * 真实设备列表
     */
    private static List<DeviceBean> mRealDeviceList;


    /**
     * Returns the raw list stored by the last successful getDeviceList mapping step; it is null
     * until then and, being static, is shared by every instance of this fragment.
     */
    public static List<DeviceBean> getRealDeviceList() {
        return mRealDeviceList;
    }


    public static DeviceFragment newInstance() {
        DeviceFragment deviceFragment = new DeviceFragment();
        return deviceFragment;
    }


    @Override
    protected View initView(LayoutInflater inflater) {
        // Inflated with a null parent because the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_device, null);
        BuildManager.setStatusTrans(getActivity(), 2, (View) view.findViewById(R.id.device_title), view);
        return view;
    }

    private DeviceAdapter mDeviceAdapter;
    private ConvenientBanner mDeviceBanner;
    private List<AdvContentBean> mAdvContentBeanList;

    @Override
    protected void initData() {
        super.initData();
        mView.findViewById(R.id.device_title).setOnClickListener(v -> {
            toAddDevice();
        });

        // The banner request starts before the list is built; its result goes through success,
        // which draws into mDeviceBanner, and that field is assigned by initHeaderView, called
        // from initRecyclerView.
        getBannerList();

        initRecyclerView();
    }

    /**
     * Set in toAddDevice each time and read by the name-translation lambda whenever the bind SDK
     * asks for a display name.
     */
    private String locale;

    /**
     * 扫码绑定
     */
    private void toAddDevice() {

        // Binding needs a logged-in user, so a logged-out user sees a toast, is sent to the login
        // screen, and the bind flow is not started.
        if (!TokenManager.getInstance().isLogin()) {
            CommonToast.showShortToast(mActivity, mActivity.getString(R.string.not_login_msg));
            HetLoginActivity.startHetLoginActy(mActivity, null, null, 0);
            return;
        }

        try {
            // Locale.toString gives strings such as "zh_CN", "ko_KR" or "en_US"; the translator
            // below compares against this form.
            locale = Locale.getDefault().toString();

            // The translator returns the name unchanged for a zh_CN locale, maps a fixed set of
            // Chinese names for ko_KR, and maps to English for any other locale; names it does not
            // know fall through unchanged. The ko_KR branch needs an exact match, but the English
            // branch uses contains for the two shoe-cabinet names: under "en_US" a name such as
            // "智能鞋柜护理机A" becomes "Smart shoe Cabinet", while under "ko_KR" it is returned as is.
            HeTBindLanguageSDK.getInstance().setTransDevName((String deviceName) -> {
                        // contains rather than equals, so a script-tagged locale such as
                        // "zh_CN_#Hans" also keeps the original names.
                        if (locale.contains("zh_CN")) {
                            return deviceName;
                        } else if (locale.equals("ko_KR")) {
                            if (deviceName.equals("扫码添加")) {
                                return "스캔 코드가 추가되었습니다";
                            }
                            if (deviceName.equals("分类查找")) {
                                return "카테고리 조회";
                            }
                            if (deviceName.equals("智能鞋柜护理机")) {
                                return "스마트 신발장 간호기";
                            }
                            if (deviceName.equals("智能鞋柜触屏版")) {
                                return "스마트 신발장 터치 스크린";
                            }
                            if (deviceName.equals("智能鞋柜护理机")) {
                                return "스마트 신발장 간호기";
                            }
                            if (deviceName.equals("冰山火焰加湿器2")) {
                                return "저장 성 2";
                            }
                            if (deviceName.equals("鞋柜")) {
                                return "신발장";
                            }
                            if (deviceName.equals("加湿器")) {
                                return "가습기";
                            }
                        } else {
                            if (deviceName.equals("扫码添加")) {
                                return "Scan code add";
                            }
                            if (deviceName.equals("分类查找")) {
                                return "Category lookup";
                            }
                            if (deviceName.contains("智能鞋柜护理机")) {
                                return "Smart shoe Cabinet";
                            }
                            if (deviceName.contains("智能鞋柜触屏版")) {
                                return "Smart shoe cabinet touch screen version";
                            }
                            if (deviceName.contains("智能鞋柜护理机")) {
                                return "Smart shoe Cabinet";
                            }
                            if (deviceName.equals("冰山火焰加湿器2")) {
                                return "Humidifier 2";
                            }
                            if (deviceName.equals("鞋柜")) {
                                return "Footies";
                            }
                            if (deviceName.equals("加湿器")) {
                                return "Humidifier";
                            }
                        }
                        // Reached for zh_CN and for any name without a mapping in the current
                        // locale.
                        return deviceName;
                    }
            );

            // A successful bind posts a "device_bind" event with value 1 through RxManage; a
            // failed bind is ignored.
            IBindCallBack callBack = new IBindCallBack() {
                @Override
                public void onSucess(DeviceBean bean, int wifiSuit) {
                    RxManage.getInstance().post("device_bind", 1);
                }

                @Override
                public void onFaild(Throwable throwable) {
                }
            };
            //直接进入 主页绑定界面
            //wifi产品类型 1  蓝牙类型2
            HetBindUiSdkManager.getInstance().startBind(mActivity, callBack, 1);

        } catch (Exception e) {
            // Any exception while setting up the translator or starting the SDK is only printed,
            // so the tap has no visible effect.
            e.printStackTrace();
        }
    }

    /**
     * 初始化主页
     */
    private void initRecyclerView() {
        mLvDevice = (XRecyclerView) mView.findViewById(R.id.lv_device);

        // The view found in the layout is replaced by whatever the manager returns, and only that
        // returned instance is configured below.
        mLvDevice = new RecyclerViewManager().getXLinearInstance(getActivity(), mLvDevice, true, false);

        // Only the layout listener registered here matters; it reports the laid-out height to the
        // adapter, and the immediate return value is ignored.
        getMeasureHeight(mLvDevice);

        // The header holding the banner must be added before the adapter is set.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_find, null);
        mLvDevice.addHeaderView(headerView);

        initHeaderView(headerView);

        mLvDevice.setLoadingListener(this);
        mLvDevice.setRefreshHeader(new MyRefreshHeader(mActivity));
        mLvDevice.setLoadingMoreFooter(new MyRefreshFooter(this.mActivity, mLvDevice));
        // The adapter is created after getMeasureHeight has registered its listener, which is safe
        // because that listener fires only at the next layout pass, by which time mDeviceAdapter
        // is assigned.
        mDeviceAdapter = new DeviceAdapter(mActivity);
        // Routing by product id: 2347 and 4911 use curStateIndex, with 6, 7, 8 and 9 opening the
        // hot-dry, cleaning, keep-warm and one-key hot-dry screens and any other value opening
        // DeviceControlActivity; 2430 opens the humidifier screen and 5048 the mini screen. Any
        // other product id does nothing. For example, a 4911 device whose run data reported mode 7
        // opens OneKeyCleaningActivity.
        mDeviceAdapter.setOnItemClickListener((itemView, item, pos) -> {
            MyDeviceBean myDeviceBean = (MyDeviceBean) item;
            if (myDeviceBean.getDeviceBean() != null) {
                if (myDeviceBean.getDeviceBean().getProductId() == 2347 || myDeviceBean.getDeviceBean().getProductId() == 4911) {
                    // 根据工作模式跳转对应的界面
                    if (myDeviceBean.getCurStateIndex() == 6)
                        HotDryActivity.startHotDryActivity(mActivity, myDeviceBean.getDeviceBean());
                    else if (myDeviceBean.getCurStateIndex() == 7)
                        OneKeyCleaningActivity.startOneKeyCleaningActivity(mActivity, myDeviceBean.getDeviceBean());
                    else if (myDeviceBean.getCurStateIndex() == 8)
                        ShoeKeepWarmActivity.startShoeKeepWarmActivity(mActivity, myDeviceBean.getDeviceBean());
                    else if (myDeviceBean.getCurStateIndex() == 9)
                        OneKeyHotDryActivity.startOneKeyHotDryActivity(mActivity, myDeviceBean.getDeviceBean());
                    else
                        DeviceControlActivity.startDeviceControlActivity(mActivity, myDeviceBean.getDeviceBean());
                } else if (myDeviceBean.getDeviceBean().getProductId() == 2430) {
                    HumiControlActivity.startHumiControlActivity(mActivity, myDeviceBean.getDeviceBean());
                } else if (myDeviceBean.getDeviceBean().getProductId() == 5048) {
                    MiniDeviceCtrlActivity.startMiniDeviceCtrlActivity(mActivity, myDeviceBean.getDeviceBean());
                }
            }
        });
        mLvDevice.setAdapter(this.mDeviceAdapter);

        // The loading dialog is hidden by the banner's success or Failed handlers, or by a
        // successful device-list load.
        showDialog();
    }

    /**
     * 查询控件高度
     *
     * @param view
     * @return
     */
    public int getMeasureHeight(final View view) {
        // measure(0, 0) passes UNSPECIFIED specs, so the measured height here is the content's own
        // size, not the size the parent later gives it.
        view.measure(0, 0);

        // The listener removes itself on its first call, so the adapter receives the height once.
        // The API check is needed because removeOnGlobalLayoutListener exists only from API 16;
        // older versions use the earlier removeGlobalOnLayoutListener name.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // By the time of this callback layout has run, so this is the real height of the
                // list.
                mDeviceAdapter.setListHeight(view.getMeasuredHeight());
            }
        });

        // This is the UNSPECIFIED measure from above, not the laid-out height.
        return view.getMeasuredHeight();
    }


    private void initHeaderView(View headerView) {
        mDeviceBanner = (ConvenientBanner) headerView.findViewById(R.id.find_banner);

        mDeviceBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mDeviceBanner.setAutoTurningTime(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // mAdvContentBeanList stays null until a banner load succeeds, so the null and size checks
        // drop taps on pages without loaded data. The news id is turned into a string, and 1 is
        // passed along with it.
        mDeviceBanner.setOnItemClickListener((index) -> {
            if (mAdvContentBeanList != null && mAdvContentBeanList.size() > index) {
                AdvContentBean advContentBean = mAdvContentBeanList.get(index);
                if (advContentBean.getContent() != null) {
                    NewsDetailActivity.startNewsDetailActivity(getActivity(), advContentBean.getContent().getNewsId() + "", 1);
                }
            }
        });
    }

    private void getBannerList() {
        // The full request path with its ids is used as the cache key, so it must stay the same as
        // the ids sent in the request.
        String path = AdvApi.path + "?ids=53,54,55,56,57";
        AdvApi.getInstance().getAdvListByIds("53,54,55,56,57")
                .subscribe(apiResult -> {
                    // Only code 0 counts as success; its data is cached under path before being
                    // shown, so a later failure can fall back to it.
                    if (apiResult.getCode() == 0) {
                        SmartApplication.saveCacheData(path, (Serializable) apiResult.getData(), -1);
                        success(apiResult.getData());
                    } else {
                        Logc.e("getAdvListByIds e =" + apiResult.getMsg());
                        // Non-zero codes and network errors take the same path: show cached banner
                        // data if any, otherwise just hide the dialog.
                        dealCacheData(path);
                    }
                }, e -> {
                    Logc.e("getAdvListByIds e =" + e.getMessage());
                    dealCacheData(path);
                });
    }

    /**
     * Cached data is whatever an earlier success stored under this path; when nothing is cached,
     * Failed only hides the dialog and the banner stays empty.
     */
    private void dealCacheData(String path) {
        Object cacheObject = SmartApplication.getCacheData(path);
        if (cacheObject != null) {
            Logc.i("Cache:Data=" + GsonUtil.getInstance().toJson(cacheObject));
            success(cacheObject);
        } else {
            Failed();
        }
    }

    /**
     * The dialog is hidden before the null checks, so even a response without an advert list
     * clears it. A present list replaces the banner pages, uses two drawables as the page
     * indicator, and starts auto-turning.
     */
    private void success(Object obj) {
        hideDialog();
        AdvListBean advListBean = (AdvListBean) obj;
        if (advListBean != null && advListBean.getAdvList() != null) {
            mAdvContentBeanList = advListBean.getAdvList();
            mDeviceBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                @Override
                public NetworkImageHolderView createHolder() {
                    return new NetworkImageHolderView();
                }
            }, advListBean.getAdvList()).setPageIndicator(new int[]{R.drawable.dot_gray, R.drawable.dot_normal});

            mDeviceBanner.startTurning();
        }
    }

    /**
     * A banner failure has no other effect; the device list is loaded separately.
     */
    private void Failed() {
        hideDialog();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads only the device list, not the banner.
        getDeviceList();
    }

    /**
     * When logged in, the map step runs before the subscriber. It stores the raw list and converts
     * it, and conversion starts the run-state requests. A null or empty result and a request error
     * both show the single placeholder row. When not logged in, the placeholder is shown without a
     * request.
     */
    public void getDeviceList() {
        if (TokenManager.getInstance().isLogin()) {
            DeviceApi.getApi().getDeviceList().map(list -> {
                mRealDeviceList = list;
                return toMyDeviceBeanList(list);
            }).subscribe(
                    list -> {
                        hideDialog();
                        refreshComplete();
                        if (list != null && list.size() > 0) {
                            initDeviceUI(list);
                        } else {
                            initDeviceUI(null);
                        }
                    },
                    e -> {  //失败
                        refreshComplete();
                        initDeviceUI(null);
                        e.printStackTrace();
                    });
        } else {
            refreshComplete();
            initDeviceUI(null);
        }
    }

    /**
     * 把从服务器获取到的DeviceBean对象集合转换为MyDeviceBean对象集合
     *
     * @param deviceBeans
     * @return
     */
    private List<MyDeviceBean> toMyDeviceBeanList(List<DeviceBean> deviceBeans) {
        // Returns null rather than an empty list for null or empty input; getDeviceList treats
        // both the same.
        List<MyDeviceBean> myDeviceBeanList = null;
        if (deviceBeans != null && deviceBeans.size() != 0) {
            myDeviceBeanList = new ArrayList<MyDeviceBean>();
            // Each wrapper is added to the list before its run-state request is made, so the later
            // asynchronous result changes an object the adapter already holds. Only devices with
            // onlineStatus 1 get that request.
            for (int i = 0, size = deviceBeans.size(); i < size; i++) {
                DeviceBean deviceBean = deviceBeans.get(i);
                MyDeviceBean myDeviceBean = new MyDeviceBean();
                myDeviceBean.setDeviceBean(deviceBean);
                myDeviceBeanList.add(myDeviceBean);

                //获取实时工作状态
                if (deviceBean.getOnlineStatus() == 1)
                    getWorkStateById(myDeviceBean, deviceBean.getDeviceId());
            }
        }
        return myDeviceBeanList;
    }

    /**
     * The same run data is read twice: through Gson into DeviceRunBean for the shoebox products,
     * and as raw JSON for WorkState for the humidifier.
     */
    private void getWorkStateById(MyDeviceBean tempDevice, String diviceId) {
        DeviceApi.getApi().getRun(diviceId).subscribe(apiResult -> {
            if (apiResult.getCode() == 0) {
                // Converting data to JSON and back turns the generic payload object into a typed
                // DeviceRunBean.
                DeviceRunBean deviceRunBean = GsonUtil.getInstance().toObject(GsonUtil.getInstance().toJson(apiResult.getData()), DeviceRunBean.class);
                DeviceHumiRunBean mDeviceHumiRunBean = new DeviceHumiRunBean();
                try {
                    // If data.toString() is not JSON or has no integer WorkState, the exception is
                    // printed and mDeviceHumiRunBean keeps its default work state.
                    JSONObject jsonObject = new JSONObject(apiResult.getData().toString());

                    int workState = jsonObject.getInt("WorkState");
                    mDeviceHumiRunBean.setWorkState(workState);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // Only these three product ids get a state index from the run data. The humidifier
                // uses WorkState from the raw JSON instead of the Gson bean.
                if (tempDevice.getDeviceBean().getProductId() == 2347 || tempDevice.getDeviceBean().getProductId() == 4911) {
                    tempDevice.setCurStateIndex(deviceRunBean.getCurrentWorkMode());
                } else if (tempDevice.getDeviceBean().getProductId() == 2430) {
                    tempDevice.setCurStateIndex(mDeviceHumiRunBean.getWorkState());
                }

                // The whole list is redrawn after each response, so with three online devices the
                // adapter is notified three times as results arrive.
                mDeviceAdapter.notifyDataSetChanged();
            }

        }, error -> {
            // A failed run-state request leaves the device's state index unchanged.
            error.printStackTrace();
        });
    }

    /**
     * The null check covers getDeviceList running before initRecyclerView has assigned mLvDevice.
     */
    private void refreshComplete() {
        if (mLvDevice != null)
            mLvDevice.refreshComplete();
    }

    /**
     * There is no paging; every load fetches the full device list.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * A null list becomes one empty MyDeviceBean, so the adapter always has a row to show. Its
     * device bean is never set here, and the click handler checks the device bean for null before
     * routing.
     */
    public void initDeviceUI(List<MyDeviceBean> datas) {
        if (datas == null) {
            datas = new ArrayList<>();
            datas.add(new MyDeviceBean());
        }
        mDeviceAdapter.setListAll(datas);
        mDeviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // The device list is fetched on every resume, so devices bound elsewhere appear on return.
        // The banner is restarted only once initHeaderView has assigned it.
        super.onResume();
        getDeviceList();
        if (mDeviceBanner != null)
            mDeviceBanner.startTurning();
    }

    @Override
    public void onPause() {
        // Auto-turning stops while paused and is started again in onResume.
        super.onPause();
        if (mDeviceBanner != null)
            mDeviceBanner.stopTurning();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
