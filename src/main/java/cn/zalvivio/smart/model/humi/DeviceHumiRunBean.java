/*
 * Holds one snapshot of seven int device run values. It can be filled through the seven-argument
 * constructor, or created empty and filled by setters. toString prints all seven values. Nothing
 * here converts units or checks ranges, so values are kept exactly as given.
 */
package cn.zalvivio.smart.model.humi;

public class DeviceHumiRunBean {
    private int workState;//工作状态
    private int humidity;//湿度
    private int temperature;//温度
    private int lightBrightness;//灯亮度
    private int redLightBrightness;//红灯亮度
    private int sensorState;//传感器状态
    private int waterState;//缺水状态

    /**
     * The empty constructor leaves all seven values at 0, so a 0 reading cannot be told from one
     * never set.
     */
    public DeviceHumiRunBean() {
    }

    /**
     * Arguments follow the field order, the same order toString prints them in. A swapped pair of
     * ints compiles without any warning.
     */
    public DeviceHumiRunBean(int workState, int humidity, int temperature, int lightBrightness, int redLightBrightness, int sensorState, int waterState) {
        this.workState = workState;
        this.humidity = humidity;
        this.temperature = temperature;
        this.lightBrightness = lightBrightness;
        this.redLightBrightness = redLightBrightness;
        this.sensorState = sensorState;
        this.waterState = waterState;
    }


    public int getWorkState() {
        return workState;
    }

    public void setWorkState(int workState) {
        this.workState = workState;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getLightBrightness() {
        return lightBrightness;
    }

    public void setLightBrightness(int lightBrightness) {
        this.lightBrightness = lightBrightness;
    }

    public int getSensorState() {
        return sensorState;
    }

    public void setSensorState(int sensorState) {
        this.sensorState = sensorState;
    }

    public int getRedLightBrightness() {
        return redLightBrightness;
    }

    public void setRedLightBrightness(int redLightBrightness) {
        this.redLightBrightness = redLightBrightness;
    }

    public int getWaterState() {
        return waterState;
    }

    public void setWaterState(int waterState) {
        this.waterState = waterState;
    }

    @Override
    public String toString() {
        return "DeviceHumiRunBean{" +
                "workState=" + workState +
                ", humidity=" + humidity +
                ", temperature=" + temperature +
                ", lightBrightness=" + lightBrightness +
                ", redLightBrightness=" + redLightBrightness +
                ", sensorState=" + sensorState +
                ", waterState=" + waterState +
                '}';
    }
}
