/*
 * Reads device product data for the bind flow. Two methods query the DevProductBean table through
 * ActiveAndroid, one by partial name and one for every row. Another flattens the products of each
 * device type in the DevAllBean returned by DevAllBean.getData().
 */
package com.calsalio.bind.util;

import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.calsalio.bind.bean.device.DevAllBean;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.bean.device.DevTypeIdBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库查询工具类
 */
public class DbUtils {

    /***
     * 获取产品String名字获取产品列表
     */
    public static List<DevProductBean> getProductsByName(String productName) {

         // An empty or null name returns null rather than an empty list, so callers must check for
         // null.
         if (TextUtils.isEmpty(productName)) {
            return null;
        }
        // Wrapping the name in % makes LIKE match it anywhere, e.g. "fan" matches "Ceiling fan 2".
        // The value is bound as a parameter, but any % or _ inside productName still acts as a
        // wildcard.
        String likeName = "%"+productName+"%";
        return (List<DevProductBean>)new Select().from(DevProductBean.class).where("productName LIKE ?", likeName).execute();

    }

    public static List<DevProductBean> getAllProductsFromTable() {

        return (List<DevProductBean>) new Select().from(DevProductBean.class).execute();

    }

    /***
     * 获取全部设备品牌数据
     */
    public static List<DevProductBean> getAllProducts() {
        // Returns null when there is no data; otherwise it returns a new list, which is empty if
        // no type has products.
        DevAllBean devData = getDeviceType();
        if (devData == null) {
            return null;
        }
        List<DevTypeIdBean> devTypes = devData.getDeviceTypeVos();
        List<DevProductBean> products = new ArrayList();
        // Assumes getDeviceTypeVos() is non-null. Types with a null or empty product list add
        // nothing.
        for (DevTypeIdBean dev : devTypes) {
            //过滤PC
            if(dev.getDeviceTypeId() == 0){
                continue;
            }
            List<DevProductBean> product = dev.getProduct();
            if(product == null || product.isEmpty()){
                continue;
            }
            products.addAll(product);
        }

        return products;
    }

    /***
     * 获取全部设备类型
     */
    public static DevAllBean getDeviceType() {
        DevAllBean data = DevAllBean.getData();
        return data;
    }


}
