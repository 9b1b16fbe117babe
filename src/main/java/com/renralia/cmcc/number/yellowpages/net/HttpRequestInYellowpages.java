/*
 * Sends two kinds of search request, by keyword and nearby, and parses their JSON replies. Each
 * search method fills a TreeMap with fifteen shared device, product and location parameters plus
 * its own extras. It hands the map to HttpUtils.sendByJson as a POST to its endpoint, with the
 * caller's callback. The two parsers are separate from the requests: they take reply text as a
 * string and return a BeanOfSearchResult.
 */
package com.renralia.cmcc.number.yellowpages.net;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.renralia.cmcc.number.http.HttpUtils;
import com.renralia.cmcc.number.http.RequestCallBack;
import com.renralia.cmcc.number.util.DeviceInfoFactory;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequestInYellowpages {
    public static final String TAG = "HttpRequestInYellowpages";  
    public static final String SERVER_ADDRESS = "http://yellowpages.example";
    public static final String YELLOWPAGES_SEARCH_BY_KEYWORDS = SERVER_ADDRESS + "/api/s";
    public static final String YELLOWPAGES_SEARCH_NEARBY = SERVER_ADDRESS + "/api/ns";
    /**
     * The constants from here down are the parameter names used as keys in the request map; the
     * values come from the search methods' arguments, DeviceInfoFactory, Build and the fixed
     * getters below.
     */
    public static final String PLATFORM_ID = "p"; // 平台ID，返回“80”
    public static final String PRODUCT_ID = "pcode"; // 插件商品编号"100014"
    public static final String CHANNEL_ID = "channel"; // 分发渠道标识 "h00006“
    public static final String VERSION_ID = "ver"; // 插件版本号
    public static final String IMSI = "imsi"; // 用户手机唯一识别号
    public static final String PHONE_NUMBER = "m"; // 手机号码
    public static final String PHONE_BRAND = "pb"; // 手机品牌
    public static final String PHONE_MODEL = "pm"; // 设备型号
    public static final String OPERATING_SYSTEM = "os"; // 操作系统
    public static final String PROVINCE_ID = "ar";    // 限制获取城市编号
    public static final String CITY_ID = "c";         // 城市编号
    public static final String LATITUDE = "la";       // 位置纬度
    public static final String LONGTITUDE = "lo";     // 位置经度
    public static final String OFFSET = "o";          // 从第几条记录
    public static final String RETURN_LINE_COUNT = "r";  // 返回的记录条数
    public static final String KEYWORDS = "k";           // 搜索关键字
    public static final String SEARCH_TYPE = "type";    // 附近搜索类型
    public static final String SEARCH_RADIUS_FOR_SEARCH_TYPE = "longth"; // 搜索半径
    
    /**
     * Sends the shared parameters plus the keyword text; it returns nothing, and any reply reaches
     * the caller only through requestcallback.
     */
    public static void searchByKeywords(Context context, 
                                            String provinceID, 
                                            String cityID, 
                                            double latitude, 
                                            double longtitude, 
                                            int startIndex, 
                                            int nReturnLineCount, 
                                            String strKeywords, 
                                            RequestCallBack requestcallback) {
        // A TreeMap keeps entries sorted by key name, so the order in which they are put here does
        // not affect the map's iteration order.
        TreeMap<String, String> bindmap = new TreeMap<String, String>();
        bindmap.put(PLATFORM_ID, getPlatformID());
        bindmap.put(PRODUCT_ID, getProductID());
        bindmap.put(CHANNEL_ID, getChannelID());
        bindmap.put(VERSION_ID, DeviceInfoFactory.getVersionName(context));
        // The IMSI key is filled with the device UUID from DeviceInfoFactory, not with a value
        // read in this class.
        bindmap.put(IMSI, DeviceInfoFactory.getDeviceUuid(context));
        bindmap.put(PHONE_NUMBER, DeviceInfoFactory.getPhonenumber(context));
        bindmap.put(PHONE_BRAND, DeviceInfoFactory.getDeviceBrand());
        bindmap.put(PHONE_MODEL, Build.MODEL);
        bindmap.put(OPERATING_SYSTEM, DeviceInfoFactory.getDeviceVersion());
        // String.valueOf on a String returns the same text, and a null ID is sent as the four
        // letters null.
        bindmap.put(PROVINCE_ID, String.valueOf(provinceID));
        bindmap.put(CITY_ID, String.valueOf(cityID));
        // Coordinates go as plain decimal text, for example 39.9 becomes "39.9".
        bindmap.put(LATITUDE, Double.toString(latitude));
        bindmap.put(LONGTITUDE, Double.toString(longtitude));
        // Paging values go as text: startIndex 20 with nReturnLineCount 10 sends "20" and "10".
        bindmap.put(OFFSET, String.valueOf(startIndex));
        bindmap.put(RETURN_LINE_COUNT, String.valueOf(nReturnLineCount));
        bindmap.put(KEYWORDS, strKeywords);
        
        HttpUtils.sendByJson(YELLOWPAGES_SEARCH_BY_KEYWORDS, "POST", bindmap, requestcallback);
    }
    
    /**
     * A null reply returns an empty bean with no fields set. Otherwise the header's code, type and
     * k are read as strings, and total and tuijiannum are read as strings and then parsed as ints.
     * A missing key or unparsable number anywhere is logged, and the bean is returned as filled up
     * to that point.
     */
    public static BeanOfSearchResult parseJsonSearchResult(String strJson) {
        BeanOfSearchResult result = new BeanOfSearchResult();
        ArrayList<BeanOfSearchResultListItem> listItems = new ArrayList<BeanOfSearchResultListItem>();
        
        JSONObject jObj;
        try {
            if (null == strJson) {
            } else {
                jObj = new JSONObject(strJson);
                
                result.setCode(jObj.getString("code"));
                result.setType(jObj.getString("type"));
                result.setK(jObj.getString("k"));
                result.setTotal(Integer.parseInt(jObj.getString("total")));
                result.setTuijiannum(Integer.parseInt(jObj.getString("tuijiannum")));
                
                JSONArray jArray = jObj.getJSONArray("list");  
                for(int i=0; i < jArray.length(); i++)
                {
                    BeanOfSearchResultListItem item = new BeanOfSearchResultListItem();
 
                    // jObj is reused for each item, since the top-level object is no longer needed
                    // once the header has been read.
                    jObj = jArray.getJSONObject(i);  
                    item.setId(jObj.getString("id"));
                    item.setName(jObj.getString("name"));
                    item.setPhone(jObj.getString("phone"));
                    item.setAddress(jObj.getString("address"));
                    // dis must be integer text: "350" gives 350, while "350.5" throws and ends the
                    // parse; la and lo accept any decimal text.
                    item.setDis(Integer.parseInt(jObj.getString("dis")));
                    item.setLa(Double.parseDouble(jObj.getString("la")));
                    item.setLo(Double.parseDouble(jObj.getString("lo")));
                    listItems.add(item);
                }
                // The list is attached only after every item parses, so a single bad item leaves
                // the result without any list.
                result.setList(listItems);
            }
        } catch (Exception ex) {
           Log.e(TAG, ex.toString());
        }
        
        return result;
    }
    
    /**
     * Sends the same shared parameters as the keyword search, but with a search type and radius in
     * place of the keyword text.
     */
    public static void searchNearby(Context context, 
            String provinceID, 
            String cityID, 
            double latitude, 
            double longtitude, 
            int startIndex, 
            int nReturnLineCount, 
            String address_type, 
            int longth, 
            RequestCallBack requestcallback) {
        TreeMap<String, String> bindmap = new TreeMap<String, String>();
        bindmap.put(PLATFORM_ID, getPlatformID());
        bindmap.put(PRODUCT_ID, getProductID());
        bindmap.put(CHANNEL_ID, getChannelID());
        bindmap.put(VERSION_ID, DeviceInfoFactory.getVersionName(context));
        bindmap.put(IMSI, DeviceInfoFactory.getDeviceUuid(context));
        bindmap.put(PHONE_NUMBER, DeviceInfoFactory.getPhonenumber(context));
        bindmap.put(PHONE_BRAND, DeviceInfoFactory.getDeviceBrand());
        bindmap.put(PHONE_MODEL, Build.MODEL);
        bindmap.put(OPERATING_SYSTEM, DeviceInfoFactory.getDeviceVersion());
        bindmap.put(PROVINCE_ID, String.valueOf(provinceID));
        bindmap.put(CITY_ID, String.valueOf(cityID));
        bindmap.put(LATITUDE, Double.toString(latitude));
        bindmap.put(LONGTITUDE, Double.toString(longtitude));
        bindmap.put(OFFSET, String.valueOf(startIndex));
        bindmap.put(RETURN_LINE_COUNT, String.valueOf(nReturnLineCount));
        bindmap.put(SEARCH_TYPE, address_type);
        // The radius is sent as decimal text, for example 500 becomes "500".
        bindmap.put(SEARCH_RADIUS_FOR_SEARCH_TYPE, String.valueOf(longth));
        
        HttpUtils.sendByJson(YELLOWPAGES_SEARCH_NEARBY, "POST", bindmap, requestcallback);
    }
    
    /**
     * Reads the same item fields as the keyword parser, but only code and total from the header,
     * so type, k and tuijiannum stay unset. Null input, errors and partial results are handled in
     * the same way.
     */
    public static BeanOfSearchResult parseJsonSearchNearbyResult(String strJson) {
        BeanOfSearchResult result = new BeanOfSearchResult();
        ArrayList<BeanOfSearchResultListItem> listItems = new ArrayList<BeanOfSearchResultListItem>();
        
        JSONObject jObj;
        try 
        {
            if (null == strJson)
            {            	
            } 
            else
            {
                jObj = new JSONObject(strJson);
                
                result.setCode(jObj.getString("code"));
                result.setTotal(Integer.parseInt(jObj.getString("total")));
                
                JSONArray jArray = jObj.getJSONArray("list");  
                for(int i=0; i < jArray.length(); i++)
                {
                    BeanOfSearchResultListItem item = new BeanOfSearchResultListItem();
 
                    jObj = jArray.getJSONObject(i);  
                    item.setId(jObj.getString("id"));
                    item.setName(jObj.getString("name"));
                    item.setPhone(jObj.getString("phone"));
                    item.setAddress(jObj.getString("address"));
                    item.setDis(Integer.parseInt(jObj.getString("dis")));
                    item.setLa(Double.parseDouble(jObj.getString("la")));
                    item.setLo(Double.parseDouble(jObj.getString("lo")));
                    listItems.add(item);
                }
                result.setList(listItems);
            }
        } 
        catch (Exception ex)
        {
           Log.e(TAG, ex.toString());
        }
        
        return result;
    }
    
    /**
     * Fixed values sent with every request of both kinds.
     */
    public static String getPlatformID() {
        return "80";
    }
    
    public static String getProductID() {
        return "100014";
    }
    
    public static String getChannelID() {
        return "h00006";
    }
}
