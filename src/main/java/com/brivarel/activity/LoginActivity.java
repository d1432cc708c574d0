/*
 * Shows a grid of saved projects that the user can edit and connect to, over IP, SMS or UDP. The
 * project list lives in the "ItemData" preferences file, one key per field with the item index
 * appended, and is loaded into dataList, which the grid adapter shares. A double tap on an item,
 * or the batch button, starts a worker thread that waits on or polls static flags in defineCode.
 * The thread posts messages to the Handler, which opens or closes the Waitmsg screen, shows toasts
 * and refreshes the grid on the main thread. Choosing a mode sets defineCode.CONTROL_FLAG, which
 * the validation and connection steps read later.
 */
package com.brivarel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivarel.R;
import com.brivarel.define.defineCode;
import com.brivarel.unit.Waitmsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * @说明 登录界面，包括选择连接项目方式，添加项目等
 *
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private ImageButton wifi_login;
	private ImageButton msg_login;
	private ImageButton udp_login;
	private ImageButton add_item;
	private ImageButton sub_item;
	private ImageButton save_att;
	private ImageButton conf_att;
	/**
	 * True only after enable_udp; a double tap then uses the broadcast connect instead of the
	 * item's address.
	 */
	private boolean udp_connect = false;
	/**
	 * True in Wi-Fi and UDP modes and false in SMS mode; START_ACTIVITY copies it into the main
	 * activity's autoRefresh and autoSave flags.
	 */
	private boolean auto_flag   = false;
	private GridView gridview   = null;
	private LoginGridItemAdapter adapter = null;
	/**
	 * This same list instance is passed to LoginGridItemAdapter, so any change here shows after
	 * notifyDataSetChanged.
	 */
	private List<ItemData> dataList  = new ArrayList<ItemData>(); // Grid数据
	/**
	 * Per-item keys are a prefix plus the index; for example, item 2's port or number is stored
	 * under "KEY_ATTR2" + 2, which is "KEY_ATTR22".
	 */
	private String ITEMDATA          = "ItemData"; // SharePerference文件名
	private String KEY_COUNT         = "ItemCount";
	/**
	 * Number of blank items seeded the first time the stored count is 0.
	 */
	private int DEFAULT_COUNT        = 9;       // Grid默认数据个数
	private String KEY_IMAGEPATH     = "ImagePath";
	private String KEY_ATTR0         = "KEY_ATTR0";
	private String KEY_ATTR1         = "KEY_ATTR1";
	private String KEY_ATTR2         = "KEY_ATTR2";
	private String VALUE_NO          = "";
	private String VALUE_NAME        = "";
	/**
	 * Loop bound for connect_multiple; addItemData and subItemData keep it equal to
	 * dataList.size().
	 */
	private int real_count           = 0;       // 当前配置项目数量
	/**
	 * Time of the last tap on the item at double_index; a second tap within 1000 ms counts as a
	 * double tap.
	 */
	private long double_touch        = 0;       // 双击时间
	private int double_index         = -1;      // 双击当前序号
	/**
	 * These fields point at the fields of the edit dialog that is open now. GetFillView sets them;
	 * the dialog buttons and the contact picker result read them.
	 */
	private EditText attr0 = null;
	private EditText attr1 = null;
	private EditText attr2 = null;
	private EditText playstatus = null;
	private EditText playmode = null;
	private EditText playspeed = null;
	private EditText playlight = null;

	/**
	 * 用于处理发送网络请求过来的消息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Waitmsg is opened under request code MSG_START_WAIT. ENABLE_ACTIVITY and
			// START_ACTIVITY close it with finishActivity under that same code.
			case defineCode.DISABLE_ACTIVITY: // 显示等待窗口
				{
					Intent intent_auto_refresh = new Intent(LoginActivity.this, Waitmsg.class);
					startActivityForResult(intent_auto_refresh, defineCode.MSG_START_WAIT);
				}
					break;

			case defineCode.ENABLE_ACTIVITY: // 查询结束
				{
					finishActivity(defineCode.MSG_START_WAIT);
					// arg1 1 is the time-out sent by connect(). arg1 2 is the summary from
					// connect_multiple, and arg2 holds the count of items that answered.
					if (msg.arg1 == 1) {
						Toast.makeText(LoginActivity.this, R.string.time_out, Toast.LENGTH_LONG).show();
					}
					else if (msg.arg1 == 2) {
						// For example, arg2 3 gives the success string followed by "3!".
						String info = getResources().getString(R.string.success) + msg.arg2 + "!";
						Toast.makeText(LoginActivity.this, info, Toast.LENGTH_LONG).show();
					}
				}
					break;

			// Sent only by connect() after the socket flag changes. That sender sets no arg1, so
			// it stays 0 and neither toast below is shown.
			case defineCode.START_ACTIVITY: // 登录成功
				{
					finishActivity(defineCode.MSG_START_WAIT);
					if (msg.arg1 == 1) {
						Toast.makeText(LoginActivity.this, R.string.time_out, Toast.LENGTH_LONG).show();
					}
					else if (msg.arg1 == 2) {
						String info = getResources().getString(R.string.success) + msg.arg2 + "!";
						Toast.makeText(LoginActivity.this, info, Toast.LENGTH_LONG).show();
					}
				}

				// The last raw response is handed to the main activity before this screen closes,
				// so that activity shows the connected project's state.
				MainActivity.saveResponse(defineCode.CMD_RESPONSE_TMP);
				defineCode.globalMainActivity.setStatus();
				if (auto_flag) {
					// 自动连接并保存
					defineCode.bLinkByNet = true; // 局域网络连接标记
					defineCode.globalMainActivity.autoRefresh = true; // 标记自动刷新
					defineCode.globalMainActivity.autoSave    = true; // 存储连接项目信息
				}
				else {
					defineCode.globalMainActivity.autoRefresh = false;
					defineCode.globalMainActivity.autoSave    = false;
				}
				// Closing this activity returns to the activity that opened it.
				LoginActivity.this.finish();
					break;

			case defineCode.MODIFY_TIMEOUT: // 刷新列表
				{
					// The countdown value in arg1 is not read; the message only redraws the grid
					// with whatever item fields the worker thread has set.
					adapter.notifyDataSetChanged();
				}
					break;

			case defineCode.ERROR_NUM: // 输入不合法
				{
					// arg1 is the flag given to validate: 1 comes from the batch poll, so invalid
					// items are skipped silently, and 0 comes from a double tap, which shows the
					// toast.
					if (msg.arg1 != 1) {
						Toast.makeText(LoginActivity.this, R.string.error_msg, Toast.LENGTH_LONG).show();
					}
				}
					break;

			case defineCode.ADD_ITEM_MAX: // 项目数量已达上限
				{
					Toast.makeText(LoginActivity.this, R.string.add_item, Toast.LENGTH_LONG).show();
				}
					break;

			case defineCode.UPDATE_ITEM_NAME: // 修改项目属性
				{
					// arg1 is the grid position stored by the long-press handler; -1 means no item
					// was chosen.
					if (msg.arg1 != -1) {
						// 修改dataList
						ItemData sData = dataList.get(msg.arg1);
						if (sData != null) {
							// The limit -1 keeps a blank last field: "n;host;" gives three parts,
							// as modifyItemData stores them. A ';' typed inside a field shifts the
							// parts.
							String[] attr = ((String)msg.obj).split(";", -1);
							if (attr.length < 3) {
								sData.attr0  = "";
								sData.attr1  = "";
								sData.attr2  = "";
							} else {
								sData.attr0  = attr[0];
								sData.attr1  = attr[1];
								sData.attr2  = attr[2];
							}
							// Poll results are cleared so that an edited item shows no status from
							// its old address.
							sData.playstatus  = "";
							sData.playlight  = "";
							sData.playmode  = "";
							sData.playspeed  = "";
						}
						adapter.notifyDataSetChanged();
					}
				}
					break;

			case defineCode.SUB_ITEM_CLEAR: // 没有可删除的项目
				break;

			case defineCode.START_CONFIG_ACTIVTY: // 进入多项目配置界面
				{
					Intent intent_multiple = new Intent(LoginActivity.this, LoginMultipleActivity.class);
					// onActivityResult handles only request code 1, so the return from this screen
					// falls to its default branch.
					startActivityForResult(intent_multiple, 1006);
				}
					break;

			default:
				{
					Toast.makeText(LoginActivity.this, R.string.known_msg, Toast.LENGTH_LONG).show();
				}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		// On API 28 and later, the language saved under "locale" in "my.language" becomes the
		// default locale and is applied to this activity's resources.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
		    SharedPreferences sp = getSharedPreferences("my.language", Context.MODE_PRIVATE);
		    String lan = sp.getString("locale", "");
		    Locale locale = new Locale(lan);
		    Locale.setDefault(locale);
		    Configuration config = new Configuration();
		    config.locale = locale;
		    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}

		// Views must be found before listeners are attached; the grid is built after initItemData
		// has filled dataList.
		findById();
		setListen();

		initItemData();
	    initGridView();

	    // Each time the screen opens it starts in IP mode, whatever mode was chosen before.
	    enable_wifi();

	}

	/**
	 * 查找view
	 */
	public void findById() {
		wifi_login = (ImageButton) findViewById(R.id.wifi_login);
		msg_login = (ImageButton) findViewById(R.id.msg_login);
		udp_login = (ImageButton) findViewById(R.id.udp_login);
		add_item = (ImageButton) findViewById(R.id.add_item);
		sub_item = (ImageButton) findViewById(R.id.sub_item);
		save_att = (ImageButton) findViewById(R.id.save_att);
		conf_att = (ImageButton) findViewById(R.id.conf_att);
	}

	/**
	 * 设置监听
	 */
	public void setListen() {
		wifi_login.setOnClickListener(this);
		msg_login.setOnClickListener(this);
		udp_login.setOnClickListener(this);
		add_item.setOnClickListener(this);
		sub_item.setOnClickListener(this);
		save_att.setOnClickListener(this);
		conf_att.setOnClickListener(this);
	}

	/**
	 * 配置灯串列表
	 */
	void initGridView() {
	    gridview = (GridView) findViewById(R.id.gridview);
	    adapter = new LoginGridItemAdapter(this, dataList);
	    gridview.setAdapter(adapter);
	}

	/**
	 * 初始化dataList数据
	 */
	void initItemData() {
	    SharedPreferences perference = this.getSharedPreferences(ITEMDATA, Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = perference.edit();

	    // A count of 0 (absent or stored as 0) means first use. In that case blank items are
	    // written before the list is read.
	    real_count = perference.getInt(KEY_COUNT, 0);
	    if (real_count == 0) {
	    	// 默认显示9个
	    	// 初始化SharePerference
	    	int index = 0;
	    	editor.putInt(KEY_COUNT, DEFAULT_COUNT);
	    	index = 0;
	    	for (; index < DEFAULT_COUNT; index++) {
	    		editor.putString(KEY_IMAGEPATH + index, "");
	    		editor.putString(KEY_ATTR0 + index, "");
	    		editor.putString(KEY_ATTR1 + index, VALUE_NO);
	    		editor.putString(KEY_ATTR2 + index, VALUE_NAME);
	    		// Committed on each loop pass, so the seeded keys exist before the second read
	    		// below.
	    		editor.commit();
	    	}
	    }

		// Read again so a first run loads the DEFAULT_COUNT seeded items; for example, a count of
		// 9 loads indices 0 to 8.
		real_count = perference.getInt(KEY_COUNT, 0);
		int index = 0;
		for (; index < real_count; index++) {
			ItemData sData = new ItemData();
			sData.imagePath  = perference.getString(KEY_IMAGEPATH + index, "");
			sData.attr0  = perference.getString(KEY_ATTR0 + index, "");
			sData.attr1  = perference.getString(KEY_ATTR1 + index, VALUE_NO);
			sData.attr2  = perference.getString(KEY_ATTR2 + index, VALUE_NAME);
			dataList.add(sData);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_att:		// 连接网络时配置连接各个项目
			{
				// Every highlight is cleared first, so after the poll only items that answered
				// this round have isUpdate set.
				for (int i = 0; i < dataList.size(); i++)
				{
					ItemData sData = dataList.get(i);
					sData.isUpdate = false;
				}
				adapter.notifyDataSetChanged();
				connect_multiple();
			}
			break;
		case R.id.wifi_login:
			enable_wifi();
			break;
		case R.id.udp_login:
			enable_udp();
			break;
		case R.id.msg_login:
			enable_msg();
			break;
		case R.id.add_item:
			addItemData();
			break;
		case R.id.sub_item:
			subItemData();
			break;
		case R.id.conf_att:
			{
				// Opening the multi-project screen goes through the Handler, like the other screen
				// changes.
				Message msg_manual = Message.obtain();
				msg_manual.what    = defineCode.START_CONFIG_ACTIVTY;
				handler.sendMessage(msg_manual);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 进入wifiUI
	 * 控制方式为IP方式
	 */
	public void enable_wifi(){
		// The three mode buttons act as a radio group: each enable_ method lights its own icon and
		// dims the other two.
		msg_login.setImageResource(R.drawable.change_user_off);
		wifi_login.setImageResource(R.drawable.wifi_on);
		udp_login.setImageResource(R.drawable.udp_off);
		save_att.setVisibility(View.VISIBLE);
		conf_att.setVisibility(View.VISIBLE);
		udp_connect = false;
		auto_flag = true;
		// Resetting connect_count drops the number of items connected by the last batch poll.
		defineCode.connect_count = 0;
		defineCode.CONTROL_FLAG = defineCode.INTERNET_CONNECT;
	}

	/**
	 * 进入短信控制UI
	 * 控制方式为短信方式
	 */
	public void enable_msg(){
		msg_login.setImageResource(R.drawable.change_user_on);
		wifi_login.setImageResource(R.drawable.wifi_off);
		udp_login.setImageResource(R.drawable.udp_off);
		save_att.setVisibility(View.VISIBLE);
		conf_att.setVisibility(View.VISIBLE);
		udp_connect = false;
		auto_flag = false;
		defineCode.connect_count = 0;
		defineCode.CONTROL_FLAG = defineCode.MSG_CONNECT;
	}

	/**
	 * UDP mode hides the batch-poll and configuration buttons, so in this mode only the double-tap
	 * connect is available.
	 */
	public void enable_udp(){
		msg_login.setImageResource(R.drawable.change_user_off);
		wifi_login.setImageResource(R.drawable.wifi_off);
		udp_login.setImageResource(R.drawable.udp_on);
		save_att.setVisibility(View.GONE);
		conf_att.setVisibility(View.GONE);
		udp_connect = true;
		auto_flag = true;
		defineCode.connect_count = 0;
		defineCode.CONTROL_FLAG = defineCode.INTERNET_CONNECT;
	}

	/**
	 * 添加一项“灯串项目”
	 */
	private void addItemData() {
		// The size is checked before adding, so the list can reach CONTROLLER_CNT_MAX + 1 entries
		// before ADD_ITEM_MAX is posted.
		if (dataList.size() <= defineCode.CONTROLLER_CNT_MAX) {
			SharedPreferences perference = this.getSharedPreferences(ITEMDATA, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = perference.edit();
			// The stored count becomes size + 1 while the new keys use the old size as their
			// index; for example, with 9 items the count becomes 10 and the new keys end in 9.
			int index = dataList.size() + 1;
			editor.putInt(KEY_COUNT, index);
			index = dataList.size(); // 新项目序号从0开始
			editor.putString(KEY_IMAGEPATH + index, "");
			editor.putString(KEY_ATTR0 + index, "");
			editor.putString(KEY_ATTR1 + index, VALUE_NO);
			editor.putString(KEY_ATTR2 + index, VALUE_NAME);
			editor.commit();
			ItemData sData = new ItemData();
			sData.imagePath = "";
			sData.attr0 = "";
			sData.attr1 = VALUE_NAME;
			sData.attr1 = VALUE_NO;
			// real_count is increased together with the list so connect_multiple still walks every
			// item.
			dataList.add(sData);
			real_count++;
			adapter.notifyDataSetChanged();
		} else {
			Message msg = Message.obtain();
			msg.what = defineCode.ADD_ITEM_MAX;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 删除一项“灯串项目”
	 */
	private void subItemData() {
		// An empty list posts SUB_ITEM_CLEAR, and the Handler ignores it.
		if (dataList.size() == 0) {
			Message msg = Message.obtain();
			msg.what = defineCode.SUB_ITEM_CLEAR;
			handler.sendMessage(msg);
		} else {
			SharedPreferences perference = this.getSharedPreferences(ITEMDATA, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = perference.edit();
			int index = dataList.size() - 1;
			// 释放bitmap图片资源
			ItemData sData = dataList.remove(index);
			if (sData != null) {
				if (sData.bitmap != null) {
					sData.bitmap.recycle();
					sData.bitmap = null;
				}
			}
			// The removed item's string keys stay in the file, but the smaller count keeps
			// initItemData from reading them, and a later addItemData overwrites them.
			index = dataList.size(); // 从0开始，故直接为当前长度为index
			editor.putInt(KEY_COUNT, index);
			editor.commit();
			real_count--;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 添加或修改对应“灯串项目”
	 * @param attr0
	 * @param attr1
	 * @param attr2
	 * @param index
	 */
	void modifyItemData(String attr0, String attr1, String attr2, int index) {
		// Saves the three fields for one index at once. The list entry is changed separately, when
		// the Handler runs the UPDATE_ITEM_NAME message that updateItemAttr posted.
		SharedPreferences perference = this.getSharedPreferences(ITEMDATA, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = perference.edit();
		editor.putString(KEY_ATTR0 + index, attr0);
		editor.putString(KEY_ATTR1 + index, attr1);
		editor.putString(KEY_ATTR2 + index, attr2);
		editor.commit();
		ItemData data = dataList.get(index);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 添加或修改对应“灯串项目”
	 * @param index
	 */
	public void updateItemAttr(int index, String attr0, String attr1, String attr2) {
		// Packs the three fields into one ';'-joined string in msg.obj, so the in-memory change is
		// made when the Handler runs this message.
		Message msg = Message.obtain();
		msg.what    = defineCode.UPDATE_ITEM_NAME;
		msg.arg1    = index;
		msg.obj     = attr0 + ";" + attr1 + ";" + attr2;
		handler.sendMessage(msg);
	}

	/**
	 * 登录时自动查询信息
	 */
	public void connect(final int wait_time) {
		// A worker thread that waits for some other code to move defineCode.SOCKET_CONTROL_FLAG
		// away from NO_CONNECT once the socket connect started by the double tap succeeds.
		new Thread() {
			@Override
			public void run() {
				int timeout = wait_time;
				Message msg_wait = Message.obtain();
				msg_wait.what = defineCode.DISABLE_ACTIVITY;
				handler.sendMessage(msg_wait);
				// Waits up to wait_time seconds and posts MODIFY_TIMEOUT each second. For
				// example, connect(10) gives up after about 10 checks and posts ENABLE_ACTIVITY
				// with arg1 1, which shows the time-out toast.
				while ((defineCode.SOCKET_CONTROL_FLAG == defineCode.NO_CONNECT) && timeout > 0) {
					// 更新倒计时
					Message msg = Message.obtain();
					msg.what    = defineCode.MODIFY_TIMEOUT;
					msg.arg1    = timeout;
					LoginActivity.this.handler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					timeout--;
				}
				// The flag is checked again after the loop, so a connection made during the last
				// one-second sleep still counts as a success.
				if (defineCode.SOCKET_CONTROL_FLAG != defineCode.NO_CONNECT) {
					Message msg_success = Message.obtain();
					msg_success.what = defineCode.START_ACTIVITY;
					LoginActivity.this.handler.sendMessage(msg_success);
				} else {
					// 超时失败
					Message msg_finish = Message.obtain();
					msg_finish.arg1 = 1;
					msg_finish.what = defineCode.ENABLE_ACTIVITY;
					LoginActivity.this.handler.sendMessage(msg_finish);
				}
			}
		}.start();
	}

	/**
	 * 返回播放状态
	 */
	public String get_play_status(int status) {
		// Maps status codes 0 to 11 to their string resources; any other code gives an empty
		// string.
		String playstatus = "";

		switch (status)
		{
		case 0:
			playstatus = getResources().getString(R.string.status0);
			break;
		case 1:
			playstatus = getResources().getString(R.string.status1);
			break;
		case 2:
			playstatus = getResources().getString(R.string.status2);
			break;
		case 3:
			playstatus = getResources().getString(R.string.status3);
			break;
		case 4:
			playstatus = getResources().getString(R.string.status4);
			break;
		case 5:
			playstatus = getResources().getString(R.string.status5);
			break;
		case 6:
			playstatus = getResources().getString(R.string.status6);
			break;
		case 7:
			playstatus = getResources().getString(R.string.status7);
			break;
		case 8:
			playstatus = getResources().getString(R.string.status8);
			break;
		case 9:
			playstatus = getResources().getString(R.string.status9);
			break;
		case 10:
			playstatus = getResources().getString(R.string.status10);
			break;
		case 11:
			playstatus = getResources().getString(R.string.status11);
			break;
		default:
			break;
		}

		return playstatus;
	}

	/**
	 * 返回播放模式
	 */
	public String get_play_mode(int mode) {
		// Maps mode codes 0 to 2 to their string resources; any other code gives an empty string.
		String playmode = "";

		switch (mode)
		{
		case 0:
			playmode = getResources().getString(R.string.mode0);
			break;
		case 1:
			playmode = getResources().getString(R.string.mode1);
			break;
		case 2:
			playmode = getResources().getString(R.string.mode2);
			break;
		default:
			break;
		}

		return playmode;
	}

	/**
	 * 同时登录多个项目
	 * 在线程中查询所有配置的项目，并更新到相应的界面上
	 */
	private void connect_multiple()
	{
		new Thread() {
			@Override
			public void run() {
				// Counts the items that answered; it also gives the next free slot in
				// defineCode.connect_index.
				int success = 0;

				{
					Message msg_wait = Message.obtain();
					msg_wait.what = defineCode.DISABLE_ACTIVITY;
					handler.sendMessage(msg_wait);
				}

				// IP mode: each item is connected and queried in turn on this one thread, so the
				// total wait grows with the number of items.
				if (defineCode.CONTROL_FLAG == defineCode.INTERNET_CONNECT) {
					// 轮询所有刷新所有灯串信息
					for (int id = 0; id < real_count; id++)
					{
						ItemData sData = dataList.get(id);
						// Items with a blank host or port are skipped without posting ERROR_NUM.
						if (sData.attr2.equals("") || sData.attr1.equals("")) {
							continue;
						}

						String domain  = sData.attr1;
						String port  = sData.attr2;
						if (!validate(port, domain, 1)) {
							continue;
						}

						// Stays non-zero when the port has non-digit characters, which leaves the
						// item unconnected.
						int ret = 1000;
						if (isNumeric(port)) {
							ret = defineCode.globalMainActivity.my_socket.connect(domain, Integer.parseInt(port), 1);
						}

						if (ret == 0) {
							// 连接成功
							String txt = defineCode.CMD_RESPONSE_TMP;
							// CMD_RESPONSE_TMP is read at fixed offsets and must be at least 28
							// characters long, or substring throws and ends this thread before the
							// ENABLE_ACTIVITY message that closes the wait screen. Character 3 holds the
							// status, 19 the mode digit, 23-24 the speed and 25-27 the light
							// value. Status is the character's distance from '0', so '7' gives 7
							// and characters after '9' give 10 and up.
							char status_char = txt.substring(3, 4).toCharArray()[0];
							int status = status_char - '0';
							sData.playstatus = get_play_status(status);
							int mode = Integer.parseInt(txt.substring(19, 20));
							sData.playmode = get_play_mode(mode);
							sData.playspeed = "Speed=" + txt.substring(23, 25) + "hz";
							sData.playlight = "Light=" + txt.substring(25, 28) + "%";
							if (status == 10) {
								sData.playstatus += txt.substring(7, 10) + "/" + txt.substring(4, 7);
							}
							if (mode == 1) {
								sData.playmode += txt.substring(20, 23);
							}
							// Records list positions in the order they answer; for example, if
							// items 0 and 3 answer, connect_index[0] is 0, connect_index[1] is 3,
							// and success ends at 2.
							defineCode.connect_index[success] = id;
							sData.isUpdate = true;
							success++;
							Message msg_ready = Message.obtain();
							msg_ready.what = defineCode.MODIFY_TIMEOUT;
							handler.sendMessage(msg_ready);
						}
						// Closed after every item, whether or not it connected, before the next
						// item is tried.
						defineCode.globalMainActivity.my_socket.close_socket();
					}
				}
				else {
					// 轮询所有刷新所有灯串信息
					String cmd = "CS.MRKJ.";
					HashMap<String, String> map = new HashMap<String, String>();
					int timeout = defineCode.MSG_WAIT_TIME;
				    for (int id = 0; id < real_count; id++)
				    {
					    ItemData sData = dataList.get(id);
						if (sData.attr2.equals("")) {
							continue;
						}
						String tel_num  = sData.attr2;
						if (!validate(tel_num, "", 1)) {
							continue;
						}
						// Maps each number to its list index as a string. Two items with the same
						// number keep one entry, and the later index wins.
						map.put(tel_num, id + "");
						defineCode.globalMainActivity.my_socket.wait_for_msg(tel_num, cmd, 0);
				    }

				    // Runs up to MSG_WAIT_TIME passes of one second each. It stops early when
				    // REFRESH_FLAG is set, or through the break once every number has answered and
				    // the map is empty.
				    while (!defineCode.REFRESH_FLAG && (timeout > 0)) {
						try {
							if (map.size() != 0)
							{
								Thread.sleep(1000);

								Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry<String, String> entry = iter.next();
									String key = entry.getKey();           // 获取key
									int val = Integer.parseInt(entry.getValue()); // 获取value
									// When recv_msg reports a reply for this number, the reply is
									// read from CMD_RESPONSE_TMP at the same offsets as in IP
									// mode.
									if (defineCode.globalMainActivity.my_socket.recv_msg(key)) {
										ItemData sData = dataList.get(val);
										String txt = defineCode.CMD_RESPONSE_TMP;
										// 修改显示
										char status_char = txt.substring(3, 4).toCharArray()[0];
										int status = status_char - '0';
										sData.playstatus = get_play_status(status);
										int mode = Integer.parseInt(txt.substring(19, 20));
										sData.playmode = get_play_mode(mode);
										sData.playspeed = "Speed=" + txt.substring(23, 25) + "hz";
										sData.playlight = "Light=" + txt.substring(25, 28) + "%";
										if (status == 10) {
											sData.playstatus += txt.substring(7, 10) + "/" + txt.substring(4, 7);
										}
										if (mode == 1) {
											sData.playmode += txt.substring(20, 23);
										}
										defineCode.connect_index[success] = val;
										sData.isUpdate = true;
										success++;
										Message msg = Message.obtain();
										msg.what = defineCode.MODIFY_TIMEOUT;
										handler.sendMessage(msg);
										// A map.remove outside the iterator would make the old
										// iterator's next() throw ConcurrentModificationException.
										// A new iterator is taken instead, and it starts again
										// from the first remaining entry.
										map.remove(key);                      // 移除key
										iter = map.entrySet().iterator();     // 重新获取键值对入口,重新遍历
									}
								}
							}
							else {
								break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						timeout--;
				   }
				}

				// 查询完毕
				{
					// Always sent, even when nothing answered. It closes the wait screen and shows
					// the success count; the socket flag is reset afterwards so the next connect
					// waits again.
					Message msg_ready = Message.obtain();
					msg_ready.what = defineCode.ENABLE_ACTIVITY;
					msg_ready.arg1 = 2;
					msg_ready.arg2 = success;
					defineCode.connect_count = success;
					handler.sendMessage(msg_ready);
					defineCode.SOCKET_CONTROL_FLAG = defineCode.NO_CONNECT;
				}
			}
		}.start();
	}

	/**
	 * 验证输入合法性
	 * @param tel_num
	 * @param domain
	 * @param flag
	 * @return
	 */
	private boolean validate(String tel_num, String domain, int flag) {
		// Trimming only affects the checks here; callers keep using their own untrimmed strings.
		tel_num = tel_num.trim();
		domain = domain.trim();

		boolean bRet = true;

		// Both checks read CONTROL_FLAG. In SMS mode the address may be blank; in other modes it
		// must not be. Every failure posts ERROR_NUM.
		if (!checkMobile(tel_num) || !checkAddress(domain)) {
			bRet = false;
			Message msg = Message.obtain();
			msg.what = defineCode.ERROR_NUM;
			msg.arg1 = flag;
			handler.sendMessage(msg);
		}

		return bRet;
	}

	/**
	 * 手机号或端口验证
	 * @param   tel_num
	 * @return  验证通过返回true
	 */
	public boolean checkMobile(String tel_num) {
		// Empty input always fails. In SMS mode the value must be exactly 11 digits; in other
		// modes it must be a port from 1 to 65535.
		boolean result = false;

		if (!tel_num.equals("")) {
			//判断手机号码是否是11位
			if (defineCode.CONTROL_FLAG == defineCode.MSG_CONNECT) {
				String regex = "^[0-9]{11,11}$";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(tel_num);
				result = m.find();
			}
			else {
				// Allowing at most five digits keeps parseInt within int range; "70000" still
				// fails the range test, while "080" passes as 80.
				if (isNumeric(tel_num) && (!(tel_num.length() > 5)) && (!(tel_num.length() > 5))) {
					int n = Integer.parseInt(tel_num);
					if (n <= 65535 && n > 0) {
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * 域名验证
	 * @param domain
	 * @return
	 */
	public boolean checkAddress(String domain) {
		// Only IP mode needs an address; in SMS and other modes any value, blank included, passes.
		boolean result = true;

		if (defineCode.CONTROL_FLAG == defineCode.INTERNET_CONNECT) {
			 if (domain.equals("")) {
				 result = false;
			 }
		}

		return result;
	}

	/**
	 * 判断输入是否全部为数字
	 * @param str
	 * @return 含有非数字字符则返回false，否则返回true
	 */
	public static boolean isNumeric(String str) {
		boolean bRet = true;
	    // Scans from the last character to the first and stops at the first non-digit. An empty
	    // string returns true because no character is checked, so callers test for emptiness
	    // separately.
	    for (int i = str.length(); --i >= 0;) {
	    	if (!Character.isDigit(str.charAt(i))) {
	    		bRet = false;
	    		break;
	    	}
	    }
	    return bRet;
    }

	// ======================================================================
	/**
	 *
	 * @说明 Grid数据类，包含图片和项目名
	 *
	 */
	public class ItemData {
		public String imagePath;
		/**
		 * Decoded from imagePath the first time getView draws the item, then reused; subItemData
		 * recycles it when the item is removed.
		 */
		public Bitmap bitmap;
		/**
		 * Set by connect_multiple when the item answers and cleared before each batch poll;
		 * getView uses it to choose the highlighted background.
		 */
		private boolean isUpdate = false;
		public String attr0 = "";
		/**
		 * In IP mode holds the host; in SMS mode the contact picker fills it with the contact's
		 * display name.
		 */
		public String attr1 = "";
		/**
		 * Holds the port in IP mode and the phone number in SMS mode; the connect and validation
		 * code read it that way.
		 */
		public String attr2 = "";
		public String playstatus = "";
		public String playmode = "";
		public String playspeed = "";
		public String playlight = "";
	}

	// ######################################################################
	/**
	 *
	 * @说明 Grid数据适配器
	 *
	 * @param dataList：Grid填充数据
	 */
	public class LoginGridItemAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
	    /**
	     * Shares the activity's list, so the adapter never keeps a separate copy of its own.
	     */
	    private List<ItemData> dataList = null;
	    private String login_attr0  = "";
	    private String login_attr1  = "";
	    private String login_attr2  = "";
	    /**
	     * Grid position of the item last long-pressed; the dialog's confirm button writes the
	     * edits back to this index.
	     */
	    private int clickIndex = -1;

	    public LoginGridItemAdapter(Context context, List<ItemData> items) {
	        dataList = items;
	        inflater = LayoutInflater.from(context);
	    }

	    @Override
	    public int getCount() {
	        return dataList != null ? dataList.size() : 0;
	    }

	    @Override
	    public Object getItem(int position) {
	        // Returns null when the list is empty, and getView then returns the row without
	        // filling it.
	        return (dataList != null && !dataList.isEmpty()) ? dataList.get(position) : null;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        // Reuses a recycled row view when the grid offers one, and inflates a new one only
	        // when none is given.
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.layout_login_grid_item, null);
	        }

	        final ItemData sData = (ItemData) getItem(position);
	        if (sData != null) {
	        	RelativeLayout myRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.itemBg);
	            ImageView myImageView = (ImageView) convertView.findViewById(R.id.itemImage);
	            TextView TextView0 = (TextView) convertView.findViewById(R.id.attr0);
	            TextView TextView1 = (TextView) convertView.findViewById(R.id.attr1);
	            TextView TextView2 = (TextView) convertView.findViewById(R.id.attr2);
	            TextView TextView3 = (TextView) convertView.findViewById(R.id.playstatus);
	            TextView TextView4 = (TextView) convertView.findViewById(R.id.playmode);
	            TextView TextView5 = (TextView) convertView.findViewById(R.id.playspeed);
	            TextView TextView6 = (TextView) convertView.findViewById(R.id.playlight);

	            if (sData.isUpdate) {
	            	myRelativeLayout.setBackgroundResource(R.drawable.corners_bg);
	            } else {
	            	convertView.setBackgroundColor(Color.TRANSPARENT);
	            }
	            // An empty path shows the default drawable; otherwise the decoded bitmap is cached
	            // on the item so the file is read only once.
	            if (sData.imagePath.equals("")) {
	            	myImageView.setBackgroundResource(R.drawable.login_gird_item);
	            } else {
	            	if (sData.bitmap == null) {
	            		sData.bitmap = BitmapFactory.decodeFile(sData.imagePath, null);
	            	}
	            	if (sData.bitmap != null) {
	            		myImageView.setBackgroundDrawable(new BitmapDrawable(sData.bitmap));
	            	}
	            }
	            TextView0.setText(sData.attr0);
	            TextView1.setText(sData.attr1);
	            TextView2.setText(sData.attr2);
	            TextView3.setText(sData.playstatus);
	            TextView4.setText(sData.playmode);
	            TextView5.setText(sData.playspeed);
	            TextView6.setText(sData.playlight);
	            myImageView.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View arg0) {
	                	// A tap on a new position only records it. A second tap on the same
	                	// position within 1000 ms connects. For example, taps at 0 ms and 700 ms
	                	// connect, while taps at 0 ms and 1500 ms just restart the timer from 1500
	                	// ms.
	                	if (double_index != position) {
	    	                double_index = position;
	    	                // 第一次记录
	    	                double_touch = System.currentTimeMillis();
	    	            } else {
	    	            	// 双击事件
	    	            	if (System.currentTimeMillis() - double_touch < 1000) {
	    	            		if (defineCode.CONTROL_FLAG == defineCode.MSG_CONNECT) {
	    	            			// Spaces are removed from the stored number before it is
	    	            			// checked and used as the target.
	    	            			String tel_num  = sData.attr2.replaceAll(" ", "");
    	            				if (!validate(tel_num, "", 0)) {
    	            					return;
    	            				}
    	            				// The flag is reset before the connect call, so the connect()
    	            				// thread waits for this new attempt instead of seeing an older
    	            				// success.
    	            				defineCode.SOCKET_CONTROL_FLAG = defineCode.NO_CONNECT;
    	            				defineCode.CUR_PROJ_ID = tel_num;
    	            				defineCode.tel_num = tel_num;
    	            				defineCode.CMD_RESPONSE = "";
	            					defineCode.globalMainActivity.my_socket.connect(defineCode.tel_num, defineCode.CMD_REQUEST);
	            					connect(defineCode.MSG_WAIT_TIME);
	    	                    }
				                else {
				                    if (!udp_connect) {
				                        String port  = sData.attr2;
				                        String domain  = sData.attr1;
				                        if (!validate(port, domain, 0)) {
				                    		return;
				                    	}
				                        defineCode.SOCKET_CONTROL_FLAG = defineCode.NO_CONNECT;
				                        defineCode.tel_num = "";
				                        defineCode.CMD_RESPONSE = "";
				                        // The project id for IP mode is host and port joined by
				                        // ':'.
				                        defineCode.CUR_PROJ_ID = domain + ":" + port;
				                        defineCode.globalMainActivity.my_socket.connect(domain, Integer.parseInt(port));
				                        connect(defineCode.WIFI_WAIT_TIME);
				                    } else {
				                    	defineCode.SOCKET_CONTROL_FLAG = defineCode.NO_CONNECT;
				                        defineCode.tel_num = "";
				                        defineCode.CMD_RESPONSE = "";
				                        // UDP mode ignores the item's fields and uses a fixed
				                        // project id with the broadcast connect.
				                        defineCode.CUR_PROJ_ID = "255.255.255.255:4b4a";
				                        defineCode.globalMainActivity.my_socket.connect(udp_connect);
				                        connect(defineCode.WIFI_WAIT_TIME);
				                    }
		    	                }
	    	            	} else {
	    	            		// 重新记录
		    	                double_touch = System.currentTimeMillis();
	    	            	}
	    	            }
	                }
	            });
	            myImageView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						// 显示弹出窗口
						clickIndex = position;
						showfillMsgAttrDialog(defineCode.CONTROL_FLAG, sData);
						return false;
					}

	            });
	        }
	        return convertView;
	    }

	    /**
	     * 获取对应解析布局
	     * @param flag
	     * @param sData
	     * @return
	     */
	    private View GetFillView(int flag, ItemData sData) {
	    	View myView;
	    	// IP mode uses the network layout. Any other mode uses the message layout, whose
	    	// contact button starts the contacts picker under request code 1.
	    	if (flag == defineCode.INTERNET_CONNECT) {
	    		myView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.dialog_layout_netattr, null);
	    	}
	    	else {
	    		myView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.dialog_layout_msgattr, null);
        		ImageButton import_pepole = (ImageButton) myView.findViewById(R.id.name_but_landing);
        		import_pepole.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 从通讯录选择联系人
						Intent intent = new Intent(
								Intent.ACTION_PICK,
								ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(intent, 1);
					}
        		});
        	}

	    	// These activity fields are pointed at the new dialog's inputs, which the confirm
	    	// button and onActivityResult then read and fill.
	    	attr0 = (EditText) myView.findViewById(R.id.login_project_name);
	    	attr1 = (EditText) myView.findViewById(R.id.login_edit_name);
	    	attr2 = (EditText) myView.findViewById(R.id.login_tell_num);
	    	playstatus = (EditText) myView.findViewById(R.id.playstatus);
	    	playmode = (EditText) myView.findViewById(R.id.playmode);
	    	playspeed = (EditText) myView.findViewById(R.id.playspeed);
	    	playlight = (EditText) myView.findViewById(R.id.playlight);
	    	attr0.setText(sData.attr0);
	    	attr1.setText(sData.attr1);
	    	attr2.setText(sData.attr2);

	    	return myView;
	    }

	    /**
	     * 长按操作选项
	     */
	    private void showfillMsgAttrDialog(int flag, ItemData sData) {
	    	// The built flags are local and start false, so each long press builds a new view and
	    	// dialog.
	    	Dialog fillNetAttrDialog = null;
	    	boolean netDialogBuilt = false;
	    	Dialog fillMsgAttrDialog = null;
	    	boolean msgDialogBuilt = false;
	    	if (flag == defineCode.INTERNET_CONNECT) // net model
	    	{
	    		if (!netDialogBuilt) {
	    			View myView = GetFillView(flag, sData);
		    		fillNetAttrDialog = new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(null)
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                	// Confirm trims the three inputs, posts the list update
                                	// through the Handler, then writes the same values to
                                	// preferences.
                                	login_attr0  = attr0.getText().toString().trim();
                                	login_attr1  = attr1.getText().toString().trim();
                                	login_attr2  = attr2.getText().toString().trim();
                                	// 配置发送信息
                                	dialog.cancel();
                                	updateItemAttr(clickIndex, login_attr0, login_attr1, login_attr2);
                                	modifyItemData(login_attr0, login_attr1, login_attr2, clickIndex);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            })
                    .setView(myView)
                    .create();
		    		// Not cancelable, so the back key does not close it; only the two buttons do.
		    		fillNetAttrDialog.setCancelable(false);
	    		}
	    		fillNetAttrDialog.show();
	    	}
	    	else { // msg type
	    		// Same dialog as the IP branch, built on the message-mode layout.
	    		if (!msgDialogBuilt) {
	    			View myView = GetFillView(flag, sData);
		    		fillMsgAttrDialog = new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(null)
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                	login_attr0  = attr0.getText().toString().trim();
                                	login_attr1  = attr1.getText().toString().trim();
                                	login_attr2  = attr2.getText().toString().trim();
                                	// 配置发送信息
                                	dialog.cancel();
                                	updateItemAttr(clickIndex, login_attr0, login_attr1, login_attr2);
                                	modifyItemData(login_attr0, login_attr1, login_attr2, clickIndex);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            })
                    .setView(myView)
                    .create();
		    		fillMsgAttrDialog.setCancelable(false);
	    		}
	    		fillMsgAttrDialog.show();
	    	}
	    }
	}

	/**
	 * 负责返回下一级和获取通讯录电话的函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1 is the contact pick started from the message-mode dialog. If the picker
		// returns no intent, the outer catch handles the exception from data.getData().
		case 1:
			try {
				// Get the URI and query the content provider for the phone number
				Uri contactUri = data.getData();
				if (contactUri != null) {
					try {
						Cursor c = managedQuery(contactUri, null, null, null, null);
				        c.moveToFirst();
				        // The contact's display name goes into attr1. Its first phone number goes
				        // into attr2 with spaces and "+86" removed; for example, "+86 12 34"
				        // becomes "1234".
				        String strName= c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
				        attr1.setText(strName);
				        int contactId = c.getInt(c.getColumnIndex(ContactsContract.Contacts._ID));
				        Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				                null,
				                ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = "+contactId,
				                null,
				                null);
				        if (phone.getCount() > 0){
				        	phone.moveToFirst();
				        	int type = phone.getInt(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				        	String num = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				        	ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type);
				        	num = num.replace(" ", "").replace("+86", "");
				        	attr2.setText(num);
				        }
				        phone.close();
					} catch (Exception e) {
						// On any failure while reading the contact, the exception text is put into
						// the number field.
						attr2.setText(e.toString());
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
	      break;
		}
	    // The superclass still receives every result, including codes this switch ignores.
	    super.onActivityResult(requestCode, resultCode, data);
	}
}
