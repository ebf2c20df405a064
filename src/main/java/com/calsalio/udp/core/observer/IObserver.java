package com.calsalio.udp.core.observer;

import com.calsalio.udp.wifi.model.PacketModel;

/**
 * Receives the UDP frames that UdpDataManager reads.
 */
public interface IObserver {
    void receive(PacketModel packet);
}
