package cn.zalvivio.smart;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "cn.zalvivio.smart.permission.JPUSH_MESSAGE";
  }
}
