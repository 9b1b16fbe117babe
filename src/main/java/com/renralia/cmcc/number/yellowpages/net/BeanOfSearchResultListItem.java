package com.renralia.cmcc.number.yellowpages.net;

/**
 * 黄页搜索结果中的一条：名称、电话、地址、距离和经纬度
 */
public class BeanOfSearchResultListItem {
    private String id;
    private String name;
    private String phone;
    private String address;
    private int dis;
    private double la;
    private double lo;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDis(int dis) {
        this.dis = dis;
    }

    public double getLa() {
        return la;
    }

    public void setLa(double la) {
        this.la = la;
    }

    public double getLo() {
        return lo;
    }

    public void setLo(double lo) {
        this.lo = lo;
    }
}
