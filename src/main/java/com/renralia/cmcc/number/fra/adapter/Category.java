package com.renralia.cmcc.number.fra.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One day group of call-log rows. Index 0 is the group's title row and the CategoryItem rows
 * follow, so getCount is the number of items plus one.
 */
public class Category {
    private String title;
    private List<CategoryItem> items = new ArrayList<CategoryItem>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addItem(CategoryItem item) {
        items.add(item);
    }

    /**
     * 0 gives the title, 1 to getCount()-1 give the items in the order they were added.
     */
    public Object getItem(int position) {
        if (position == 0) {
            return title;
        }
        return items.get(position - 1);
    }

    public int getCount() {
        return items.size() + 1;
    }
}
