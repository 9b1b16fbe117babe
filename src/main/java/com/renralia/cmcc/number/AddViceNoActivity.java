/*
 * Shows the add-ViceNo screen as a small menu. onCreate inflates the layout and then runs
 * initViews, which makes the activity itself the click listener of four views. onClick routes by
 * view id: the back image closes the screen, and the other three views each start their own
 * activity.
 */
package com.renralia.cmcc.number;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 添加副号
 */
public class AddViceNoActivity extends Activity implements View.OnClickListener {

	private ImageView btnBack;
	private Button btnNewViceNo,btnBinDing;
	private TextView btnDetails;
	
	private void initViews(){
		btnBack = (ImageView) findViewById(R.id.act_vice_no_back);
		btnNewViceNo = (Button) findViewById(R.id.act_vice_no_btn_new_vice_no);
		btnBinDing = (Button) findViewById(R.id.act_vice_no_btn_binding_vice_no);
		btnDetails = (TextView) findViewById(R.id.act_vice_no_tv_details);
		btnBack.setOnClickListener(this);
		btnNewViceNo.setOnClickListener(this);
		btnBinDing.setOnClickListener(this);
		btnDetails.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_vice_no);
		initViews();
	}

	
	@Override
	public void onClick(View v) {
		// Ids are matched against the four views wired in initViews, and any other id falls to
		// default and does nothing; each started activity opens on top of this one, which stays
		// open underneath.
		switch (v.getId()) {
		case R.id.act_vice_no_back:
			finish();
			break;
		case R.id.act_vice_no_tv_details:
			startActivity(new Intent(AddViceNoActivity.this,SubNumberDetailActivity.class));
			break;
		case R.id.act_vice_no_btn_new_vice_no:
			startActivity(new Intent(AddViceNoActivity.this,ApplyForViceNoActivity.class));
			break;
		case R.id.act_vice_no_btn_binding_vice_no:
			startActivity(new Intent(AddViceNoActivity.this,BinDingViceNoActivity.class));
			break;
		default:
			break;
		}
	}
}
