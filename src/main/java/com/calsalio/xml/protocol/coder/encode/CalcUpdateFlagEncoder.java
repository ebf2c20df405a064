/*
 * Fills in an "updateFlag" entry of a TreeMap before encoding. It builds a protocol id from the
 * map's header fields and tries several id forms until a definition is found. It then fetches that
 * id's field mapper. If the map has no updateFlag, it sets one bit for every bit position covered
 * by each mapped field present in the map, and stores the result as a hex string in the same map.
 * encode always returns null, so its only effect is this change to the input map, and errors in
 * the flag step are logged rather than thrown.
 */
package com.calsalio.xml.protocol.coder.encode;

import android.text.TextUtils;

import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.coder.bean.BaseDefinition;
import com.calsalio.xml.protocol.coder.bean.ProtocolDefinition;
import com.calsalio.xml.protocol.coder.utils.BinaryConvertUtils;
import com.calsalio.xml.protocol.coder.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * 协议编码:在调用协议具体编码前，先根据协议字段计算出updateFlag字段的值
 *
 */
public class CalcUpdateFlagEncoder extends AbstractEncoder
{

    @Override
    public byte[] encode(Object data)
    {
        String command 		= "";
        Object dataVersion 	= null;
        Object deviceType 	= null;
        Object deviceSubType= null;
        Object productId 	= null;
        // For any other input, every header part stays null and command stays empty, so only the
        // fallback ids can still match.
        if(data instanceof TreeMap)
        {
            TreeMap<String, Object> aDataMap = (TreeMap<String, Object>)data;
            // The command is parsed as a decimal int, packed into two bytes and written as hex, so
            // the id holds the hex form rather than the decimal one.
            command 		= StringUtil.byteArrayToHexString(BinaryConvertUtils.longToByteArray(Integer.parseInt(aDataMap.get("command").toString()), 2));
            dataVersion 	= aDataMap.get("dataVersion");
            deviceType 		= aDataMap.get("deviceType");
            deviceSubType 	= aDataMap.get("deviceSubType");
            productId 		= aDataMap.get("productId");
        }
        String protocolId = dataVersion + "-" + deviceType + "-" + deviceSubType + "-" + command;
        ProtocolDefinition protocolDefinition = protocolXmlManager.getProtocolDefinition(protocolId);
        // Ids are tried in this order: the full id, the data version alone, the full id with the
        // version forced to 2, and productId with the command.
        if(protocolDefinition == null)
        {
            protocolId = dataVersion + "";
            protocolDefinition = protocolXmlManager.getProtocolDefinition(protocolId);
        }

        if(protocolDefinition == null)
        {
            protocolId = 2 + "-" + deviceType + "-" + deviceSubType + "-" + command;
            protocolDefinition = protocolXmlManager.getProtocolDefinition(protocolId);
        }

        if(protocolDefinition == null )
        {
            protocolId = productId  + "-" + command;
            protocolDefinition = protocolXmlManager.getProtocolDefinition(protocolId);
        }

        // The logged id is the last form tried, productId-command.
        if(protocolDefinition == null)
        {
            Logc.e(Logc.HetLogRecordTag.WIFI_EX_LOG,"can't find the protocol configuration,protocolId=" + protocolId);
            return null;
        }

        try
        {
            // An exception in the flag step, such as a field whose bits fall beyond the flag's
            // length, is caught below, and the map is left without updateFlag.
            HashMap<String, BaseDefinition> _0104Mapper = protocolXmlManager.get0104Mapper(protocolId);
            if(_0104Mapper != null)
            {
                processUpdateFlag(data, _0104Mapper);
            }
        }
        catch(Exception e)
        {
            Logc.e(Logc.HetLogRecordTag.WIFI_EX_LOG,"<PROTOCOL_ID=" + protocolId + ">EXCEPTION=" + e);
        }
        return null;
    }

    /**
     * 根据数据中包含的字段，设置当前更新标志
     */
    private void processUpdateFlag(Object src,HashMap<String, BaseDefinition> sta_0104Mapper)
    {
        if(src instanceof TreeMap)
        {
            TreeMap<String, Object> aDataValues = (TreeMap<String, Object>)src;
            // An updateFlag already supplied by the caller is kept unchanged.
            if (aDataValues != null && aDataValues.containsKey("updateFlag")) {
                return;
            }

            BaseDefinition UpdateFlagDefinition = sta_0104Mapper.get("updateFlag");
            if(UpdateFlagDefinition == null)
                return;

            int updateFlagLength = UpdateFlagDefinition.getLength();

            Set<String> keys = aDataValues.keySet();
            if(keys == null)
                return;

            List<BaseDefinition> datas = new ArrayList<BaseDefinition>();

            Iterator<String> iterator = keys.iterator();
            while(iterator.hasNext())
            {
                String key = iterator.next();
                // These header keys describe the frame rather than data fields, so they never set
                // a bit.
                if(key == null
                        || key.equalsIgnoreCase("command")
                        || key.equalsIgnoreCase("macAddress")
                        || key.equalsIgnoreCase("deviceType")
                        || key.equalsIgnoreCase("deviceSubType")
                        || key.equalsIgnoreCase("dataVersion")
                        || key.equalsIgnoreCase("updateFlag"))
                    continue;

                BaseDefinition definition = sta_0104Mapper.get(key);
                // The key is looked up in the mapper, but a field counts only when its
                // definition's property name is also a key of the map.
                if(definition != null && definition.getProperty() != null
                        && aDataValues.containsKey(definition.getProperty()))
                {
                    datas.add(definition);
                }
            }

            String updateFlagValue = calcUpdateFlag(updateFlagLength, datas);
            if(!TextUtils.isEmpty(updateFlagValue))
                aDataValues.put("updateFlag",updateFlagValue);
        }
    }

    private String calcUpdateFlag(int updateFlagLength, List<BaseDefinition> datas)
    {
        // 校验参数

        if(updateFlagLength <= 0 || datas == null || datas.size() <= 0)
        {
            // Returning null leaves the map without updateFlag, because the caller's isEmpty check
            // skips the put.
            return null;
        }
        // Each field has one row per flag byte with eight bit slots. Position bit_i goes to byte
        // bit_i/8, slot bit_i%8. For example, index 3 with length 2 sets slots 3 and 4 of byte 0,
        // which gives 0x18.
        int[][] dstDef = new int[updateFlagLength][8];
        byte[] bb = new byte[updateFlagLength];

        // 将需要更新的数据项对应的位置1

        for (int i = 0; i < datas.size(); i++)
        {
            BaseDefinition dd = datas.get(i);
            if(dd == null)
                continue;
            int idx = dd.getIndex();
            int dst_length = dd.getLength();
            for (int bit_i = idx; bit_i <= idx + dst_length - 1; bit_i++)
            {
                dstDef[bit_i / 8][bit_i % 8] = 1;
            }
        }

        // 反写到byte数组中
        for (int i = 0; i < dstDef.length; i++)
        {
            byte yuan = 0;
            int bit_s[] = dstDef[i];
            for(int bb_i =bit_s.length - 1;bb_i>=0;bb_i--)
            {
                if(bit_s[bb_i] == 1)
                {
                    // Slot bb_i becomes bit value 1<<bb_i, so slot 0 is the least significant bit.
                    // The loop direction does not change the result.
                    yuan = (byte) (yuan | (byte) (1 << bb_i));
                }
            }
            bb[i] = yuan;
        }

        Logc.e("----------------------bb>" + Arrays.toString(bb));
        String str = StringUtil.byteArrayToHexString(bb);
        System.out.println("----------------------uu>" + str);
        return str;
    }

}
