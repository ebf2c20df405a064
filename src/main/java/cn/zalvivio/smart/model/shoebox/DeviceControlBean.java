/*
 * Carries one set of shoe-box control settings as plain int fields, read and written through
 * getters and setters, and is Serializable so the whole set can be passed as one object. Beyond
 * the fields, it has two independent helpers. setUpdateFlag turns a 16-bit number into four hex
 * digits of text, and getUpdateFlagDatas packs an array of flags into one int. Neither helper
 * reads or writes the other control fields.
 */
package cn.zalvivio.smart.model.shoebox;

import java.io.Serializable;

public class DeviceControlBean implements Serializable{

    private int WorkMode;//工作模式
    private int ClassifyHotDryTime;//烘干时间
    private int stop;
    private int Incense;
    private int Deodorant;
    private int AirDry;//风干
    private int Sterilize;//消毒
    private int FactorySetting;//工厂设置
    private int LogoBrightness;
    private int CleanStatisticalInfo;
    private int RequestConfig;
    private int HotDry;//烘干
    private int SetHottest;//最高温度
    private int Reset;//重置
    private int updateFlagData;

    public int getWorkMode() {
        return WorkMode;
    }

    public void setWorkMode(int workMode) {
        WorkMode = workMode;
    }

    public int getClassifyHotDryTime() {
        return ClassifyHotDryTime;
    }

    public void setClassifyHotDryTime(int classifyHotDryTime) {
        ClassifyHotDryTime = classifyHotDryTime;
    }

    public int getStop() {
        return stop;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    public int getIncense() {
        return Incense;
    }

    public void setIncense(int incense) {
        Incense = incense;
    }

    public int getDeodorant() {
        return Deodorant;
    }

    public void setDeodorant(int deodorant) {
        Deodorant = deodorant;
    }

    public int getAirDry() {
        return AirDry;
    }

    public void setAirDry(int airDry) {
        AirDry = airDry;
    }

    public int getSterilize() {
        return Sterilize;
    }

    public void setSterilize(int sterilize) {
        Sterilize = sterilize;
    }

    public int getFactorySetting() {
        return FactorySetting;
    }

    public void setFactorySetting(int factorySetting) {
        FactorySetting = factorySetting;
    }

    public int getLogoBrightness() {
        return LogoBrightness;
    }

    public void setLogoBrightness(int logoBrightness) {
        LogoBrightness = logoBrightness;
    }

    public int getCleanStatisticalInfo() {
        return CleanStatisticalInfo;
    }

    public void setCleanStatisticalInfo(int cleanStatisticalInfo) {
        CleanStatisticalInfo = cleanStatisticalInfo;
    }

    public int getRequestConfig() {
        return RequestConfig;
    }

    public void setRequestConfig(int requestConfig) {
        RequestConfig = requestConfig;
    }

    public int getHotDry() {
        return HotDry;
    }

    public void setHotDry(int hotDry) {
        HotDry = hotDry;
    }

    public int getSetHottest() {
        return SetHottest;
    }

    public void setSetHottest(int setHottest) {
        SetHottest = setHottest;
    }

    public int getReset() {
        return Reset;
    }

    public void setReset(int reset) {
        Reset = reset;
    }

    private transient long updateFlag1;
    private String updateFlag;
    /**
     * Keeps only the low 16 bits of para and swaps its two bytes, keeping the nibble order inside
     * each byte; for example 0x1234 gives b1=3, b2=4, b3=1, b4=2 and so the text 3412. Each nibble
     * is 0 to 15 and becomes exactly one lowercase hex character, so the result is always four
     * characters long.
     */
    public void setUpdateFlag(int para) {
        int b1 = (para >> 4) & 0xF;
        String value1=""+Integer.toHexString(b1);

        int b2 = para & 0xF;
        String value2=""+Integer.toHexString(b2);

        int b3 = (para >> 12) & 0xF;
        String value3=""+Integer.toHexString(b3);

        int b4 = (para >> 8) & 0xF;
        String value4=""+Integer.toHexString(b4);

        updateFlag= value1+value2+value3+value4;

    }
    public String getUpdateFlag() {
        return updateFlag;
    }

    //计算updateFlag的值    传入的参数格式如{0,0,0,1,0,0,0,0}
    public int getUpdateFlagDatas( int[] control ){
        int updata = 0;
        // Adds control[i] shifted left by i, so index 0 is the lowest bit: {0,0,0,1,0,0,0,0} gives
        // 1<<3 = 8. Entries are summed rather than ORed, so a value of 2 at index 1 adds 4, and an
        // empty array gives 0.
        for ( int i =0 ; i<control.length ; i++){
            updata = updata + (control[i]<<i);
        }

        return updata;
    }
}
