/*
 * Declares a single callback, create, which is handed a SwipeMenu instance.
 */
package com.renralia.cmcc.number.view.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);

}
