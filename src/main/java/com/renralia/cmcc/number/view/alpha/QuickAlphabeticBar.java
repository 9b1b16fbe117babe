package com.renralia.cmcc.number.view.alpha;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renralia.cmcc.number.R;

import java.util.HashMap;

/**
 * 通讯录右侧的字母索引条：触摸字母时列表跳到该字母的第一行，并在屏幕中央显示该字母
 */
public class QuickAlphabeticBar extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };
	private TextView mDialogText;// 显示当前字母
	private ListView mList;
	private HashMap<String, Integer> alphaIndexer;// 字母与列表位置
	private int hight;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void init(Activity ctx) {
		mDialogText = (TextView) ctx.findViewById(R.id.fast_position);
	}

	public void setListView(ListView mList) {
		this.mList = mList;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	public void setHight(int hight) {
		this.hight = hight;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		hight = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * (i + 1)
					- singleHeight / 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mDialogText.setVisibility(View.INVISIBLE);
			return true;
		}
		int idx = (int) (event.getY() * LETTERS.length / hight);
		idx = Math.max(0, Math.min(idx, LETTERS.length - 1));
		String letter = LETTERS[idx];
		mDialogText.setText(letter);
		mDialogText.setVisibility(View.VISIBLE);
		if (alphaIndexer.containsKey(letter)) {
			mList.setSelection(alphaIndexer.get(letter));
		}
		return true;
	}
}
