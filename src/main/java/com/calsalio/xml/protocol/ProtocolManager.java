/*
 * Keeps the device protocols fetched from the server for the whole process and uses them to turn
 * packet JSON into device bytes and back. loadFromJson, or getProtocolDate when a cached list
 * exists, runs parse, which files each list entry in the definitions map under two string keys and
 * stores the product's whole model in models; every lookup afterwards only reads these two maps.
 * encode and decode resolve a packet's definition through definitionOf, trying the version key
 * before the product key. calcUpdateFlag works on its own copy of the packet JSON and returns a
 * new string instead of changing the packet. Both maps are concurrent, so loading and lookups may
 * run on different threads.
 */
package com.calsalio.xml.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.coder.bean.BaseDefinition;
import com.calsalio.xml.protocol.coder.bean.ProtocolDefinition;
import com.calsalio.xml.protocol.coder.encode.CalcUpdateFlagEncoder;
import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.model.PacketDataBean;
import com.calsalio.xml.protocol.model.ProtocolBean;
import com.calsalio.xml.protocol.model.ProtocolDataModel;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备协议：加载服务器的协议列表（按产品缓存在本地），给出控制/运行数据的 json 模板，
 * 计算 updateFlag，按协议在 json 与设备数据体之间编解码。
 * 协议定义的 id 为 "数据版本-设备类型-子类型-指令" 与 "产品ID-指令"（指令为四位十六进制）。
 */
public class ProtocolManager {

    /**
     * Command codes appear in definition keys as the four hex digits produced by hex: 0x0104
     * becomes "0104", so product 12's config template is stored under "12-0104".
     */
    public static final int CMD_CONFIG = 0x0104;
    public static final int CMD_RUN = 0x0105;
    public static final int CMD_ERROR = 0x0106;

    private static final String PREFS = "device_protocol";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile ProtocolManager instance;

    /**
     * Holds entries under both key forms built in parse. Entries are only added or replaced, so a
     * reload keeps keys that its new list no longer has.
     */
    private final Map<String, ProtocolDefinition> definitions = new ConcurrentHashMap<>();
    /**
     * Holds the last loaded model per product id. find scans all of them, and getProtocolDate
     * checks this map so the cache is not parsed again.
     */
    private final Map<Integer, ProtocolDataModel> models = new ConcurrentHashMap<>();
    private volatile boolean autoCalcUpdateFlag = false;

    public static ProtocolManager getInstance() {
        if (instance == null) {
            synchronized (ProtocolManager.class) {
                if (instance == null) {
                    instance = new ProtocolManager();
                }
            }
        }
        return instance;
    }

    /**
     * True once any product's list has registered a definition; it does not check a particular
     * product.
     */
    public boolean isLoad() {
        return !definitions.isEmpty();
    }

    /**
     * 为 true 时 calcUpdateFlag 为没有 updateFlag 的 json 按字段计算
     */
    public void setAutoCalcUpdateFlag(boolean autoCalcUpdateFlag) {
        this.autoCalcUpdateFlag = autoCalcUpdateFlag;
    }

    /**
     * 解析并登记协议列表 json，并按产品缓存；json 不合法时返回 null
     */
    public ProtocolDataModel loadFromJson(Context context, String json) {
        // parse has already registered the definitions by this point, so the model is usable even
        // when context is null and nothing gets cached.
        ProtocolDataModel model = parse(json);
        if (model == null) {
            return null;
        }
        // The raw json is cached, not the model, so getProtocolDate can replay it through parse. A
        // null protocolDate is stored as an empty string, which reads the same as having no cache.
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("json_" + model.getProductId(), json)
                    .putString("date_" + model.getProductId(), model.getProtocolDate() == null ? "" : model.getProtocolDate())
                    .apply();
        }
        return model;
    }

    /**
     * 本地缓存的协议修改时间（无缓存为 ""），请求协议时交给服务器；有缓存而未加载时先加载缓存
     */
    public String getProtocolDate(Context context, DeviceBean deviceBean) {
        if (context == null || deviceBean == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int productId = deviceBean.getProductId();
        // Loads the cached list at most once per product while it stays in models. The date is
        // read from prefs whether or not that parse succeeds.
        if (!models.containsKey(productId)) {
            parse(prefs.getString("json_" + productId, null));
        }
        return prefs.getString("date_" + productId, "");
    }

    public String getConfigJson(int productId) {
        // Uses the product key; returns null when this product's list had no 0104 entry or was
        // never loaded.
        ProtocolDefinition definition = definitions.get(productId + "-" + hex(CMD_CONFIG));
        return definition == null ? null : definition.template();
    }

    public String getRunJson(int productId) {
        ProtocolDefinition definition = definitions.get(productId + "-" + hex(CMD_RUN));
        return definition == null ? null : definition.template();
    }

    /**
     * 为控制 json 计算 updateFlag（每个有定义的字段置其位）；json 已带 updateFlag、未开启自动计算、
     * 无协议或没有可置的位时返回 null，调用方照原样发送
     */
    public String calcUpdateFlag(PacketDataBean packet) {
        // The switch is checked first, so with it off no JSON is parsed at all.
        if (!autoCalcUpdateFlag || packet == null || TextUtils.isEmpty(packet.getJson())) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(packet.getJson());
            // A flag the caller already supplied is kept as it is.
            if (json.has(ProtocolDefinition.UPDATE_FLAG)) {
                return null;
            }
            // Copies every top-level field in key-sorted order; the routing values added below go
            // in too, and the encoder receives the whole map.
            TreeMap<String, Object> data = new TreeMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                data.put(key, json.get(key));
            }
            // Command 0 counts as config. The masks read the signed short and byte as unsigned:
            // (short) 0x8001, which is -32767, becomes 32769.
            int command = packet.getCommand() == 0 ? CMD_CONFIG : packet.getCommand() & 0xFFFF;
            int type = packet.getDeviceType() & 0xFFFF;
            int subType = packet.getDeviceSubType() & 0xFF;
            ProtocolBean bean = find(type, subType, command);
            data.put("command", command);
            data.put("deviceType", type);
            data.put("deviceSubType", subType);
            // A nonzero packet version wins. Otherwise the matched entry's productVersion is used,
            // and with no match the 0 stays.
            data.put("dataVersion", packet.getDataVersion() != 0 || bean == null ? packet.getDataVersion() : bean.getProductVersion());
            if (bean != null) {
                data.put("productId", bean.getProductId());
            }
            // The encoder changes the map in place; the result is read back from the map under
            // updateFlag.
            new CalcUpdateFlagEncoder().encode(data);
            Object flag = data.get(ProtocolDefinition.UPDATE_FLAG);
            if (flag == null) {
                return null;
            }
            // Only the flag is added to the original object; the routing values put into data do
            // not reach the returned json.
            json.put(ProtocolDefinition.UPDATE_FLAG, flag);
            return json.toString();
        } catch (JSONException e) {
            Logc.e("calcUpdateFlag", e.toString());
            return null;
        }
    }

    /**
     * json -> 设备数据体
     */
    public byte[] encode(PacketDataBean packet) throws EncodeException {
        if (packet == null || TextUtils.isEmpty(packet.getJson())) {
            throw new EncodeException("json is empty");
        }
        ProtocolDefinition definition = definitionOf(packet);
        if (definition == null) {
            throw new EncodeException("can't find the protocol, command=" + hex(packet.getCommand() & 0xFFFF));
        }
        try {
            // A JSONException here only means the packet json is not a JSON object; bad field
            // values come from definition.encode as EncodeException.
            return definition.encode(new JSONObject(packet.getJson()));
        } catch (JSONException e) {
            throw new EncodeException("bad json: " + e.getMessage());
        }
    }

    /**
     * 设备数据体 -> json；无协议时返回 null
     */
    public String decode(PacketDataBean packet) {
        if (packet == null || packet.getBody() == null) {
            return null;
        }
        ProtocolDefinition definition = definitionOf(packet);
        // A body shorter than the layout still decodes, with the trailing fields left out rather
        // than returning null.
        return definition == null ? null : definition.decode(packet.getBody());
    }

    public ProtocolDefinition getProtocolDefinition(String protocolId) {
        return protocolId == null ? null : definitions.get(protocolId);
    }

    /**
     * 协议 protocolId 的字段表（字段名 -> 定义）
     */
    public HashMap<String, BaseDefinition> get0104Mapper(String protocolId) {
        ProtocolDefinition definition = getProtocolDefinition(protocolId);
        return definition == null ? null : definition.getMapper();
    }

    /**
     * Gson failures are logged and return null with both maps left unchanged; a parsed model is
     * stored even when its list is null.
     */
    private ProtocolDataModel parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ProtocolDataModel model;
        try {
            model = new Gson().fromJson(json, ProtocolDataModel.class);
        } catch (RuntimeException e) {
            Logc.e("loadFromJson", e.toString());
            return null;
        }
        if (model == null) {
            return null;
        }
        if (model.getList() != null) {
            for (ProtocolBean bean : model.getList()) {
                if (bean == null || TextUtils.isEmpty(bean.getCommand())) {
                    continue;
                }
                // Lowercased so the key matches what hex produces: command "01A5" is filed as
                // "01a5".
                String command = bean.getCommand().toLowerCase();
                // Version key: productVersion 2, deviceType 2577, subtype 1 and command "0105"
                // give "2-2577-1-0105"; type and subtype are decimal, the command is hex.
                String full = bean.getProductVersion() + "-" + bean.getDeviceType() + "-" + bean.getDeviceSubType() + "-" + command;
                definitions.put(full, new ProtocolDefinition(full, bean.getFields()));
                String byProduct = bean.getProductId() + "-" + command;
                // The second definition shares the same BaseDefinition objects; both constructors
                // compute the same indexes, so neither disturbs the other.
                definitions.put(byProduct, new ProtocolDefinition(byProduct, bean.getFields()));
            }
        }
        // Replaces any earlier model with the same product id.
        models.put(model.getProductId(), model);
        return model;
    }

    /** 设备类型、子类型与指令对应的协议项 */
    private ProtocolBean find(int type, int subType, int command) {
        String cmd = hex(command);
        // Returns the first match across all loaded products; when several products match, which
        // one comes first depends on the map's iteration order.
        for (ProtocolDataModel model : models.values()) {
            if (model.getList() == null) {
                continue;
            }
            for (ProtocolBean bean : model.getList()) {
                if (bean != null && bean.getDeviceType() == type && bean.getDeviceSubType() == subType
                        && cmd.equalsIgnoreCase(bean.getCommand())) {
                    return bean;
                }
            }
        }
        return null;
    }

    private ProtocolDefinition definitionOf(PacketDataBean packet) {
        int command = packet.getCommand() & 0xFFFF;
        int type = packet.getDeviceType() & 0xFFFF;
        int subType = packet.getDeviceSubType() & 0xFF;
        // Version key first, built the same way parse builds it, from the masked packet values.
        ProtocolDefinition definition = definitions.get(packet.getDataVersion() + "-" + type + "-" + subType + "-" + hex(command));
        // Falls back to the product key of whichever loaded entry has the same type, subtype and
        // command; the packet's dataVersion is not used then.
        if (definition == null) {
            ProtocolBean bean = find(type, subType, command);
            if (bean != null) {
                definition = definitions.get(bean.getProductId() + "-" + hex(command));
            }
        }
        return definition;
    }

    private static String hex(int command) {
        // Always exactly four lowercase digits because of the mask: -1 formats as "ffff".
        return String.format("%04x", command & 0xFFFF);
    }
}
