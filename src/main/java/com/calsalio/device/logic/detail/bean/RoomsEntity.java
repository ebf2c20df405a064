/*
 * Serializable room row for the room picker. DeviceRoomListActivity builds one for each distinct
 * room id in the user's device list.
 */
package com.calsalio.device.logic.detail.bean;

import java.io.Serializable;

/**
 * 房间；chooseRoom 表示设备所在的房间
 */
public class RoomsEntity implements Serializable {

    private String roomId;
    private String roomName;
    /**
     * When true, tapping the row closes the picker without sending an update.
     */
    private boolean chooseRoom;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public boolean isChooseRoom() {
        return chooseRoom;
    }

    public void setChooseRoom(boolean chooseRoom) {
        this.chooseRoom = chooseRoom;
    }
}
