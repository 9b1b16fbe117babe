/*
 * Shows the SMS conversation list as a fragment and keeps it in step with the SMS content
 * provider. An observer registered in onResume and dropped in onPause turns each provider change
 * into message 43. Every refresh, whether from the observer, number switching, deletion or an
 * emptied search box, goes through that message to setAdapterData, which queries by selectType.
 * Normal and edit modes share one layout: two view-state methods swap the toolbars, and isEdit,
 * the adapter mode value and the host activity's visibility flag must be changed together. Typing
 * in the search box bypasses the handler and swaps in a search cursor directly.
 */
package com.renralia.cmcc.number.fra;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renralia.cmcc.number.MainAct;
import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.database.CmccNumberProvider;
import com.renralia.cmcc.number.database.DBManager;
import com.renralia.cmcc.number.dialog.PromptDialog;
import com.renralia.cmcc.number.mms.zj.BaseIntentUtil;
import com.renralia.cmcc.number.mms.zj.SwipeMmsAdapter;
import com.renralia.cmcc.number.mms.zj.ZjNewMmsAct;
import com.renralia.cmcc.number.util.Tools;
import com.renralia.cmcc.number.view.UpNumberChooseWindow;

import java.util.Map;

/**
 * 短信fragment
 */
public class SmsFra extends Fragment implements View.OnClickListener, Handler.Callback, View.OnFocusChangeListener {

    public static final int NEW_MESSAGE_HANDLER = 2101;

   public final static int SESSIONMMS = 1;
   public final static int WRITEMMS = 2;

    /**
     * Created in onCreateView and used only as a queue for message 43, so null checks elsewhere
     * guard clicks or callbacks arriving before the view exists.
     */
    private Handler handler = null;
    /** 外层根布局*/
    private View rootView;
    /** 没有短信时显示*/
    private FrameLayout fram;
    /** 显示没有短信或者信息*/
    private TextView tv_sms;
    /**
     * Holds the latest list cursor, which may be null or empty, before it is handed to the
     * adapter.
     */
    private Cursor cursor;
    private SwipeMmsAdapter mAdapter;
    private ListView mListView;
    /** 上方子号码*/
    private TextView mTvSubNumber;
    /** 主号码*/
    private TextView mTvMainNumber;
    /** 搜索编辑框*/
    private EditText mEtSearch;
    private Context mContext;
    /** 新建信息*/
    private Button mBtnNewSms;
    /** 右上角号码选择*/
    private ImageView mIvSubSetting;
    /** 打开编辑模式*/
    private LinearLayout mllEdit;
    /** 取消编辑模式*/
    private LinearLayout mllCanle;
    private LinearLayout mllSelect;
    /** 编辑模式下 搜索值框*/
    private LinearLayout mllSearchContent;
    /** 编辑模式下删除栏*/
    private LinearLayout mllSelectDelete;
    /** 编辑模式下编辑字样*/
    private TextView mTvEdit;
    /** 编辑模式下全选*/
    private TextView mTvAllSelect;
    /** 起始样式图*/
    private LinearLayout mLayoutDefaultText;
    // 删除警告框
    private PromptDialog deleteDialog;
    /**
     * True while the list shows selection checkboxes; setAdapterData reads it to pick adapter mode
     * 1 or 0 and to leave edit mode when the list empties.
     */
    private boolean isEdit = false;



    /** 右上角号码选择框*/
    private UpNumberChooseWindow upNumberChooseWindow;
    /** 用于区分选择号码显示所有短信还是 跟选择的号码短信相关*/
    private int selectType = -1;

    //选择全选   反选  操作
    private boolean isEditAllItemSelect = false;

    /**
     * The inflated view is cached in rootView, so views, listeners and the adapter are set up once
     * per fragment instance even if the view is recreated.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mContext = getActivity();
        handler = new Handler(this);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_mms_layout, null);
            this.initView(rootView);

            Log.d("ZLM","initView");

        }

        // A cached view can still be attached to the container of an earlier pass, and adding a
        // view that already has a parent throws IllegalStateException, so it is detached before
        // being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Built with a Handler on the thread that creates the fragment; onChange does no querying
     * itself and only queues message 43 so the reload runs on the fragment's handler.
     */
    private ContentObserver smsObserver = new ContentObserver(new Handler()){
        @Override
        public void onChange (boolean selfChange){
            if(handler != null){
                handler.sendEmptyMessage(43);
            }
        }
    };

    @Override
    public void onResume(){
        super.onResume();
            // Descendant notifications are on, so changes to any URI under the sub-SMS URI also
            // trigger a reload.
            mContext.getContentResolver().registerContentObserver(CmccNumberProvider.URI_SUB_SMS,true,smsObserver);
            // Changes made while paused were not observed, so the list is reloaded unconditionally
            // on every resume.
            handler.sendEmptyMessage(43);
    }


    @Override
    public void onPause(){
        super.onPause();
        // Pairs with the registration in onResume; between onPause and the next onResume no
        // provider change reaches the handler.
        mContext.getContentResolver().unregisterContentObserver(smsObserver);
    }


    /**
     * 初始化控件
     */
    private void initView(View rootView) {
        mBtnNewSms = (Button) rootView.findViewById(R.id.btn_setting);
        mListView = (ListView) rootView.findViewById(R.id.mms_listview);
        fram = (FrameLayout) rootView.findViewById(R.id.fram_lay);
        tv_sms = (TextView) rootView.findViewById(R.id.tv_sms);
        mTvSubNumber = (TextView) rootView.findViewById(R.id.sub_number);
        mTvMainNumber = (TextView) rootView.findViewById(R.id.main_number);
        mEtSearch = (EditText) rootView.findViewById(R.id.dt_search);
        mIvSubSetting = (ImageView) rootView.findViewById(R.id.sub_setting);
        mllEdit  = (LinearLayout) rootView.findViewById(R.id.ll_edit);
        mllCanle = (LinearLayout) rootView.findViewById(R.id.ll_canle);
        mllSelect = (LinearLayout) rootView.findViewById(R.id.ll_all_select);
        mllSearchContent = (LinearLayout) rootView.findViewById(R.id.ll_search_content);
        mllSelectDelete = (LinearLayout) rootView.findViewById(R.id.ll_select_delete);
        mTvEdit = (TextView) rootView.findViewById(R.id.tv_edit);
        mTvAllSelect = ( TextView) rootView.findViewById(R.id.tv_all_select);
        mLayoutDefaultText = (LinearLayout) rootView.findViewById(R.id.layout_default);

        mIvSubSetting.setOnClickListener(this);
        mllEdit.setOnClickListener(this);
        mllCanle.setOnClickListener(this);
        mllSelect.setOnClickListener(this);
        mllSelectDelete.setOnClickListener(this);
        mTvSubNumber.setOnClickListener(this);
        mTvMainNumber.setOnClickListener(this);
        mEtSearch.setOnFocusChangeListener(this);
        mEtSearch.addTextChangedListener(textWatcher);
        // The sub-number tab starts selected, matching the initial selectType of -1.
        mTvSubNumber.setSelected(true);
        mTvMainNumber.setSelected(false);

        // The adapter starts with no cursor; data arrives on the first message 43, queued in
        // onResume.
        mAdapter = new SwipeMmsAdapter(mContext,null,0);
        mListView.setAdapter(mAdapter);

        mBtnNewSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseIntentUtil.intentSysDefault(getActivity(), ZjNewMmsAct.class, null);
            }
        });
    }

    ;

    /**
     * Message 43 is the single refresh path. Returning false lets the Handler's own handleMessage
     * run too, which does nothing for a plain Handler.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            case 43:
                Log.e("YD", "PUSH SMS");
                setAdapterData();
                break;
        }
        return false;
    }

    /**
     * Queries with the current selectType and chooses among three outcomes: an empty result while
     * editing drops back to normal mode, for example after the last conversation is deleted; an
     * empty result otherwise shows the "no SMS" text and disables the edit button; a non-empty
     * result hides that text and keeps the adapter mode in step with isEdit.
     */
    private void setAdapterData() {
        cursor = DBManager.querySmsList(mContext.getContentResolver(), selectType);
        if (cursor == null || cursor.getCount() == 0) {

            if (isEdit) {//退出编辑模式
                isEdit = false;
                mAdapter.setMdata(0);
                //删除后回到初始化状态
                normalModeViewSatus();
                mTvAllSelect.setText(getString(R.string.activity_edit_call_log_select));
                isEditAllItemSelect = false;
                mllEdit.setEnabled(true);
                mTvEdit.setEnabled(true);
                ((MainAct)getActivity()).setHostVisable(true);
            } else {
                fram.setVisibility(View.VISIBLE);
                tv_sms.setVisibility(View.VISIBLE);
                tv_sms.setText(R.string.not_sms);
                mllEdit.setEnabled(false);
                mTvEdit.setEnabled(false);
                // The number picker is only disabled for an empty list when the sub-number view
                // with no specific number (-1) is active; after a specific number has been picked
                // it stays enabled so the user can switch back.
                if(selectType == -1){
                    mIvSubSetting.setEnabled(false);
                }
            }
        } else {
            mllEdit.setEnabled(true);
            mTvEdit.setEnabled(true);
            if(selectType == -1){
                mIvSubSetting.setEnabled(true);
            }
            fram.setVisibility(View.GONE);
            mAdapter.setMdata(isEdit?1:0);
        }
        // Runs in every branch, so an empty or null result still replaces the previous rows.
        mAdapter.changeCursor(cursor);
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sub_setting: //右上角子号码选择
                // Taps the Tools check reports as a fast double click are ignored, so a double tap
                // cannot open and then immediately close the popup.
                if(!Tools.isFastDoubleClick()) {
                    // The popup and its listener are built lazily on first use and then reused,
                    // only toggling between show and dismiss.
                    if(upNumberChooseWindow == null) {
                        upNumberChooseWindow = new UpNumberChooseWindow();
                        upNumberChooseWindow.showPopWindow(getActivity(),mIvSubSetting);
                        upNumberChooseWindow.setListener(new UpNumberChooseWindow.InumberOnClick() {
                            @Override
                            public void onClick(int order) {
                                selectType = order;
                                if(handler != null) {
                                    // Clearing the search text also fires the watcher's empty-text
                                    // branch, which queues its own refresh in addition to the one
                                    // queued here.
                                    mEtSearch.setText("");
                                    mEtSearch.clearFocus();
                                    handler.sendEmptyMessage(43);
                                    upNumberChooseWindow.dismiss();
                                }
                            }
                        });
                    }
                    if(upNumberChooseWindow.isShowing()){
                        upNumberChooseWindow.dismiss();
                    }else {
                        upNumberChooseWindow.show(mIvSubSetting);
                    }

                }
                break;
            // The rows are deleted first, then the selection is cleared and the list reloaded; if
            // nothing remains, setAdapterData leaves edit mode.
            case  R.id.ll_select_delete:
                deleteSms();
                mAdapter.clearStates();
                if(handler != null){
                    handler.sendEmptyMessage(43);
                }
                break;
            // Enters edit mode: toolbar swap, adapter mode 1, then a redraw so each row shows its
            // selection state; the host activity is told to hide its shared element.
            case  R.id.ll_edit:
                editModeViewSatus();
                isEdit = true;
                mAdapter.setMdata(1);
                mAdapter.notifyDataSetChanged();
                ((MainAct)getActivity()).setHostVisable(false);
                break;
            // Undoes each step of edit mode and also resets the select-all toggle, so the next
            // edit session starts with nothing selected and the "select all" label.
            case  R.id.ll_canle:
                normalModeViewSatus();
                mAdapter.setMdata(0);
                mAdapter.notifyDataSetChanged();
                mAdapter.clearStates();
                mTvAllSelect.setText(getString(R.string.activity_edit_call_log_select));
                isEditAllItemSelect = false;
                isEdit = false;
                ((MainAct)getActivity()).setHostVisable(true);
                break;
            // Acts only when switching from the main-number tab; selectType -1 queries across sub
            // numbers, and the picker is enabled because it only applies to this tab.
            case R.id.sub_number: //子号码
                if(!mTvSubNumber.isSelected()){
                    mEtSearch.setText("");
                    mEtSearch.clearFocus();
                    mTvSubNumber.setSelected(true);
                    mTvMainNumber.setSelected(false);
                    mIvSubSetting.setEnabled(true);
                    selectType = -1;
                    if(handler != null){
                        handler.sendEmptyMessage(43);
                    }
                }
                break;
            case R.id.main_number:
                // Switching to the main number sets selectType 0 and disables the picker, since no
                // sub number can be chosen here.
                if(!mTvMainNumber.isSelected()){
                    mEtSearch.setText("");
                    mEtSearch.clearFocus();
                    mTvSubNumber.setSelected(false);
                    mTvMainNumber.setSelected(true);
                    mIvSubSetting.setEnabled(false);
                    selectType = 0;
                    if(handler != null){
                        handler.sendEmptyMessage(43);
                    }
                }
                break;
            case R.id.ll_all_select: //全选
                // Toggles on isEditAllItemSelect; the label shows the action the next tap
                // performs.
                if(isEditAllItemSelect){ //取消全选
                    isEditAllItemSelect = false;
                    mTvAllSelect.setText(getString(R.string.activity_edit_call_log_select));
                    mAdapter.clearStates();
                    mAdapter.notifyDataSetChanged();
                }else{ //全选
                    isEditAllItemSelect = true;
                    mTvAllSelect.setText(getString(R.string.activity_edit_call_log_cancel_select));
                    mAdapter.selectItem();
                }
                break;
        }

    }

    /**
     * Each selected state value is expected as "address,order", for example "x,3", which deletes
     * address "x" for order 3. A value without a comma makes substring(0, -1) throw, and a
     * non-numeric order makes parseInt throw.
     */
    private void deleteSms(){
        for(Map.Entry<String,String> entry: mAdapter.getStates().entrySet()){
            String str = entry.getValue();
            String address = str.substring(0,str.indexOf(","));
            int order =   Integer.parseInt(str.substring(str.indexOf(",") + 1));
            DBManager.deleteSmsByAddress(mContext.getContentResolver(),address,order);
        }
    }


    /**
     * Hides creation and search, shows cancel, select-all and delete, and locks both number tabs
     * so selectType cannot change while rows are selected.
     */
    private void editModeViewSatus(){
        mBtnNewSms.setVisibility(View.GONE);
        mllEdit.setVisibility(View.GONE);
        mllSearchContent.setVisibility(View.GONE);
        mllCanle.setVisibility(View.VISIBLE);
        mllSelect.setVisibility(View.VISIBLE);
        mllSelectDelete.setVisibility(View.VISIBLE);
        mTvSubNumber.setEnabled(false);
        mTvMainNumber.setEnabled(false);
    }

    private void normalModeViewSatus(){
        mBtnNewSms.setVisibility(View.VISIBLE);
        mllEdit.setVisibility(View.VISIBLE);
        mllSearchContent.setVisibility(View.VISIBLE);
        mllCanle.setVisibility(View.GONE);
        mllSelect.setVisibility(View.GONE);
        mllSelectDelete.setVisibility(View.GONE);
        mTvSubNumber.setEnabled(true);
        mTvMainNumber.setEnabled(true);
    }


    private TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            Log.d("TAG", "afterTextChanged--------------->");

        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            Log.d("TAG", "beforeTextChanged--------------->");
        }

        // Non-empty text queries the search directly, respecting the current selectType and
        // forcing adapter mode 0; emptying the box goes back through message 43 to the full list.
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String filterStr = s.toString();
            if (!filterStr.equals("")) {
                Cursor cursor = DBManager.SearchSmsList(mContext.getContentResolver(), filterStr, selectType);
                mAdapter.setMdata(0);
                mAdapter.changeCursor(cursor);
            } else {
                if (handler != null) {
                    handler.sendEmptyMessage(43);
                }
            }


        }
    };

    // 添加富文本内容
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null ;
            // The source string must be a decimal resource id; anything else makes parseInt throw
            // NumberFormatException.
            int rId =  Integer.parseInt(source);
            drawable = getResources().getDrawable(rId);
            // 正方形，可以自己调整
            drawable.setBounds(0, 0, 40, 40);

            return drawable;
        }
    };

    @Override
    public void onDestroy(){
        if (mAdapter != null) {
            // Detaches the adapter from the last cursor it was given, so rows stop reading from it
            // once the fragment is gone.
            mAdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.dt_search://搜索框 起始提示 图片显示
                // The default hint layout overlays the search box and is hidden as soon as it
                // gains focus.
                if(hasFocus){
                    mLayoutDefaultText.setVisibility(View.GONE);
                }else{
                    // On losing focus the hint only comes back when the box is empty, so typed
                    // search text stays visible; the keyboard is hidden either way.
                    if("".equals(mEtSearch.getText().toString())){
                        mLayoutDefaultText.setVisibility(View.VISIBLE);
                    }
                    InputMethodManager imm= (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            default:
                break;
        }
    }
}
