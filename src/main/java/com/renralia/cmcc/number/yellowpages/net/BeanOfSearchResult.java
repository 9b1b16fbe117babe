package com.renralia.cmcc.number.yellowpages.net;

import java.util.ArrayList;

/**
 * 黄页搜索结果：返回码、类型、关键字、总数、推荐数和结果列表
 */
public class BeanOfSearchResult {
    private String code;
    private String type;
    private String k;
    private int total;
    private int tuijiannum;
    private ArrayList<BeanOfSearchResultListItem> list;

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setK(String k) {
        this.k = k;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTuijiannum(int tuijiannum) {
        this.tuijiannum = tuijiannum;
    }

    public ArrayList<BeanOfSearchResultListItem> getList() {
        return list;
    }

    public void setList(ArrayList<BeanOfSearchResultListItem> list) {
        this.list = list;
    }
}
