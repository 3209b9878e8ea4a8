package app.garvatix.bdsmdating;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "app.garvatix.bdsmdating";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "2.2.0";
  public static final String RC_APP_KEY = "YOUR_RC_APP_KEY";
  public static final String PAY_SKU_1_M = "garvatix_sub1";
  public static final String PAY_SKU_3_M = "garvatix_sub3";
  public static final String PAY_SKU_6_M = "garvatix_sub6";
  public static final String PAY_SKU_12_M = "garvatix_sub12";
}
