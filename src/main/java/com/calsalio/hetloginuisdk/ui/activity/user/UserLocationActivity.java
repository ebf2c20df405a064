/*
 * Lets a signed-in user view and change the location kept in the user model's city field, in the
 * form Country:Province-City-Area, and saves each change through modifyPersonalInfo. The country
 * comes from UserCountryActivity. The lower levels come from UserCityDialog or from an IP lookup
 * through the presenter. Province, city and area lists come from a local cache, else from the
 * server (which are then cached), else from bundled raw JSON. The country list is parsed only from
 * bundled JSON. mType decides what the picker gets: the domestic three-level maps, or mStatesDatas
 * for a foreign country.
 */
package com.calsalio.hetloginuisdk.ui.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.hetloginbizsdk.api.location.GetLocationApi;
import com.calsalio.hetloginbizsdk.api.location.GetLocationContract;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.bean.AreasEntity;
import com.calsalio.hetloginbizsdk.bean.CitiesEntity;
import com.calsalio.hetloginbizsdk.bean.CountryCityBean;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.bean.LocationBean;
import com.calsalio.hetloginbizsdk.bean.ProvincesBean;
import com.calsalio.hetloginbizsdk.bean.UserCountryBean;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginbizsdk.presenter.GetLocationPresenter;
import com.calsalio.hetloginbizsdk.utils.HetLoginSDKStringUtils;
import com.calsalio.hetloginbizsdk.utils.ProvincesCacheUtil;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.BaseHetLoginSDKActivity;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hetloginuisdk.ui.dialog.UserCityDialog;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.ui.sdk.ItemView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class UserLocationActivity extends BaseHetLoginSDKActivity<GetLocationPresenter, GetLocationApi> implements GetLocationContract.View {
    /**
     * Request code for the country picker; onActivityResult reacts only to this value.
     */
    private static int REQUEST_USER_COUNTRY = 10;
    CommonTopBar mCommonTopBar;
    private ItemView mItemviewLocationState;
    private ItemView mItemviewLocationProCity;
    private RelativeLayout mRlLocationUsecurrent;
    private ProgressBar mLocationPb;
    private HetUserInfoBean userInfoBean;
    private String mCountryName;
    private String mChinaStr;
    public static final String TAG = "UserLocationActivity";
    private int mType = 0;//0国内 1:国外
    /**
     * This map links each province name to its city names, and the next links each city name to
     * its area names. loadBeanData or initCityDatas fills both, and the domestic picker reads
     * them.
     */
    private Map<String, List<String>> mCitisDatasMap = new HashMap<>();
    private Map<String, List<String>> mAreaDatasMap = new HashMap<>();
    /**
     * Province names in source order; the two maps above are keyed by these same strings.
     */
    private List<String> mProvinceDatas = new ArrayList<>();
    private List<UserCountryBean> mCountryList = new ArrayList<>();
    /**
     * States of the chosen foreign country. The list is empty while the country is China, and the
     * foreign picker will not open while it is empty.
     */
    private List<String> mStatesDatas = new ArrayList<>();
    /**
     * Holds the part after the colon in the stored city string and is shown on the province/city
     * row.
     */
    private String mAdressName = "";

    /**
     * This starter opens the screen only for a signed-in user; otherwise it opens the login screen
     * with a null second argument.
     */
    public static void startUserLocationActivity(Activity activity) {
        if (LoginApi.isLogin()) {
            Intent intent = new Intent(activity, UserLocationActivity.class);
            activity.startActivity(intent);
        } else {
            HetLoginActivity.startHetLoginActivity(activity, null);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_location;
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getString(R.string.user_info_location));
        setUpNavigateMode();
        mItemviewLocationState = (ItemView) findViewById(R.id.itemview_location_state);
        mItemviewLocationState.setOnClickListener(this);
        mItemviewLocationProCity = (ItemView) findViewById(R.id.itemview_location_pro_city);
        mItemviewLocationProCity.setOnClickListener(this);
        mLocationPb = (ProgressBar) findViewById(R.id.location_pb);
        mRlLocationUsecurrent = (RelativeLayout) findViewById(R.id.rl_location_usecurrent);
        mRlLocationUsecurrent.setOnClickListener(this);
        initData();
    }

    @Override
    public void initParams() {
        // The dialog is hidden once province data arrives, either in loadBeanData or in the
        // loadJsonData subscriber.
        showLoadingDialog("");
        // Countries are parsed here, synchronously, from bundled JSON. This reads mCountryName,
        // which initData sets during initView.
        initCountryDatas();
        // A cache that exists but holds an empty list is treated like no cache and leads to the
        // server request.
        if (ProvincesCacheUtil.isHadCache(mContext)) {
            List<ProvincesBean> list = ProvincesCacheUtil.getProvinceList(mContext);
            if (list != null && list.size() > 0) {
                loadBeanData(list);
            } else {
                getCountryCity();
            }
        } else {
            getCountryCity();
        }
    }

    private void initData() {
        mChinaStr = getString(R.string.china);
        // Defaults to China; setLocationName below replaces mCountryName when the stored city
        // string names a country.
        mCountryName = mChinaStr;
        // setLocationName dereferences this model straight away, so it must be non-null here.
        userInfoBean = HetUserManager.getInstance().getUserModel();
        setLocationName();
        if (mCountryName.equals(mChinaStr)) {
            mType = 0;
        } else {
            mType = 1;
        }
        // Starts empty; initCountryDatas later fills it if the stored country has states.
        mStatesDatas = new ArrayList<>();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the picker also gives code 0 but no data intent, so the null check is
        // what tells a real choice apart.
        if (requestCode == REQUEST_USER_COUNTRY && resultCode == 0 && data != null) {
            UserCountryBean bean = (UserCountryBean) data.getSerializableExtra("UserCountryBean");
            if (bean != null) {
                // China uses the built-in province maps, so its state list is cleared. Any other
                // country supplies its own states to the picker.
                if (bean.getName().equals(mChinaStr)) {
                    mType = 0;
                    mStatesDatas.clear();
                } else {
                    mType = 1;
                    mStatesDatas.clear();
                    mStatesDatas.addAll(bean.getStates());
                }
                // Storing the name with nothing after the colon drops the old province and city.
                // For example, X: splits to [X], so setLocationName shows country X and an empty
                // second row.
                userInfoBean.setCity(bean.getName()+":");
            }
            setLocationName();
            updatePersonalInfo();
        }
    }

    private void setLocationName() {
        String address = userInfoBean.getCity();
        if (!TextUtils.isEmpty(address)) {
            // Traced cases: Guangdong-Shenzhen has no colon, so the country is China and the whole
            // string is the address. X: splits to [X] because split drops trailing empty strings,
            // which gives country X and no address. X:Y gives country X and address Y, the last
            // part.
            String[] arrayAddress = address.split(":");
            if (arrayAddress.length == 1 && address.indexOf(":") == -1) {
                mCountryName = mChinaStr;
                mAdressName = address;
            } else if (arrayAddress.length == 1 && address.indexOf(":") != -1) {
                mCountryName = arrayAddress[0];
                mAdressName = "";
            } else {
                mCountryName = arrayAddress[0];
                mAdressName = arrayAddress[arrayAddress.length - 1];
            }
            mItemviewLocationState.setRightText(mCountryName);
            mItemviewLocationProCity.setRightText(mAdressName);
        } else {
            // With no stored city, both rows show fixed defaults while the user model itself stays
            // unchanged.
            mItemviewLocationState.setRightText(mChinaStr);
            mItemviewLocationProCity.setRightText(getString(R.string.guangdong_shenzhen));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_location_usecurrent) {
            getServiceLocation();
        } else if (id == R.id.itemview_location_state) {
            // The picker opens only once the country list has been parsed and is non-empty.
            if (mCountryList.size() > 0) {
                UserCountryActivity.startUserCountryActivityForResult(this, REQUEST_USER_COUNTRY, mCountryList);
            }
        } else if (id == R.id.itemview_location_pro_city) {
            initAreaPickerDialog();
        }
    }

    private void getServiceLocation() {
        if (mPresenter != null) {
            if (mLocationPb != null) {
                mLocationPb.setVisibility(View.VISIBLE);
            }
            // The reply arrives in Success or Failed, and both of them hide the progress bar
            // again.
            mPresenter.getLocation("", "ip");
        }
    }

    private void initAreaPickerDialog() {
        String province = "";
        String city = "";
        String area = "";
        // The current row text seeds the dialog's selection. Guangdong-Shenzhen splits into a
        // province and a city and leaves the area empty. A text with more than three parts leaves
        // all three empty.
        String rightAddress = mItemviewLocationProCity.getRightText();
        String[] addressArray = rightAddress.split("-");
        if (addressArray.length == 1) {
            province = addressArray[0];
        } else if (addressArray.length == 2) {
            province = addressArray[0];
            city = addressArray[1];
        } else if (addressArray.length == 3) {
            province = addressArray[0];
            city = addressArray[1];
            area = addressArray[2];
        }
        UserCityDialog cityDialog;
        if (mType == 0) {
            cityDialog = new UserCityDialog(mContext, mProvinceDatas, mCitisDatasMap, mAreaDatasMap);
            cityDialog.setDefaultCity(province, city, area);
        } else {
            // A foreign country with no states has nothing to pick, so no dialog opens.
            if (mStatesDatas.size() == 0) {
                return;
            }
            cityDialog = new UserCityDialog(mContext, mStatesDatas);
            cityDialog.setDefaultCity(province, city, area);
        }
        cityDialog.setOnCitySelectCallBack(new UserCityDialog.OnCitySelectCallBack() {
            @Override
            public void onCityClick(String province, String city, String area) {
                StringBuilder stringBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(province)) {
                    stringBuilder.append(province);
                }
                // A city equal to its province is skipped, so Beijing, Beijing, Chaoyang becomes
                // Beijing-Chaoyang.
                if (!TextUtils.isEmpty(city) && !city.equals(province)) {
                    stringBuilder.append("-");
                    stringBuilder.append(city);
                }
                if (!TextUtils.isEmpty(area)) {
                    stringBuilder.append("-");
                    stringBuilder.append(area);
                }
                if (userInfoBean != null) {
                    // The current country stays as the prefix, so the saved form is
                    // Country:Province-City-Area.
                    userInfoBean.setCity(mCountryName + ":" + stringBuilder.toString());
                    // updatePersonalInfo sends the same model that setLocationName then reads to
                    // refresh both rows.
                    updatePersonalInfo();
                    setLocationName();
                }
            }
        });
        cityDialog.show();
    }

    /**
     * The model and rows are updated before this call, so success needs no action. A failure only
     * shows the server message and leaves the local change in place.
     */
    private void updatePersonalInfo() {
        // 请求修改个人信息接口
        HetUserManager.getInstance().modifyPersonalInfo(this, new ILoginCallback<Object>() {
            @Override
            public void onSuccess(Object output, int tag) {

            }

            @Override
            public void onFailure(int errCode, String message, int tag) {
                tips(message);
            }
        }, userInfoBean, -1);
    }

    @Override
    public void Success(LocationBean result) {
        // A result that lacks a city or an address is ignored, apart from hiding the progress bar.
        if (result != null && !TextUtils.isEmpty(result.getCity()) && !TextUtils.isEmpty(result.getAddress())) {
            // The lookup result is treated as domestic. mType becomes 0 and the stored string has
            // no colon, so setLocationName reads Guangdong-Shenzhen as being in China.
            mType = 0;
            mStatesDatas.clear();
            userInfoBean.setCity(result.getProvince() + "-" + result.getCity());
            updatePersonalInfo();
            setLocationName();
        }
        if (mLocationPb != null) {
            mLocationPb.setVisibility(View.GONE);
        }
    }

    @Override
    public void Failed(int errCode, String msg) {
        tips(getString(R.string.login_location_request_fail));
        if (mLocationPb != null) {
            mLocationPb.setVisibility(View.GONE);
        }
    }

    private void getCountryCity() {
        if (mPresenter != null) {
            // The reply goes to getCountryCitySuccess or getCountryCityFailed; each path ends with
            // province data loaded from the server or from bundled JSON.
            mPresenter.getCountryCity("", "1");
        }
    }

    @Override
    public void getCountryCitySuccess(List<CountryCityBean> result) {
        if (result != null && result.size() > 0) {
            // Only the first entry is used. Provinces from all of its partitions are flattened
            // into one list, cached so a later launch takes the cache path, and then loaded.
            CountryCityBean bean = result.get(0);
            List<CountryCityBean.PartitionsEntity> partitionlist = bean.getPartitions();
            List<ProvincesBean> provincesBeenList = new ArrayList<>();
            for (CountryCityBean.PartitionsEntity entity : partitionlist) {
                provincesBeenList.addAll(entity.getProvinces());
            }
            ProvincesCacheUtil.saveProvinceList(mContext, provincesBeenList);
            loadBeanData(provincesBeenList);
        } else {
            // Empty or null server data falls back to the bundled JSON, just as a failed request
            // does.
            loadJsonData();
        }
    }

    @Override
    public void getCountryCityFailed(int errCode, String msg) {
        loadJsonData();
    }

    /**
     * Appends to the province list and both maps, then hides the loading dialog started in
     * initParams. Areas are keyed by city name alone, so two cities that share a name end up with
     * the later city's areas.
     */
    private void loadBeanData(List<ProvincesBean> list) {
        for (ProvincesBean bean : list) {
            String provinceName = bean.getProvinceName();
            mProvinceDatas.add(provinceName);
            List<CitiesEntity> provinceList = bean.getCities();
            List<String> cityList = new ArrayList<>();
            for (CitiesEntity entity : provinceList) {
                String cityName = entity.getCityName();
                cityList.add(cityName);
                List<AreasEntity> areaBeanList = entity.getAreas();
                List<String> area = new ArrayList<>();
                for (AreasEntity areaListBean : areaBeanList) {
                    area.add(areaListBean.getAreaName());
                }
                mAreaDatasMap.put(cityName, area);
            }
            mCitisDatasMap.put(provinceName, cityList);
        }
        hideLoadingDialog();
    }

    private void loadJsonData() {
        // Parses both bundled files inside the observable, using the schedulers that
        // RxSchedulers.io_main supplies. The stream emits no items, only completion or an error,
        // and either one hides the loading dialog.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                initCityDatas();
                // initCountryDatas runs a second time here and replaces mCountryList with a fresh
                // list.
                initCountryDatas();
                subscriber.onCompleted();
            }
        })
                .compose(RxSchedulers.<String>io_main())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoadingDialog();
                        Logc.e(e.getMessage(), false);
                    }

                    @Override
                    public void onNext(String s) {

                    }
                });
    }

    /**
     * Reads a raw resource as UTF-8 text and parses it as one JSON object. Returns null, after
     * logging, when the resource is empty or when reading or parsing fails.
     */
    private JSONObject initJsonData(Context mContext, int resouseId) {
        StringBuilder buf = new StringBuilder("");
        Charset charset = Charset.forName("UTF-8");
        InputStream is = null;
        BufferedReader reader = null;
        JSONObject jsonObject = null;
        try {
            is = mContext.getResources().openRawResource(resouseId);
            reader = new BufferedReader(new InputStreamReader(is, charset));
            String str;
            while ((str = reader.readLine()) != null) {
                // The CRLF separator goes only between lines, so a single-line file is parsed
                // exactly as read.
                if (!buf.toString().equals("")) {
                    buf.append("\r\n");
                }
                buf.append(str);
            }
            if (buf.length() > 0) {
                jsonObject = new JSONObject(buf.toString());
            }
        } catch (IOException e) {
            Logc.e(TAG, e.toString());
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    throw new RuntimeException("IOException occurred. ", e1);
                }
            }
            try {
                is.close();
            } catch (IOException e1) {
                Logc.e(TAG, e1.toString());
            }
            return jsonObject;
        } catch (JSONException e) {
            Logc.e(TAG, e.toString());
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    throw new RuntimeException("IOException occurred. ", e1);
                }
            }
            try {
                is.close();
            } catch (IOException e1) {
                Logc.e(TAG, e1.toString());
            }
            return jsonObject;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    throw new RuntimeException("IOException occurred. ", e1);
                }
            }
            try {
                is.close();
            } catch (IOException e1) {
                Logc.e(TAG, e1.toString());
            }
        }
        return jsonObject;
    }

    private void initCityDatas() {
        // Expected shape: a citylist of provinces with p and c, each city with n and a, and each
        // area with s.
        JSONObject jsonObject = initJsonData(mContext, R.raw.het_city);
        try {
            JSONArray citysArray = jsonObject.getJSONArray("citylist");
            for (int i = 0; i < citysArray.length(); i++) {
                JSONObject provinceObject = citysArray.getJSONObject(i);
                String provinceName = provinceObject.getString("p");
                mProvinceDatas.add(provinceName);

                JSONArray cityArray = null;
                try {
                    // A province without c stays in the province list but gets no entry in the
                    // city map.
                    cityArray = provinceObject.getJSONArray("c");
                } catch (Exception e1) {
                    Logc.e(TAG, e1.toString());
                    continue;
                }

                List<String> listCity = new ArrayList<>();
                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject cityObject = cityArray.getJSONObject(j);
                    String cityName = cityObject.getString("n");
                    listCity.add(cityName);

                    JSONArray areaArray = null;
                    try {
                        areaArray = cityObject.getJSONArray("a");
                    } catch (Exception e1) {
                        // A city without a stays in its province's city list, just with no area
                        // entry.
                        continue;
                    }
                    List<String> listArea = new ArrayList<>();
                    for (int k = 0; k < areaArray.length(); k++) {
                        JSONObject areaObject = areaArray.getJSONObject(k);
                        String areaName = areaObject.getString("s");
                        listArea.add(areaName);
                    }
                    mAreaDatasMap.put(cityName, listArea);
                }
                mCitisDatasMap.put(provinceName, listCity);
            }
        } catch (JSONException e) {
            // A malformed entry ends the loop; provinces added before it remain.
            Logc.e(TAG, e.toString());
        }
    }

    private void initCountryDatas() {
        JSONObject jsonObject = initJsonData(mContext, R.raw.het_country);
        try {
            // Expected shape: a countrylist of objects with country and an optional statelist of
            // objects with state.
            JSONArray citysArray = jsonObject.getJSONArray("countrylist");

            mCountryList = new ArrayList<>();
            for (int i = 0; i < citysArray.length(); i++) {
                JSONObject provinceObject = citysArray.getJSONObject(i);
                String countryName = provinceObject.getString("country");
                UserCountryBean userCountryBean = new UserCountryBean();
                userCountryBean.setName(countryName);
                userCountryBean.setPinyin(HetLoginSDKStringUtils.getStringPinYin(countryName));

                JSONArray stateArray = null;
                try {
                    stateArray = provinceObject.getJSONArray("statelist");
                } catch (Exception e1) {
                    Logc.e(TAG, e1.toString());
                }
                // A missing statelist gives the country an empty state list, not null.
                List<String> listState = new ArrayList<>();
                if (stateArray != null) {
                    for (int j = 0; j < stateArray.length(); j++) {
                        JSONObject stateObject = stateArray.getJSONObject(j);
                        String stateName = stateObject.getString("state");
                        listState.add(stateName);
                    }
                }
                userCountryBean.setStates(listState);
                mCountryList.add(userCountryBean);
                // A match against the country from the stored city string restores that country's
                // states, so a foreign user can open the picker without choosing the country
                // again.
                if (mCountryName.equals(countryName)) {
                    // copy so that later changes to mStatesDatas leave the country's own list intact
                    mStatesDatas = new ArrayList<>(listState);
                }
            }
        } catch (JSONException e) {
            Logc.e(TAG, e.toString());
        }
    }
}
