/*
 * Classifies the chipset platform once, at class load, by comparing Build.HARDWARE with fixed
 * lists of hardware names. Matching is whole-string and case-insensitive, so "MT6582" matches but
 * "mt6582m" does not. A device whose hardware name matches no entry has every flag false.
 */
package com.renralia.cmcc.number.dualcard;

import android.os.Build;
import android.util.Log;

public class DeviceUtils {
  
  private static final String[] MTK_HARDWARE = new String[] {
    "mt6572", "mt6575", "mt6582", "mt6589", "mt8389", "mt6577", "mt6592",
    "mt6735",
  };
  
  private static final String[] SPRD_HARDWARE = new String[] {
    "sc8825", "sc6825", "sc6825c", "sc7710", "sc6820", "sc8830",
  };
  
  /**
   * Matches only a hardware name that is exactly "qcom".
   */
  private static final String[] QCOM_HARDWARE = new String[] {
      "qcom", 
  };
  
  private static final String OS_HARDWARE = Build.HARDWARE;
  private static boolean checkArrays(String[] list, String hardWare) {
    Log.d("DeviceDebug", "OS_HARDWARE:"+hardWare);
    if (list == null || hardWare == null) {
      return false;
    }
    for (String items : list) {
      if (hardWare.equalsIgnoreCase(items)) {
        return true;
      }
    }
    return false;
  }
  /**
   * Static fields initialise in textual order. If these flags were moved above the arrays,
   * checkArrays would see null arrays and return false.
   */
  public static final boolean IS_MTK = checkArrays(MTK_HARDWARE, OS_HARDWARE);
  public static final boolean IS_SPRD = checkArrays(SPRD_HARDWARE, OS_HARDWARE);
/*平台判断*/
  public static final boolean IS_QCOM = checkArrays(QCOM_HARDWARE, OS_HARDWARE);
}
