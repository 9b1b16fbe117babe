/*
 * Chooses the PlatformAdapter for the device. Two stored card preferences can force
 * SingleCardAdpter. Otherwise Build.HARDWARE is matched by prefix against the MTK list, then the
 * SPRD list, then the qcom list, with UnknowAdapter as the fallback. setContext must be called
 * before getPlatformAdapter because the preference reads use that context. Each call builds a new
 * adapter without setting its context, subId or platform string; the caller sets these.
 */
package com.renralia.cmcc.number.msim;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.renralia.cmcc.number.util.PreferenceUtils;

public class PlatformAdapterFactory {

    private static PlatformAdapterFactory sPlatformAdapterFactory = new PlatformAdapterFactory();// 平台适配基类工厂
    public static final int TYPE_MTK = 0;
    public static final int TYPE_SPREAD = 1;
    public static final int TYPE_UNKNOWN = -1;

    /**
     * Entries are tested in array order with startsWith, so the short "mt" entry already matches
     * any value beginning with "mt", such as "mt6580", before the longer entries are reached.
     */
    private static final String[] MTK_HARDWARE = {
            "mt", "mt6572", "mt6575", "mt6582", "mt6589", "mt8389",
            "mt6577", "mt6592", "mt6735"
    };

    /**
     * The same holds here: "sc" matches any hardware string starting with "sc", such as "sc9830".
     */
    private static final String[] SPRD_HARDWARE = {
            "sc", "sc8825", "sc6825", "sc6825c", "sc7710", "sc6820", "sc8830"
    };

    private static final String[] QCOM_HARDWARE = {
            "qcom"
    };
    private static final String[] SAMXIN = {
        "smdk"
    };
    private Context mContext;

    private PlatformAdapterFactory() {
    }

    public static PlatformAdapterFactory getInstance() {
        return sPlatformAdapterFactory;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * 获取对应平台的解决方案
     * @return
     */
    public PlatformAdapter getPlatformAdapter() {
        PlatformAdapter platfromAdapter = null;
        String hardWare = Build.HARDWARE;
        Log.e("xx", "getPlatformAdapter 1111 " );      
        // Card mode 1 skips all hardware detection. The main-SIM check below is consulted only
        // when the mode is not 1, and a main-SIM value of 0 also picks SingleCardAdpter.
        if(PreferenceUtils.getPhoneCardMode(mContext)==1){
            platfromAdapter = new SingleCardAdpter();
        }else{
            Log.e("xx", "getPlatformAdapter 2222 " );            
            if(PreferenceUtils.getMainSimCard(mContext)==0){
                platfromAdapter = new SingleCardAdpter();
            }else{
                Log.e("xx", "getPlatformAdapter 3333 " );      
                if (hardWare == null) {
                    platfromAdapter = new UnknowAdapter();
                } else {
                    Log.e("xx", "getPlatformAdapter 4444 " );   
                    try {
                        // 找到匹配的平台后不再检查后面的平台
                        for (String hare : MTK_HARDWARE) {
                            // Matching is case-sensitive: a value such as "MT6735" matches no list
                            // and ends up with UnknowAdapter.
                            if (hardWare.startsWith(hare)) {
                                platfromAdapter = new MTKPlatformAdapter();
                                break;
                            }
                        }
                        if (platfromAdapter == null) {
                            Log.e("xx", "getPlatformAdapter 5555 " );           
                            for (String hare : SPRD_HARDWARE) {
                                if (hardWare.startsWith(hare)) {
                                    platfromAdapter = new SpreadPlatformAdapter();
                                    break;
                                }
                            }
                        }
                        if (platfromAdapter == null) {
                     	    Log.e("xx", "getPlatformAdapter 6666 " );
                            for (String hare : QCOM_HARDWARE) {
                                if (hardWare.startsWith(hare)) {
                                    platfromAdapter = new QcomAdapter();
                                    break;
                                }
                            }
                        }
                        if (platfromAdapter == null) {
                            Log.e("xx", "getPlatformAdapter 7777 " );
                        }
                    } catch (Throwable throwable) {
                    }
                    // This is reached both when no list matched and when the try block threw,
                    // because the empty catch leaves the variable as it was. So the method never
                    // returns null.
                    if (platfromAdapter == null) {
                    	Log.e("xx", "getPlatformAdapter 8888 " );
                        platfromAdapter = new UnknowAdapter();
                    }
                }
            }
        }
        return platfromAdapter;
    }
}
