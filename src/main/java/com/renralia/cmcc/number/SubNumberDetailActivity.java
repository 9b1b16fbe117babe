/*
 * Shows the sub-number info layout; the back arrow finishes the activity and no other view on the
 * screen is wired to code.
 */
package com.renralia.cmcc.number;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class SubNumberDetailActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subnumber_info);
		findViewById(R.id.back_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	

}
