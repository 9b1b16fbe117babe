/*
 * Holds the strings one call-log row displays, all computed once in the constructor.
 */
package com.renralia.cmcc.number.fra.adapter;

import android.content.Context;

import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.util.Utils;

import java.util.Calendar;

public class CategoryItem {
    public String hourTime;
    public String duration;
    public int type;
    public String number;
    public String subString;
    
    public CategoryItem(Context context, long date, int type, int duration, String number) {
        this.type = type;
        // Shows whole minutes, truncated, only above 60; anything up to 60 shows as 1. For
        // example, 150 gives "2", while 60 and 0 give "1".
        this.duration = duration > 60 ? duration/60+context.getString(R.string.duration_minter) 
                : "1"+context.getString(R.string.duration_minter);
        this.number = number;
        if (Utils.isContainVice(number)) {
            // Numbers accepted by Utils.isContainVice get the substring resource followed by their
            // sixth character, so they need at least six characters.
            this.subString = context.getString(R.string.substring)+number.substring(5, 6);
        } else {
            this.subString = context.getString(R.string.main_number_dial);
        }
        caluTime(date);
    }
    private void caluTime(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        int minute = c.get(Calendar.MINUTE);
        // Uses a 24-hour hour without padding and a zero-padded minute in the default time zone,
        // such as 9:05 or 14:30.
        hourTime = c.get(Calendar.HOUR_OF_DAY) +":"+(minute < 10 ? "0" + minute : minute);
        
    }
    
    public String getHourTime() {
        return this.hourTime;
    }
    public String getDuration() {
        return this.duration;
    }

    public String getSubString() {
        return this.subString;
    }
    
    public int getType() {
        return this.type;
    }
}
