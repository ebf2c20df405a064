package cn.zalvivio.smart.model;

/**
 * An error property of a device (AlarmApi.getPropertyList); nothing reads its fields.
 */
public class PropertyBean {
}
