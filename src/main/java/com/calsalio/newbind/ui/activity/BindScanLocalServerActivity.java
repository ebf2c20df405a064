/*
 * Discovers local server gateways on the LAN over UDP and lets the user pick one before handing
 * over to manual binding. A Runnable sends a discover packet at once and then every 2 seconds
 * through the handler, while receive, the IObserver callback, forwards discover replies to the
 * main thread. Each new MAC whose reply carries the local-server device type becomes a list entry,
 * and the server address parsed from its body is kept in serverMap. Tapping an entry authenticates
 * the device, stores its server in the bind API and switches to manual mode; onDestroy stops the
 * broadcast and unbinds from the UDP manager.
 */
package com.calsalio.newbind.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.bean.RouterBean;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.module.bean.ServerInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;
import com.calsalio.newbind.ui.HetNewBindSdkManager;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.adpter.DeviceScanAdpter;
import com.calsalio.newbind.ui.base.NewBindBaseActivity;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.udp.core.UdpDataManager;
import com.calsalio.udp.core.Utils.IpUtils;
import com.calsalio.udp.core.observer.IObserver;
import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.packet.PacketUtils;
import com.calsalio.udp.wifi.packet.factory.vopen.GenerateOpenPacket;
import com.calsalio.udp.wifi.utils.ByteUtils;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.functions.Action1;

/**
 * 扫描本地服务器
 */

public class BindScanLocalServerActivity extends NewBindBaseActivity implements IObserver {

    public static final String VALUE_KEY = "DeviceProductBean";

    private TextView scanningTextView;

    /**
     * The gateway's reply, which receive lists, and the discover command, which scanable sends.
     */
    public static final short GATEWAY_DISCOVER_REPLY = (short) 0x9200; //发现命令应答  -28160
    public static final short GATEWAY_DISCOVER = (short) 0x9400; //发现命令  -27648

    private XRecyclerView mRecyclerView;

    private DeviceScanAdpter scanAdpter;
    private View header = null;

    /**
     * Entries shown by the adapter, in discovery order; item click positions index into this list.
     */
    private List<DeviceProductBean> list = new ArrayList<>();
    private SSidInfoBean sSidInfoBean = null;
    protected DeviceProductBean currentDevice = null;
    /**
     * Scratch result of parseData for the reply being processed; it is reset before each parse and
     * stays null when the body is too short.
     */
    ServerInfoBean server;
    /**
     * Server parsed from each gateway's reply, keyed by MAC, so a tapped entry can find the server
     * to store after auth succeeds.
     */
    private Map<String, ServerInfoBean> serverMap = new HashMap<>();
    /**
     * MACs already handled, so repeated replies to the periodic broadcast add no duplicate
     * entries.
     */
    private Set<String> scanDevSet = new HashSet<>();

    @Override
    public int getLayoutId() {
        return R.layout.bind_scanning;
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getResources().getString(R.string.bind_server_sanning));
        setRightText(getResources().getString(R.string.bind_jump), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清理掉当前连接的serverBean
                HeTBindApi.getInstance().getBindApi().setServerBean(null);
                onManualMode();
            }
        });
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sSidInfoBean = (SSidInfoBean) bundle.getSerializable("SSidInfoBean");
            currentDevice = (DeviceProductBean) bundle.getSerializable(VALUE_KEY);
        }
        initRecyclerView();

        // The UDP manager is set up before the first broadcast is posted; a failure is printed and
        // scanning is started anyway.
        try {
            UdpDataManager.getInstance().init(this, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // post runs the first broadcast right away; scanable then reschedules itself.
        handler.post(scanable);
    }

    private void initRecyclerView() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.scan_recyclerview);
        header = findViewById(R.id.progressHead);
        if (header != null) {
            scanningTextView = (TextView) header.findViewById(R.id.bind_scanning);
        }
        mRecyclerView.setPullRefreshEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        scanAdpter = new DeviceScanAdpter(this, R.layout.scanning_item);
        mRecyclerView.setAdapter(scanAdpter);

        scanAdpter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object itemData, int position) {
                scanAdpter.notifyDataSetChanged();
                if (null == itemData) {
                    return;
                }
                if (itemData instanceof DeviceProductBean) {
                    // The entry is read from list by position and its server is looked up by MAC;
                    // a device whose reply had no parsable server is still authenticated, and
                    // manual mode then starts without this screen setting a server.
                    final DeviceProductBean device = list.get(position);
                    final ServerInfoBean deviceServer = serverMap.get(device.getDeviceMacAddr());
                    ApiBind.getInstance()
                            .authDevice(device.getDeviceMacAddr(), String.valueOf(device.getProductId()))
                            .subscribe(new Action1<RouterBean>() {
                                @Override
                                public void call(RouterBean routerBean) {
                                    // After auth succeeds, the server parsed from this device's
                                    // reply is stored when one exists, then manual mode follows.
                                    if (deviceServer != null) {
                                        HeTBindApi.getInstance().getBindApi().setServerBean(deviceServer);
                                    }
                                    onManualMode();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    if (throwable != null) {
                                        throwable.printStackTrace();
                                        tips(throwable.getMessage());
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Tells the manager to switch to manual mode and then releases it; the reflection exceptions
     * the manager declares are only printed.
     */
    public void onManualMode() {
        try {
            HetNewBindSdkManager.getInstance().callManualModel();
            HetNewBindSdkManager.getInstance().release();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the callback stops the 2-second rebroadcast; the activity is then unbound from the
     * UDP manager, and errors from that are printed.
     */
    private void release() {
        handler.removeCallbacks(scanable);
        try {
            UdpDataManager.getInstance().unBind(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void disableTextProgress() {
        if (header.getVisibility() != View.GONE) {
            header.setVisibility(View.GONE);
        }
    }

    private void inableTextProgress() {
        if (header.getVisibility() == View.GONE) {
            header.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void receive(PacketModel data) {
        if (null == data)
            return;
        // Only discover replies are handled; runOnUiThread moves the work to the main thread, so
        // the list, the MAC set, serverMap and the adapter are changed there.
        if (GATEWAY_DISCOVER_REPLY == data.getCommand()) {
            //收到dev 回复
            runOnUiThread(() -> processAppScanAction(data));
        }
    }

    private void processAppScanAction(PacketModel data) {
        String macAddr = data.getMacAddr();

        if (TextUtils.isEmpty(macAddr))
            return;

        // The MAC is recorded before the device info and type checks, so a MAC whose reply fails
        // them is also ignored in every later round.
        if (scanDevSet.contains(macAddr))
            return;
        scanDevSet.add(macAddr);

        UdpDeviceDataBean retData = data.getDeviceInfo();
        if (retData == null) {
            return;
        }

        if (retData.getDeviceType() != HetNewBindSdkManager.localServerDeviceType) {
            return;
        }

        DeviceProductBean bean = new DeviceProductBean();
        // Reset so a reply without a valid body cannot reuse the server parsed for the previous
        // device.
        server = null;
        parseData(bean, data);
        if (server != null) {
            serverMap.put(retData.getDeviceMac(), server);
        }
        // Every entry gets the same placeholder name string, and the device MAC also serves as the
        // product code.
        bean.setProductName(getResources().getString(R.string.bind_local_search_nofound_dev));
        bean.setProductCode(retData.getDeviceMac());
        bean.setDeviceMacAddr(retData.getDeviceMac());
        bean.setDeviceTypeId(retData.getDeviceType());
        bean.setDeviceSubtypeId(retData.getDeviceSubType());
        bean.setProductIcon("http://download.easyicon.net/png/1122499/64/");

        list.add(bean);
        scanAdpter.setListAll(list);
    }

    /**
     * 包体：服务器IP 4 bytes + 端口 2 bytes + 产品ID 4 bytes
     */

    private void parseData(DeviceProductBean dev, PacketModel packetModel) {
        if (null == packetModel)
            return;
        byte[] body = packetModel.getBody();

        if (body == null || body.length < 4 + 2 + 4)
            return;

        int serverPortLocal;
        String serverHostLocal;
        // ByteBuffer reads big-endian; the port is masked to unsigned, so bytes C3 50 give 50000
        // instead of -15536. Bodies shorter than 10 bytes are skipped above, leaving server null,
        // and any trailing bytes beyond 10 are ignored.
        ByteBuffer bb = ByteBuffer.wrap(body);
        byte[] arrServer = new byte[4];
        bb.get(arrServer);
        serverHostLocal = IpUtils.binaryArray2Ipv4Address(arrServer);
        serverPortLocal = bb.getShort() & 0xFFFF;
        int pid = bb.getInt();
        dev.setProductId(pid);
        server = new ServerInfoBean(serverHostLocal, serverPortLocal, pid);
        server.setLocalServerIp(packetModel.getIp());
        Logc.e("===uu 本地服务器IP：" + serverHostLocal + ":" + serverPortLocal);
    }

    /**
     * Used only to schedule scanable on the thread that created the activity; handleMessage adds
     * nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 配网可发送指令
     */
    private Runnable scanable = new Runnable() {

        @Override
        public void run() {
            //访问当前局域网中的一台gateway
            GenerateOpenPacket generatePacketModel = new GenerateOpenPacket();
            // Each broadcast gets a fresh frame number from ByteUtils.calcFrameNumber before the
            // packet is built.
            generatePacketModel.setFrameNo(ByteUtils.calcFrameNumber());
            PacketModel packetModel = generatePacketModel.generate(GATEWAY_DISCOVER);
            PacketUtils.out(packetModel);
            try {
                UdpDataManager.getInstance().send(packetModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rescheduling happens even when send throws, so the scan keeps repeating every 2000
            // ms until release removes the callback.
            handler.postDelayed(scanable, 2000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

}
