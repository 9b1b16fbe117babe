/*
 * Holds one SMS message for display: address, text, a date kept as a string, and int codes for
 * type, send type, layout, show flag and order. The four constructors each fill a different subset
 * of fields, and any field a constructor leaves out keeps Java's default of 0. The setters can
 * change any field afterwards.
 */
package com.renralia.cmcc.number.bean;

public class MessageBean {

    private int type;

    private String address;

    private String content;

    private String date;

    private int layoutID;

    private int sendType;

    private int show;

    private int smsOrder;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getLayoutID() {
        return layoutID;
    }

    public void setLayoutID(int layoutID) {
        this.layoutID = layoutID;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getSmsOrder() {
        return smsOrder;
    }

    public void setSmsOrder(int smsOrder) {
        this.smsOrder = smsOrder;
    }

    /**
     * Leaves layoutID, show and smsOrder at 0.
     */
    public MessageBean(String address, String content, String date,
                       int type, int sendType) {
        super();
        this.address = address;
        this.content = content;
        this.date = date;
        this.type = type;
        this.sendType = sendType;

    }

    /**
     * Leaves type, show and smsOrder at 0.
     */
    public MessageBean(int layoutID, String address, String content,
                       String date, int sendType) {
        super();
        this.layoutID = layoutID;
        this.address = address;
        this.content = content;
        this.date = date;
        this.sendType = sendType;
    }

    /**
     * Leaves show and smsOrder at 0; the last three arguments are all ints in the order layoutID,
     * sendType, type, so a swapped argument still compiles.
     */
    public MessageBean(String address, String content, String date,
                       int layoutID, int sendType, int type) {
        super();
        this.address = address;
        this.content = content;
        this.date = date;
        this.layoutID = layoutID;
        this.sendType = sendType;
        this.type = type;
    }

    /**
     * Leaves layoutID at 0; the four trailing int arguments follow the order show, smsOrder,
     * sendType, type.
     */
    public MessageBean(String address, String content, String date,
                       int show, int smsOrder, int sendType, int type) {
        this.address = address;
        this.content = content;
        this.date = date;
        this.show = show;
        this.smsOrder = smsOrder;
        this.sendType = sendType;
        this.type = type;
    }


}
