/*
 * A compound title bar that inflates title_bar_with_return_and_menu into itself. It then applies
 * the TitleBarWithReturnAndMenuAttr attributes to show or hide the return button and the menu
 * image, set the menu image and set the title text. Every constructor ends in the three-argument
 * one. That constructor inflates before reading attributes, because init writes to the views found
 * during inflation.
 */
package com.renralia.cmcc.number.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renralia.cmcc.number.R;

public class TitleBarWithReturnAndMenuView extends RelativeLayout{
	Context mContext;

	Button mButtonReturn;

	TextView mTextViewTitle;
	
	ImageView mImageViewMenu;

	/**
	 * Bars created in code pass null attributes, so init falls back to every default.
	 */
	public TitleBarWithReturnAndMenuView(Context context) {
		this(context, null);
	}

	public TitleBarWithReturnAndMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBarWithReturnAndMenuView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		//加载布局文件
		initUI(mContext);
		//根据属性设置按钮标题和显示与否
		init(attrs);
	}

	private void initUI(Context context) {
		// With attachToRoot true, the returned view is this bar itself, so the lookups below
		// search the children just added.
		View view = LayoutInflater.from(context).inflate(
				R.layout.title_bar_with_return_and_menu, this, true);
		mButtonReturn = (Button) view.findViewById(R.id.buttonBack);
		mTextViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		mImageViewMenu = (ImageView) view.findViewById(R.id.imageViewMenu);
	}
	
	/**
	 * 
	 * 根据属性设置按钮标题和显示与否
	 * @param attrs
	 */
	public void init(AttributeSet attrs) {
		// Defaults are: return visible, menu visible, no image, app_name as the title.
		TypedArray t = getContext().obtainStyledAttributes(attrs,
				R.styleable.TitleBarWithReturnAndMenuAttr);
		//设置左边按钮显示与否
		boolean isReturnVisible = t.getBoolean(
				R.styleable.TitleBarWithReturnAndMenuAttr_AttrHasReturn, true);
		
		//设置右边图片是否显示
		boolean isMenuImageVisible = t.getBoolean(R.styleable.TitleBarWithReturnAndMenuAttr_AttrHasMenuImage, true);
		
		//设置右边图片资源。
		int rightImageResId = t.getResourceId(R.styleable.TitleBarWithReturnAndMenuAttr_AttrMenuImage, 0);
		
		//设置标题
		int textValue = t
				.getResourceId(R.styleable.TitleBarWithReturnAndMenuAttr_AttrTitleText,
						R.string.app_name);
		// The values are already copied into locals, so the array can be recycled before they are
		// applied.
		t.recycle();

		if (isReturnVisible) {
			mButtonReturn.setVisibility(View.VISIBLE);
		} else {
			mButtonReturn.setVisibility(View.GONE);
		}

		if (isMenuImageVisible) {
			mImageViewMenu.setVisibility(View.VISIBLE);
			// With no AttrMenuImage the id is 0, which clears the image's background.
			mImageViewMenu.setBackgroundResource(rightImageResId);
		} else {
			mImageViewMenu.setVisibility(View.GONE);
		}
		
		// The title comes from a resource id. A literal AttrTitleText value has no resource id, so
		// app_name is shown instead.
		mTextViewTitle.setText(textValue);
	}
}
