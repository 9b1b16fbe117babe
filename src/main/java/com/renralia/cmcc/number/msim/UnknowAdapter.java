/*
 * Works like the single-card adapter but reports -1 as the card status.
 */
package com.renralia.cmcc.number.msim;

/**
 * 未知平台：不知道有几张卡（返回-1，由用户选择），短信和电话走系统默认接口
 */
public class UnknowAdapter extends SingleCardAdpter {

    @Override
    public int getMultiCardPhoneStatus() {
        return -1;
    }
}
