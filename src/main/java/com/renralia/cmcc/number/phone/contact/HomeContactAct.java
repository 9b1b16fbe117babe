/*
 * Shows the device contacts as a list sorted by the localized sort key, with a letter scroll bar
 * and a search box, either for browsing (a tap opens a detail screen) or for picking a contact to
 * return as this activity's result. Rows come from the contacts provider through a CursorLoader on
 * Honeycomb and later, or through an AsyncQueryHandler before it. A static Handler carries the
 * internal messages: the ContentObserver posts 42 to query again, the loader posts 50 and 51 to
 * hide and show the letter bar, and a detail result posts 47 to refresh the search. Typing
 * switches from the contact list to a search list backed by the application-wide contact list, and
 * clearing the text switches back. contactType, read from the intent before anything else, picks
 * the query, the title and what a tap does.
 */
package com.renralia.cmcc.number.phone.contact;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renralia.cmcc.number.BaseAct;
import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.application.SysApplication;
import com.renralia.cmcc.number.mms.zj.ZjNewMmsAct;
import com.renralia.cmcc.number.phone.bean.ContactBean;
import com.renralia.cmcc.number.phone.contact.adapter.ContactHomeAdapter;
import com.renralia.cmcc.number.phone.dial.MailListAct;
import com.renralia.cmcc.number.phone.dial.adapter.T9Adapter;
import com.renralia.cmcc.number.util.Constant;
import com.renralia.cmcc.number.util.Tools;
import com.renralia.cmcc.number.view.alpha.QuickAlphabeticBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;

/*
 * 通讯录
 * 
 * 联系人列表展示
 */
public class HomeContactAct extends BaseAct implements View.OnClickListener,
		Handler.Callback, AdapterView.OnItemClickListener {
	/**
	 * Assigned in onCreate before initQuery runs, because the observer and the loader callbacks
	 * send their messages through it.
	 */
	public static Handler handler = null;
	static final String[] CONTACTS_SUMMARY_PROJECTION = { "_id", "display_name", "has_phone_number",
			"display_name", "data1" };
	private ListView personList;
	private ListView searchListView;
	private QuickAlphabeticBar alpha;

	private Button btAddContact;
	private LinearLayout ll_btAddContact= null;
	private LinearLayout llBack;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置

	/**
	 * Rebuilt on each load with one ContactBean per distinct column-0 key, in cursor (sort-key)
	 * order.
	 */
	private List<ContactBean> list;
	/**
	 * Set only by setAdapter on the AsyncQueryHandler path. On the loader path it stays unset, and
	 * rows get their own click listeners in bindView.
	 */
	public static ContactHomeAdapter adapter;
	public static T9Adapter t9Adapter;
	private Context mContext;
	// 搜索
	private SysApplication application;// 全局Context，获取电话本的所有联系人
	private EditText phone_view;// 查询
	/**
	 * Stays true until the search box is touched or edited. The back button reads it to choose
	 * between closing the screen and only hiding the keyboard.
	 */
	private boolean hideflag = true;
	private AsyncQueryHandler asyncQuery;// 异步查询数据库类对象
	/**
	 * Size of the application list when it was last given to t9Adapter. A different size triggers
	 * a reassignment.
	 */
	public int presentSize;
	/**
	 * Keyed by column 0 of each row. A row whose key is already present is skipped, so the first
	 * row for a key wins.
	 */
	private Map<Integer, ContactBean> contactIdMap = null;
	private int contactType;
	private TextView tvConversation;// 该页面的title(通讯录或者选择联系人)
	/**
	 * Last non-empty search text. Message 47 filters again with it.
	 */
	private String preFilter;// 过滤器
	/**
	 * Search result last tapped, or the value passed to setItem. Message 47 removes it from the
	 * application list.
	 */
	private ContactBean item;// 联系人对象
	private boolean addSms = false;
	/**
	 * Created in initQuery on the loader path; it starts with no cursor.
	 */
	ContactsCursorAdapter mContactsCursorAdapter;

	/**
	 * The Handler is built on the main thread, so onChange runs there. Any change under the
	 * contacts URI posts 42, which runs initQuery again. Registered in onCreate and unregistered
	 * in onDestroy.
	 */
	public ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			handler.sendEmptyMessage(42);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_phone_contact_page);
		handler = new Handler(this);
		mContext = this;
		// Must run before initView, which picks the title from contactType.
		getIntentData();
		initView();
		// Only the pre-Honeycomb branch of initQuery uses this.
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		
		//注册一个观察者
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mObserver);
		initQuery();
	}

	/**
	 * A missing extra yields 0.
	 */
	private void getIntentData() {
		contactType = getIntent().getIntExtra(Constant.CONTACT_TYPE, 0);
	}

	private void initView() {
		application = SysApplication.getInstance();
		ll_btAddContact = (LinearLayout) findViewById(R.id.ll_add_contact);
		
		phone_view = (EditText) findViewById(R.id.et_phone);
		SysApplication.getInstance().addActivity(this);
		alpha = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		// Kept hidden until a letter index has been built for the loaded rows.
		alpha.setVisibility(View.INVISIBLE);
		personList = (ListView) findViewById(R.id.acbuwa_list);
		
		searchListView = (ListView) findViewById(R.id.contact_list);
		tvConversation = (TextView) findViewById(R.id.tv_conversation);
		llBack = (LinearLayout) findViewById(R.id.bar_iv_back);
		personList.setOnItemClickListener(this);
		ll_btAddContact.setOnClickListener(this);
		llBack.setOnClickListener(this);
		btAddContact = (Button) findViewById(R.id.add_contact);
		btAddContact.setSelected(true);
		btAddContact.setOnClickListener(this);

		phone_view.addTextChangedListener(textWatcher);
		// Returning false lets the EditText still handle the touch normally.
		phone_view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hideflag = false;
				return false;
			}
		});
		// Any other type leaves the title and button visibility as the layout sets them.
		if (contactType == Constant.ALL_CONTACT) {
			tvConversation.setText(R.string.all);
			ll_btAddContact.setVisibility(View.VISIBLE);
		} else if (contactType == Constant.CHOSE_CONTACT) {
			tvConversation.setText(R.string.chose_contact);
			ll_btAddContact.setVisibility(View.GONE);
		}
	}

	/**
	 * Queries phone data rows, which carry the number in column 3. Token and cookie are not read
	 * by onQueryComplete.
	 */
	private void intChosePhoneData() {
		final Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		asyncQuery.startQuery(0, null, uri, chosePhonePara(), null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	private String[] chosePhonePara() {
		String[] projection = { "_id", "display_name", "sort_key",
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };
		return projection;
	}

	/**
	 * Queries the contacts table. Column 3 here is PHOTO_ID, so no number is read on this path.
	 */
	private void initContactData() {
		final Uri uri = ContactsContract.Contacts.CONTENT_URI;
		asyncQuery.startQuery(0, null, uri, contactPara(), null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	private String[] contactPara() {
		String [] projection = { "_id", "display_name",
				"sort_key",ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };
		return projection;
	}
	
	/**
	 * Uses the same projections and sort order as the async queries. Returns null for any type
	 * other than the two handled.
	 */
	@SuppressLint("NewApi") private CursorLoader getCusor(){
		CursorLoader cursorLoader = null;
		if (contactType == Constant.ALL_CONTACT) {
			 Uri baseUri = ContactsContract.Contacts.CONTENT_URI;
			cursorLoader = new CursorLoader(getBaseContext(), baseUri,contactPara(),null,null, "sort_key COLLATE LOCALIZED ASC");			
		} else if (contactType == Constant.CHOSE_CONTACT) {
			final Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;        
			cursorLoader = new CursorLoader(getBaseContext(), uri,chosePhonePara(),null,null, "sort_key COLLATE LOCALIZED ASC");		
		}
		return cursorLoader;
	}
	
	/**
	 * Called from onCreate and on message 42. Pre-Honeycomb uses the AsyncQueryHandler and
	 * ContactHomeAdapter. Later versions use loader 0 and the cursor adapter, and a repeat call
	 * finds loader 0 already registered and reuses it instead of calling onCreateLoader again.
	 */
	@SuppressLint("NewApi") private void initQuery(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			if (contactType == Constant.ALL_CONTACT) {
				initContactData();
			} else if (contactType == Constant.CHOSE_CONTACT) {
				intChosePhoneData();
			}
		}else{
			mContactsCursorAdapter = new ContactsCursorAdapter(getBaseContext(), null, contactType);					
			LoaderManager.LoaderCallbacks<Cursor> mContactsLoader = new LoaderManager.LoaderCallbacks<Cursor>(){
				@Override
				public Loader<Cursor> onCreateLoader(int id, Bundle args) {
					return getCusor();
				}

				@Override
				public void onLoadFinished(Loader<Cursor> loader,final Cursor cursor) {
					// The adapter shows the new cursor right away. Message 50 hides the letter bar
					// until the index below is rebuilt.
					mContactsCursorAdapter.swapCursor(cursor);
					handler.sendEmptyMessage(50);
					final Cursor loadedCursor = cursor;
					Runnable th = new Runnable() {
						@Override
						public void run() {
							try {
							System.out.println("Thread running");
							contactIdMap = new HashMap<Integer, ContactBean>();
							list = new ArrayList<ContactBean>();
							ContactBean cb = null;
							int contactId;
							String name;
							String sortKey;
	
							// Runs on the main thread, so the cursor never moves while the list
							// draws from it. It rebuilds list and alphaIndexer from the
							// loaded cursor, then posts 51 to show the letter bar. When the cursor
							// has no rows it returns before posting 51, so the bar stays hidden
							// after message 50.
							loadedCursor.moveToFirst();
							// Example: column-0 values 5, 5, 8 give two beans, ids 5 and 8, in
							// that order.
							for (int i = 0; i < loadedCursor.getCount(); i++) {
								loadedCursor.moveToPosition(i);
								// 取得联系人的ID索引值
								contactId = loadedCursor.getInt(0);
								// 取得联系人名字
								name = loadedCursor.getString(1);
								// 取得排序键
								sortKey = loadedCursor.getString(2);
	
								loadedCursor.moveToPosition(i);
								if (!contactIdMap.containsKey(contactId)) {
									// 无重复
									cb = new ContactBean();
									cb.setDisplayName(name);
									cb.setSortKey(sortKey);
									cb.setContactId(contactId);
									list.add(cb);
									contactIdMap.put(contactId, cb);
								}
							}
	
							if (list == null || list.size() <= 0) return;
							// Maps each first letter to the index of its first bean. Sort keys
							// "An", "Bo", "Bu" give {A:0, B:1}.
							alphaIndexer = new HashMap<String, Integer>();
							String currentStr;
							for (int i = 0; i < list.size(); i++) {
								currentStr = getAlpha(list.get(i).getSortKey());
								if (!alphaIndexer.containsKey(currentStr)) {
									alphaIndexer.put(currentStr, i);
								}
							}
							alpha.setAlphaIndexer(alphaIndexer);
							alpha.init(HomeContactAct.this);
							alpha.setListView(personList);
							// Passes the bar's current measured height to the bar.
							alpha.setHight(alpha.getHeight());
							handler.sendEmptyMessage(51);
							return;
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					};
					th.run();
				}

				@Override
				public void onLoaderReset(Loader<Cursor> loader) {
					// Drops the adapter's reference to the cursor the loader is releasing.
					mContactsCursorAdapter.swapCursor(null);			
				}				
			};
	
			personList.setAdapter(mContactsCursorAdapter);
			// Runs after the adapter is attached, so a cursor delivered at once lands in an
			// adapter the list already shows.
			getLoaderManager().initLoader(0, null, mContactsLoader);
		}
	}
	
	/**
	 * Used only by the AsyncQueryHandler path. It sets the static adapter that onItemClick reads,
	 * and shows the bar immediately.
	 */
	private void setAdapter(List<ContactBean> list) {
		adapter = new ContactHomeAdapter(this, list, alpha,contactType);
		personList.setAdapter(adapter);
		alpha.init(HomeContactAct.this);
		alpha.setListView(personList);
		alpha.setHight(alpha.getHeight());
		alpha.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 102 comes from dumpDetail. Message 47 drops the opened contact
		// from the shared list and refilters the search results. super is only reached for
		// RESULT_OK.
		if (resultCode == RESULT_OK) {
			if (102 == requestCode) {
				handler.sendMessage(handler.obtainMessage(
					47, Constant.SEARCH_CHANGE));
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// The back bar takes two presses after typing: the first hides the keyboard and resets
		// hideflag, the second finishes. The add-contact row forwards to the button.
		switch (v.getId()) {
		case R.id.bar_iv_back:
			if (hideflag) {
				finish();
			} else {
				hideflag = true;
				hideSoftInputMethod(phone_view);
			}
			break;
		case R.id.ll_add_contact:
			btAddContact.performClick();
			break;
		case R.id.add_contact:
			addSms = true;
				Uri uri = ContactsContract.Contacts.CONTENT_URI;
				Intent intent = new Intent(Intent.ACTION_INSERT, uri);
				// Each setType replaces the previous type and clears any data URI, so the intent
				// ends as an insert with type raw_contact and no data.
				intent.setType("vnd.android.cursor.dir/person");
				intent.setType("vnd.android.cursor.dir/contact");
				intent.setType("vnd.android.cursor.dir/raw_contact");
				intent.putExtra("phone", "");
				startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Request code 102 is the one onActivityResult checks.
	 */
	private void dumpDetail(String name, int id) {
		Intent intent = new Intent(this, MailListAct.class);
		intent.putExtra("name", name);
		intent.putExtra("id", id);
		startActivityForResult(intent, 102);
	}

	/** 
	 * 选择联系人
	 * @param name 选择联系人名称
	 * @param number 选择联系人号码
	 */
	private void dumpsms(String name,  String number) {
		// The class is set but the activity is not started. The intent carries phone and nickName
		// back to the caller as the result, then the screen finishes.
		Intent intent = new Intent();
		intent.setClass(mContext, ZjNewMmsAct.class);
		intent.putExtra("phone", number);
		intent.putExtra("nickName", name);
		HomeContactAct.this.setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Returns false for every message.
		switch (msg.what) {
		case 42:
			initQuery();
			break;
		case 50:
			alpha.setVisibility(View.INVISIBLE);
			break;
		case 51:
			alpha.setVisibility(View.VISIBLE);
			break;
		case 47:
			if (msg.obj != null) {
				// obj must be an Integer here, or the cast throws.
				int searchChange = (Integer) msg.obj;
				if (searchChange == Constant.SEARCH_CHANGE) {
					application.getContactBeanList().remove(item);
				}
			}
			// preFilter is only set where t9Adapter has already been created, so a non-empty
			// preFilter means t9Adapter is non-null.
			if (!Tools.isNull(preFilter)) {
				t9Adapter.assignment(application.getContactBeanList());
				Filter filter = t9Adapter.getFilter(true);
				filter.filter(preFilter);
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Maps a sort key to its index letter. "zhang" gives 'z', which has no pinyin, so it returns
	 * "Z". A Chinese character gives the first letter of its pinyin, for example 张 gives "zhang1"
	 * and then "Z". "3abc" gives "#", and a null or blank key also gives "#".
	 */
	protected static String getAlpha(String str) {
		String sortStr;
		if (str == null) {
			return "#";
		}
		if (str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().substring(0, 1).charAt(0);
		// sortStr is one character, so only a single ASCII letter matches.
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		String pinying = pinyin(c).trim().toString();
		if (pinying.equals("")) {
			sortStr = c + "";
		} else {
			sortStr = pinying.charAt(0) + "";
		}
		if (pattern.matcher(sortStr).matches()) {
			return sortStr.toUpperCase();
		} else {
			return "#";
		}
	}

	/**
	 * onQueryComplete runs on the thread that created the handler, the main thread, so setAdapter
	 * can touch views.
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			ContactBean cb = null;
			int contactId;
			String name;
			// Stays "" for the ALL_CONTACT type, since column 3 is only read as a number for
			// CHOSE_CONTACT.
			String number = "";
			String sortKey;
			if (cursor != null && cursor.getCount() > 0) {
				contactIdMap = new HashMap<Integer, ContactBean>();
				list = new ArrayList<ContactBean>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					// 取得联系人的ID索引值
					contactId = cursor.getInt(0);
					// 取得联系人名字
					name = cursor.getString(1);
					// 取得排序键
					sortKey = cursor.getString(2);
					// 取得电话号码(可能存在多个号码)
					if (contactType == Constant.CHOSE_CONTACT) {
						number = cursor.getString(3);
					}
					cursor.moveToPosition(i);
					if (!contactIdMap.containsKey(contactId)) {
						// 无重复
						cb = new ContactBean();
						cb.setDisplayName(name);
						cb.setSortKey(sortKey);
						cb.setContactId(contactId);
						cb.setPhoneNum(number);
						list.add(cb);
						contactIdMap.put(contactId, cb);
					}
				}
				// The first row always becomes a bean because the map starts empty, so this holds
				// whenever the cursor had rows.
				if (list.size() > 0) {
					setAdapter(list);
				}
			} else {
				// A null or empty cursor still installs an empty adapter, clearing any earlier
				// rows.
				list = new ArrayList<ContactBean>();
				setAdapter(list);
			}
			if (cursor != null) {
				// The handler owns the cursor it receives, so it closes it here after copying the
				// rows.
				cursor.close();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignored when adapter is null, as on the loader path, or on a fast double tap.
		if (!Tools.isFastDoubleClick() && adapter != null) {
			ContactBean cb = (ContactBean) adapter.getItem(position);
			if (contactType == Constant.ALL_CONTACT) {
				dumpDetail(cb.getDisplayName(),cb.getContactId());
			} else if (contactType == Constant.CHOSE_CONTACT) {
				dumpsms(cb.getDisplayName(), cb.getPhoneNum());
			}
		}
	}

	/**
	 * Search mode needs non-empty text and a non-empty application list. Otherwise the plain list
	 * and letter bar come back.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		private String s_content;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			hideflag = false;
			s_content = s.toString();
			if (application.getContactBeanList()!=null&&application.getContactBeanList().size()>=1&&!"".equals(s.toString())) {
				if (t9Adapter == null) {
					t9Adapter = new T9Adapter(HomeContactAct.this);
					t9Adapter.assignment(application.getContactBeanList());
					searchListView.setTextFilterEnabled(true);
				} else {
					// Reassigns only when the size differs from the last recorded one.
					if(presentSize!=application.getContactBeanList().size()){
						t9Adapter.assignment(application.getContactBeanList());
					}
					presentSize = application.getContactBeanList().size();
				}
				preFilter = s_content;
				t9Adapter.getFilter(true).filter(s_content);
				personList.setVisibility(View.GONE);
				alpha.setVisibility(View.GONE);
				searchListView.setVisibility(View.VISIBLE);
				searchListView.setAdapter(t9Adapter);
				// Replaced on every keystroke. Taps record item so that message 47 can remove it
				// later.
				searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (!Tools.isFastDoubleClick()) {
							item = t9Adapter.getItem(position);
							if (contactType == Constant.ALL_CONTACT) {
								dumpDetail(item.getDisplayName(),item.getContactId());
							} else if(contactType == Constant.CHOSE_CONTACT){
								dumpsms(item.getDisplayName(), item.getPhoneNum());
							}
						}
					}
				});
			} else {
				personList.setVisibility(View.VISIBLE);
				searchListView.setVisibility(View.GONE);
				alpha.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Sets the bean that message 47 removes from the application list.
	 */
	public void setItem(ContactBean item) {
		this.item = item;
	}

	/**
	 * Takes the first reading that pinyin4j returns for a character. A character with no reading
	 * yields "", which makes getAlpha fall back to the character itself.
	 */
	private static String pinyin(char c) {
		String pinyin_array[] = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin_array == null) {
			return "";
		} else {
			return pinyin_array[0];
		}
	}
	/**
	 * Binds loader cursor rows on Honeycomb and later. Each row shows the display name, plus
	 * column 3 as the number for CHOSE_CONTACT.
	 */
	private class ContactsCursorAdapter extends CursorAdapter {
		private Context context;
		private String[] contactMenuArray = { "", "", "" };
		private int contactType;

		public ContactsCursorAdapter(Context context, Cursor c,int contactType) {
			super(context, c);
			this.context = context;
			this.contactType = contactType;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return super.getView(position, convertView, parent);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (cursor != null) {
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView number = (TextView) view.findViewById(R.id.number);
				View viewLine = view.findViewById(R.id.view_line);
				TextView alpha = (TextView) view.findViewById(R.id.alpha);
				// This adapter always hides the letter header and the divider.
				alpha.setVisibility(View.GONE);
				viewLine.setVisibility(View.GONE);
				final String strName = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				name.setText(strName);
				final int itemId = cursor.getInt(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				// Column 3 is NUMBER only in the phone projection. For ALL_CONTACT it is PHOTO_ID,
				// but the number view is hidden then.
				final String phoneNumber = cursor.getString(3);
				if (contactType == Constant.ALL_CONTACT) {
					number.setVisibility(View.GONE);
				} else if (contactType == Constant.CHOSE_CONTACT) {
					number.setText(phoneNumber);
					number.setVisibility(View.VISIBLE);
				}
					// The row view handles its own taps with the fast-double-click guard, using
					// the name, id and number captured at bind time.
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!Tools.isFastDoubleClick()) {
								v.setBackgroundResource(R.drawable.selector_bg_white_gray);
								if (contactType == Constant.ALL_CONTACT) {
									dumpDetail(strName, itemId);			
								} else if (contactType == Constant.CHOSE_CONTACT) {
									dumpsms(strName, phoneNumber);				
								}
							}
						}
					});
				
			}
		}
		
		/**
		 * Inflates an empty row. bindView fills it.
		 */
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(
					R.layout.contact_home_list_item, parent, false);
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts Umeng page tracking, paired with the end call in onPause.
		MobclickAgent.onPageStart("HomeContactAct");
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HomeContactAct");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the observer so no further 42 messages are posted after destruction.
		getContentResolver().unregisterContentObserver(mObserver);
		super.onDestroy();
	}
}
