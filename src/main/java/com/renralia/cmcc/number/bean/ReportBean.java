/*
 * Carries one report record as plain strings: coordinates, the user's own number, a virtual
 * number, the reported number, an event type and a date. No value is parsed or checked here, so
 * callers choose the number and date formats. The full constructor fills every field. The
 * three-argument one fills only the reported number, event and date. The no-argument one leaves
 * everything for the setters.
 */
package com.renralia.cmcc.number.bean;

public class ReportBean {

    /**
     * 上报经度
     */
    private String longitude;

    /**
     * 上报纬度
     */
    private String latitude;

    /**
     * 手机号码
     */
    private String mnum;

    /**
     * 虚拟号
     */
    private String vnum;

    /**
     * 上报号码
     */
    private String thirdNum;

    /**
     * 事件类型
     */
    private String eventType;

    /**
     * 上报日期
     */
    private String reportDate;

    /**
     * Every field starts as null until a setter assigns it.
     */
    public ReportBean() {
    }

    /**
     * @param longitude 经度
     * @param latitude  纬度
     * @param mnum      手机号
     * @param vnum      虚拟号
     * @param thirdNum  电话号码
     * @param eventType 事件类型
     * @param reportDate 上报日期
     */
    public ReportBean(String longitude, String latitude, String mnum,
                      String vnum, String thirdNum, String eventType,
                      String reportDate) {
        super();
        this.longitude = longitude;
        this.latitude = latitude;
        this.mnum = mnum;
        this.vnum = vnum;
        this.thirdNum = thirdNum;
        this.eventType = eventType;
        this.reportDate = reportDate;
    }

    /**
     * Only the reported number, event type and date are set; longitude, latitude, mnum and vnum
     * stay null.
     */
    public ReportBean(String thirdNum, String eventType, String reportDate) {
        this.thirdNum = thirdNum;
        this.eventType = eventType;
        this.reportDate = reportDate;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getMnum() {
        return mnum;
    }

    public void setMnum(String mnum) {
        this.mnum = mnum;
    }

    public String getThirdNum() {
        return thirdNum;
    }

    public void setThirdNum(String thirdNum) {
        this.thirdNum = thirdNum;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public String getVnum() {
        return vnum;
    }

    public void setVnum(String vnum) {
        this.vnum = vnum;
    }
}
