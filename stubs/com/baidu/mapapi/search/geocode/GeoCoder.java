// Stand-in for the Baidu map SDK's GeoCoder (com.baidu.mapapi.search.geocode), which cannot be had
// here. A reverse geocode hands on to android.location.Geocoder (with the context that
// SDKInitializer was given): the first address line becomes the address, its admin area the
// province and its locality the city. The result reaches the listener on the main thread;
// no address, or a failing geocoder, gives RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                try {
                    List<Address> addresses = new Geocoder(SDKInitializer.getContext())
                            .getFromLocation(option.location.latitude, option.location.longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        result.error = SearchResult.ERRORNO.NO_ERROR;
                        result.address = address.getAddressLine(0);
                        result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
                        result.addressDetail.province = address.getAdminArea();
                        result.addressDetail.city = address.getLocality();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
