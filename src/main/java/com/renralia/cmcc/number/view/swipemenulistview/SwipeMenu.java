package com.renralia.cmcc.number.view.swipemenulistview;

/**
 * 侧滑菜单，由SwipeMenuCreator创建菜单项
 */
public class SwipeMenu {

}
