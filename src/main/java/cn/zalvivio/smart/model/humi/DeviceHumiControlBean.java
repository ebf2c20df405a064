/*
 * Holds nine device control settings as ints and turns them into the JSON command text that
 * sendJson returns. getUpdateFlag packs one 0/1 input per setting into a bitmask and setUpdateFlag
 * stores it. sendJson then writes the mask as four hex digits after the settings and a fixed
 * Reserved entry. Calls must go in that order, because sendJson reads only the stored field, which
 * stays 0 and is sent as "0000" until setUpdateFlag runs. No value is range-checked anywhere.
 */
package cn.zalvivio.smart.model.humi;

import android.util.Log;

public class DeviceHumiControlBean {


    private static final String TAG = "DeviceHumiControlBean";
    private int deviceOnoff;//设备开关值
    private int humiditySet;//加湿设置
    private int atomizeSet;//是否雾化设置
    private int setLightBrightness;// 设置照明亮度
    private int buzzerReminder;//提示音设置
    private int UVLampConfigure;//配置杀菌灯
    private int PTCSet;//PTC设置
    private int setRedLightBrightness;//设置红色模式灯亮度
    private int windspeedSet;//风速设置

    /**
     * Bitmask with bit 0 for deviceOnoff up to bit 8 for windspeedSet. Neither constructor touches
     * it and it has no getter, so sendJson is its only reader.
     */
    private int updateFlag;

    public DeviceHumiControlBean() {
    }

    /**
     * Parameters run in the same order as the bits of getUpdateFlag, so both argument lists can be
     * filled from the same values.
     */
    public DeviceHumiControlBean(int deviceOnoff, int humiditySet, int atomizeSet, int setLightBrightness, int buzzerReminder, int UVLampConfigure, int PTCSet, int setRedLightBrightness, int windspeedSet) {
        this.deviceOnoff = deviceOnoff;
        this.humiditySet = humiditySet;
        this.atomizeSet = atomizeSet;
        this.setLightBrightness = setLightBrightness;
        this.buzzerReminder = buzzerReminder;
        this.UVLampConfigure = UVLampConfigure;
        this.PTCSet = PTCSet;
        this.setRedLightBrightness = setRedLightBrightness;
        this.windspeedSet = windspeedSet;
    }
    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public int getDeviceOnoff() {
        return deviceOnoff;
    }

    public void setDeviceOnoff(int deviceOnoff) {
        this.deviceOnoff = deviceOnoff;
    }

    public int getHumiditySet() {
        return humiditySet;
    }

    public void setHumiditySet(int humiditySet) {
        this.humiditySet = humiditySet;
    }

    public int getAtomizeSet() {
        return atomizeSet;
    }

    public void setAtomizeSet(int atomizeSet) {
        this.atomizeSet = atomizeSet;
    }

    public int getSetLightBrightness() {
        return setLightBrightness;
    }

    public void setSetLightBrightness(int setLightBrightness) {
        this.setLightBrightness = setLightBrightness;
    }

    public int getBuzzerReminder() {
        return buzzerReminder;
    }

    public void setBuzzerReminder(int buzzerReminder) {
        this.buzzerReminder = buzzerReminder;
    }

    public int getUVLampConfigure() {
        return UVLampConfigure;
    }

    public void setUVLampConfigure(int UVLampConfigure) {
        this.UVLampConfigure = UVLampConfigure;
    }

    public int getPTCSet() {
        return PTCSet;
    }

    public void setPTCSet(int PTCSet) {
        this.PTCSet = PTCSet;
    }

    public int getSetRedLightBrightness() {
        return setRedLightBrightness;
    }

    public void setSetRedLightBrightness(int setRedLightBrightness) {
        this.setRedLightBrightness = setRedLightBrightness;
    }

    public int getWindspeedSet() {
        return windspeedSet;
    }

    public void setWindspeedSet(int windspeedSet) {
        this.windspeedSet = windspeedSet;
    }


    /**
     * Leaves out updateFlag, so this text cannot be used to check the mask that sendJson will
     * send.
     */
    @Override
    public String toString() {
        return "DeviceHumiControlBean{" +
                "deviceOnoff=" + deviceOnoff +
                ", humiditySet=" + humiditySet +
                ", atomizeSet=" + atomizeSet +
                ", setLightBrightness=" + setLightBrightness +
                ", buzzerReminder=" + buzzerReminder +
                ", UVLampConfigure=" + UVLampConfigure +
                ", PTCSet=" + PTCSet +
                ", setRedLightBrightness=" + setRedLightBrightness +
                ", windspeedSet=" + windspeedSet +
                '}';
    }

    /**
     * Builds the command by string concatenation rather than with a JSON library. Keys start with
     * a capital letter, and each setting is a bare decimal number, so a negative value appears as
     * -1 without quotes. Reserved is always the string "00000". Only the low 16 bits of updateFlag
     * reach the output, as lower-case hex digits from Character.forDigit.
     */
    public String sendJson() {
        // The logged text uses lower-case keys and has no wind speed entry, so it differs from the
        // string returned below.
        Log.e(TAG, "sendJson: " +
                "{\"deviceOnoff\":" + deviceOnoff +
                ", \"humiditySet\":" + humiditySet +
                ", \"atomizeSet\":" + atomizeSet +
                ", \"setLightBrightness\":" + setLightBrightness +
                ", \"buzzerReminder\":" + buzzerReminder +
                ", \"UVLampConfigure\":" + UVLampConfigure +
                ", \"PTCSet\":" + PTCSet +
                ", \"SetRedLightBrightness\":" + setRedLightBrightness +
                ", \"Reserved\":\"00000\"" +
                ", \"updateFlag\":\"" + Character.forDigit((updateFlag >> 4) & 0xf, 16) + Character.forDigit(updateFlag & 0xf, 16) + Character.forDigit((updateFlag >> 12) & 0xf, 16) + Character.forDigit((updateFlag >> 8) & 0xf, 16) + "\"}");
        // updateFlag is written low byte first, high nibble before low nibble, and each nibble is
        // one hex digit. Example: deviceOnOff, buzzerReminder and windSpeedSet set gives 1 + 16
        // + 256 = 273 = 0x0111, written as "1101". Each nibble is always one character.
        return "{\"DeviceOnoff\":" + deviceOnoff +
                ", \"HumiditySet\":" + humiditySet +
                ", \"AtomizeSet\":" + atomizeSet +
                ", \"SetLightBrightness\":" + setLightBrightness +
                ", \"BuzzerReminder\":" + buzzerReminder +
                ", \"UVLampConfigure\":" + UVLampConfigure +
                ", \"PTCSet\":" + PTCSet +
                ", \"SetRedLightBrightness\":" + setRedLightBrightness +
                ", \"WindSpeedSet\":" + windspeedSet +
                ", \"Reserved\":\"00000\"" +
                ", \"updateFlag\":\"" + Character.forDigit((updateFlag >> 4) & 0xf, 16) + Character.forDigit(updateFlag & 0xf, 16) + Character.forDigit((updateFlag >> 12) & 0xf, 16) + Character.forDigit((updateFlag >> 8) & 0xf, 16) + "\"}";
    }

    /**
     * Works only from its arguments and does not store the result, so pass the result to
     * setUpdateFlag. Each input is shifted to its own bit and the results are added, so only 0 or
     * 1 keeps the bits apart. For example, humiSet=1 and PTCSet=1 give 2 + 64 = 66 = 0x42, which
     * sendJson writes as "4200", while deviceOnOff=2 would land on the humiSet bit.
     */
    public int getUpdateFlag(int deviceOnOff, int humiSet, int atomizeSet, int setLightBrightness, int buzzerReminder, int UVLampConfigure, int PTCSet, int setRedlightBrightness, int windSpeedSet) {
        return (deviceOnOff << 0) + (humiSet << 1) + (atomizeSet << 2) + (setLightBrightness << 3)
                + (buzzerReminder << 4) + (UVLampConfigure << 5) + (PTCSet << 6)
                + (setRedlightBrightness << 7) + (windSpeedSet << 8);
    }


}
