/*
 * Runs a colour control screen made of a colour picker, eight shortcut colour swatches stored
 * through ShortCutDao, LED order and virtual white spinners, shake-for-random-colour, and dialogs
 * that build text commands ending in ".MRKJ." for DMX setup, channel count, line drawing, dot
 * brightness and built-in animations. Choices and commands go to the shared
 * defineCode.globalMainActivity, whose save method gets a command only when
 * defineCode.SOCKET_CONTROL_FLAG is not NO_CONNECT. The picker and custom RGB dialog share the
 * working colour nColorR/G/B, while the shortcut dialog reads the global current colour
 * nCurColorR/G/B. onCreate applies the stored language and localizes labels before init wires the
 * views.
 */
package com.brivarel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.brivarel.R;
import com.brivarel.bean.ShortCutBean;
import com.brivarel.bean.ShortCutDao;
import com.brivarel.define.defineCode;
import com.brivarel.unit.CircleColorView;
import com.brivarel.unit.ColorPickerView;
import com.brivarel.unit.ShakeDetector;
import com.brivarel.unit.ShakeDetector.OnShakeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ThirdTabActivity extends Activity {
	/**
	 * Its adapter is swapped between the six three-channel orders and the twenty-four four-channel
	 * orders by the virtual white spinner, and its position is written to
	 * globalMainActivity.rgb_order, so that number indexes whichever list is active at the time.
	 */
	private Spinner rgb_order = null;
	// 万色灯珠数据
	private static final String[] rgb_modeItem = { "RGB", "RBG", "GRB", "GBR",
			"BRG", "BGR" };
	private ArrayAdapter<String> rgb_adapter = null;

	// 四色灯珠数据
	private static final String[] rgbw_modeItem = { "RGBW", "RGWB", "RWGB",
			"WRGB", "RBGW", "RBWG", "RWBG", "WRBG", "GRBW", "GRWB", "GWRB",
			"WGRB", "GBRW", "GBWR", "GWBR", "WGBR", "BRGW", "BRWG", "BWRG",
			"WBRG", "BGRW", "BGWR", "BWGR", "WBGR", };
	private ArrayAdapter<String> rgbw_adapter = null;

	// 虚拟白光 数据，在onCreate中替换为本地化字符串
	private static final String[] white_modeItem = { "默认模式", "节能模式", "高亮度模式", "基本模式",
			"白光动画模式", "照明模式", };

	/**
	 * Adapter over white_modeItem, whose six entries onCreate overwrites with localized strings;
	 * because the array is static, the replaced text is shared by every instance of this activity.
	 */
	private ArrayAdapter<String> white_adapter;
	private Spinner virtual_white = null;

	/**
	 * Receives message 1 from the custom white and RGB text watchers whenever their text does not
	 * parse as an integer.
	 */
	public Handler handler;

	// 颜色圆形按钮按4*2排成两行
	private CircleColorView[] btnColor = new CircleColorView[8];
	/**
	 * Position i here matches btnColor[i], list.get(i) and the buttonIndex string "i" stored in
	 * the database, so the three must stay in the same order.
	 */
	private int[] btnColorID = new int[] { R.id.color_1, R.id.color_2,
			R.id.color_3, R.id.color_4, R.id.color_5, R.id.color_6,
			R.id.color_7, R.id.color_8 };

	// Dialog中颜色圆形按钮
	CircleColorView[] DialogbtnColor = new CircleColorView[8];
	/**
	 * Same order as btnColorID, so dialog slot i previews and saves main swatch i.
	 */
	int[] SavebtnColorID = new int[] { R.id.save_color_1, R.id.save_color_2,
			R.id.save_color_3, R.id.save_color_4, R.id.save_color_5,
			R.id.save_color_6, R.id.save_color_7, R.id.save_color_8 };

	// 自定义颜色对话框有关变量
	private EditText editB = null;
	/**
	 * Each watcher is kept in a field so afterTextChanged can detach it before rewriting the text
	 * and attach it again afterwards, which stops its own setText from re-entering it.
	 */
	private TextWatcher editBWatcher = null;

	private EditText editG = null;
	private TextWatcher editGWatcher = null;

	private EditText editR = null;
	private TextWatcher editRWatcher = null;
	
	private EditText custom_white = null;
	private TextWatcher editwhiteWatcher = null;
	// 颜色选择器
	private ColorPickerView m_ColorPickerView = null;
	/**
	 * Working colour shared by the picker, the custom RGB dialog and the shake handler; SetColor()
	 * seeds it from the global current colour.
	 */
	private int nColorB = 0;
	private int nColorG = 0;
	private int nColorR = 0;

	/**
	 * Scratch copy edited inside the custom RGB dialog, held in 0-255 by the +/- buttons and the
	 * text watchers, and copied to nColorR/G/B only when the dialog is confirmed.
	 */
	private int nDialogColorB = 0;
	private int nDialogColorG = 0;
	private int nDialogColorR = 0;
	// 自定义颜色对话框
	private Dialog setColorDialog = null;
	// 保存快捷按钮颜色对话框
	private Dialog saveColorDialog = null;

	// 摇一摇功能
	SoundPool soundPool = null;
	/**
	 * Created in initShakeDetector; each shake plays the sound and picks a random colour.
	 */
	private ShakeDetector mShakeDetector = null;

	// 摇一摇
	private ImageButton mColorShake = null;

	// 保存颜色到快捷按钮
	private ImageButton save_color = null;
	/**
	 * Slot last tapped in the save-shortcut dialog; it stays 0 until a slot is tapped, so
	 * confirming without a tap saves into swatch 0.
	 */
	private int mSelectColor = 0;
	// 保存数据库相关信息
	List<CircleColorView> list = new ArrayList<CircleColorView>();
	/**
	 * Rows read by selectAll at start; an empty list means nothing was saved yet and triggers
	 * seeding of the eight default colours.
	 */
	List<ShortCutBean> beans = new ArrayList<ShortCutBean>();
	/**
	 * Created at the start of initColorBtn before any read; recoverShortCut and saveShortCut use
	 * the same instance.
	 */
	private ShortCutDao dao = null;
	/**
	 * Scratch bean reassigned by each method that reads or writes shortcut rows.
	 */
	private ShortCutBean bean;



	// DMX对话框
	private Dialog dmxDialog = null;
	private Dialog lineDialog = null;
	private ImageButton dmx = null;

	private ImageButton line = null;
	private final String TAG = "ThirdTabActivity";

	/**
	 * Views of the DMX dialog, created on the first showdmxDialog call and kept so the positive
	 * button can read the two spinner selections later.
	 */
	public LayoutInflater dmxfactory = null;
	public View dmxmyView = null;
	public Spinner dmxType = null;
	// 默认的DMX芯片类型
	private String[] dmxTypeItem = new String[] { "DMX512AP", "UCS512" };
	private ArrayAdapter<String> dmxTypeadapter;

	public Spinner dmxChannel = null;
	/**
	 * init replaces this with 99 strings "1" to "99", so spinner position p shows p + 1, which is
	 * why the DMX command sends nChIdx + 1.
	 */
	private String[] dmxChannelItem = new String[] { "1", "2", "3", "4", "5",
			"6", "7", "8", "9" };
	private ArrayAdapter<String> dmxChanneladapter;

	// DMX如果是定制的灯座则使用下面的变量
	private String[] mDmxChipsCustom = new String[] { "xxx", "yyyy" };
	/**
	 * Command numbers for the custom chip list: when custom chips are on, the selected custom
	 * position is looked up here before sending, so position 1 sends the value stored at index 1.
	 */
	private int[] mDmxChipsCustomIndex = new int[] { 1, 2 };
	/**
	 * Chooses between the dmx_Chips resource list, where the spinner position itself is sent as
	 * the chip code, and the roled_dmx_Chips list, whose positions are mapped through
	 * mDmxChipsCustomIndex.
	 */
	private boolean mIsCutomDmxChips = false;

	// 画线对话框
	public LayoutInflater linefactory = null;
	public View linemyView = null;
	public ImageButton lineAuto = null;
	public ImageButton lineAdd = null;
	public ImageButton lineSub = null;
	/**
	 * The string "null" marks no choice; the line buttons set "0", "1" or "2", which becomes the
	 * digit after "PD." in the sent command.
	 */
	private String lineType = "null";
	/**
	 * Limits the not-connected toast from sendTestPlay to one per opening of the line dialog;
	 * showlineDialog clears it.
	 */
	private boolean mIsNofityed = false;
	/**
	 * One-based channel count; the single-choice list preselects index mDefaultChannelCount - 1,
	 * so the default 3 ticks the third entry.
	 */
	private int mDefaultChannelCount = 3; // 默认三路
	// 单点画线的默认参数
	private int mDefaultChannelAddr = 0;
	/**
	 * Together with mDefaultChannelAddr this holds the last dot address and brightness (0-100) set
	 * in the line dialog, so the next opening of the dialog starts from them.
	 */
	private int mDefaultChannelBright = 0;
	private ImageButton testAminBtn = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thirdtab);
		// 强制刷新一次程序设置的语言
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			// Applied before the getString calls below so the white-mode labels resolve in the
			// stored language; this branch runs only on API 28 and above.
			SharedPreferences sp = getSharedPreferences("my.language",
					Context.MODE_PRIVATE);
			String lan = sp.getString("locale", "");
			Locale locale = new Locale(lan);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());
		}
	   
		// Replaces the placeholder labels in place; the order must match the positions the virtual
		// white listener tests, 0 and 5 in particular.
		white_modeItem[0] = getResources().getString(R.string.default_mode);
		white_modeItem[1] = getResources().getString(R.string.save_power);
		white_modeItem[2] = getResources().getString(R.string.high_light);
		white_modeItem[3] = getResources().getString(R.string.basic_mode);
		white_modeItem[4] = getResources().getString(R.string.whit_mode);
		white_modeItem[5] = getResources().getString(R.string.light_mode);
		init();
	}

	private void init() {
		// The picker goes first because it copies the global current colour into nColorR/G/B;
		// swatches, shake detector and spinners are wired after it.
		initColorPicker();
		initColorBtn();
		initShakeDetector();
		// 初始化白光
		initSpinnterWhite();
		// 初始化音效player
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(this, R.raw.shake_sound, 1);
		Resources res = getResources();
		// Chip names from resources replace the built-in defaults; the spinner position is sent as
		// the chip code unless the custom list is on.
		dmxTypeItem = res.getStringArray(R.array.dmx_Chips);
		// 通道数1~99
		dmxChannelItem = new String[99];
		// i runs from 1 to 99 and lands at index i - 1, so index 0 holds "1" and index 98 holds
		// "99".
		for (int i = 1; i <= 99; i++) {
			dmxChannelItem[i - 1] = String.format("%d", i);
		}
		// 定制的DMX芯片类型及其指令编号
		if (mIsCutomDmxChips) {
			// Names and numeric codes come from two parallel resource arrays; an entry that fails
			// to parse stays 0 and only its stack trace is printed.
			mDmxChipsCustom = res.getStringArray(R.array.roled_dmx_Chips);
			String szIndexs[] = res
					.getStringArray(R.array.roled_dmx_Chips_index);
			mDmxChipsCustomIndex = new int[szIndexs.length];
			for (int i = 0; i < szIndexs.length; i++) {
				try {
					mDmxChipsCustomIndex[i] = Integer.parseInt(szIndexs[i]);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	// 初始化白光Spinner
	private void initSpinnterWhite() {
		rgb_order = (Spinner) findViewById(R.id.rgb_order);
		rgb_adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item,
				rgb_modeItem);
		rgb_adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
		rgbw_adapter = new ArrayAdapter<String>(this,
				R.layout.my_spinner_item, rgbw_modeItem);
		rgbw_adapter
				.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
		rgb_order.setAdapter(rgb_adapter);
		rgb_order.setSelection(0);
		rgb_order.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the index, not the text, so its meaning depends on the adapter in use:
				// with rgb_adapter 1 means RBG, with rgbw_adapter 1 means RGWB.
				defineCode.globalMainActivity.rgb_order = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		virtual_white = (Spinner) findViewById(R.id.virtual_white);
		white_adapter = new ArrayAdapter<String>(this,
				R.layout.my_spinner_item, white_modeItem);
		white_adapter
				.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
		virtual_white.setAdapter(white_adapter);
		virtual_white.setSelection(0);
		// The callback reads custom_white, which is looked up further down in this method, so it
		// relies on its first call coming after that lookup.
		virtual_white
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Mode 0 uses the three-channel orders and hides the custom field; mode 5
						// switches to four-channel orders, takes the current custom white number
						// and shows the field; any other mode uses four-channel orders with the
						// field hidden. Each case resets the order to its first entry.
						if (position == 0) {
							rgb_order.setAdapter(rgb_adapter);
							rgb_order.setSelection(0);
							custom_white.setVisibility(View.GONE);
						} else if (position == 5) {
							rgb_order.setAdapter(rgbw_adapter);
							rgb_order.setSelection(0);
							defineCode.globalMainActivity.virtual_white_value = Integer
									.parseInt(custom_white.getText().toString());
							 custom_white.setVisibility(View.VISIBLE);
						} else {
							rgb_order.setAdapter(rgbw_adapter);
							rgb_order.setSelection(0);
							custom_white.setVisibility(View.GONE);
						}
						// The mode index is stored on every branch, after the adapter swap.
						defineCode.globalMainActivity.virtual_white = position;//虚拟白光
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		
		custom_white = (EditText) findViewById(R.id.custom_white);
		editwhiteWatcher = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						
						// 移除监听器
						custom_white.removeTextChangedListener(editwhiteWatcher);
						int nTempLight = 0;
						String strTemp = custom_white.getText().toString();
						// Empty text skips parsing and leaves 0, so clearing the field stores 0
						// and writes "0" back.
						if (strTemp != null && strTemp.length() > 0) {
							try {
								nTempLight = Integer.parseInt(strTemp);
							} catch (Exception e) {
								// Text that is not an int, such as a lone "-" or a number past int
								// range, posts message 1 and falls back to 0.
								handler.sendEmptyMessage(1);
								nTempLight = 0;
							}
							// A parsed -1 restores the watcher and returns, leaving both the text
							// and the stored value as they were.
							if (nTempLight == -1) {
								custom_white.addTextChangedListener(editwhiteWatcher);
								return;
							}
							// Clamped to 0-255: typing 300 stores 255 and rewrites the field as
							// "255".
							if (nTempLight > 255)
								nTempLight = 255;
							if (nTempLight < 0)
								nTempLight = 0;
						}
						defineCode.globalMainActivity.virtual_white_value = nTempLight;
						custom_white.setText(""
								+ defineCode.globalMainActivity.virtual_white_value);
						// The cursor is put back at the end because setText replaced the whole
						// content.
						custom_white.setSelection(custom_white.getText()
								.toString().length());

						// 添加监听器
						custom_white.addTextChangedListener(editwhiteWatcher);
						

					}
				};
				// 添加监听器
				custom_white.addTextChangedListener(editwhiteWatcher);
				// On the delete key the cursor moves to the end first, and returning false lets
				// the field still handle the key, so delete removes the last digit.
				custom_white.setOnKeyListener(new OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_DEL) {
							custom_white.setSelection(custom_white.getText()
									.toString().length());

						}
						return false;

					}
				});
				// Hidden until white mode 5 is chosen.
				custom_white.setVisibility(View.GONE);

	}

	// 初始化每个颜色按钮
	private void initColorBtn() {
		// The DAO has to exist before selectAll below restores saved colours.
		dao = new ShortCutDao(this);
		// Each swatch gets listener index i (0-7), which setColorBtnListener treats as a colour
		// swatch; indexes 8-12 are given to the tool buttons further down.
		for (int i = 0; i < btnColor.length; i++) {
			btnColor[i] = (CircleColorView) findViewById(btnColorID[i]);
			list.add(btnColor[i]);
			setColorBtnListener(btnColor[i], i);
		}
		beans = dao.selectAll();
		// With no rows, the eight defaults (white, red, yellow, green, cyan, blue, magenta, off)
		// are painted and one row per swatch is inserted, all through the one bean whose fields
		// are overwritten on each pass.
		if (beans.size() == 0) {
			bean = new ShortCutBean();
			for (int i = 0; i < btnColor.length; i++) {
				CircleColorView circleView = list.get(i);
				bean.buttonIndex = i + "";
				// 白
				if (i == 0) {
					initBtnColor(circleView, 255, 255, 255);
					bean.colourR = "255";
					bean.colourG = "255";
					bean.colourB = "255";
				}
				// 红
				else if (i == 1) {
					initBtnColor(circleView, 255, 0, 0);
					bean.colourR = "255";
					bean.colourG = "0";
					bean.colourB = "0";
				}
				// 黄
				else if (i == 2) {
					initBtnColor(circleView, 255, 255, 0);
					bean.colourR = "255";
					bean.colourG = "255";
					bean.colourB = "0";
				}
				// 绿
				else if (i == 3) {
					initBtnColor(circleView, 0, 255, 0);
					bean.colourR = "0";
					bean.colourG = "255";
					bean.colourB = "0";
				}
				// 青
				else if (i == 4) {
					initBtnColor(circleView, 0, 255, 255);
					bean.colourR = "0";
					bean.colourG = "255";
					bean.colourB = "255";
				}
				// 蓝
				else if (i == 5) {
					initBtnColor(circleView, 0, 0, 255);
					bean.colourR = "0";
					bean.colourG = "0";
					bean.colourB = "255";
				}
				// 紫
				else if (i == 6) {
					initBtnColor(circleView, 255, 0, 255);
					bean.colourR = "255";
					bean.colourG = "0";
					bean.colourB = "255";
				}
				// 灭
				else {
					initBtnColor(circleView, 0, 0, 0);
					bean.colourR = "0";
					bean.colourG = "0";
					bean.colourB = "0";
				}
				dao.insert(bean);
			}
		} else {
			// Rows are restored by their stored buttonIndex, not by row order, so row "3" paints
			// list.get(3); the stored strings must parse as integers.
			for (int i = 0; i < beans.size(); i++) {
				bean = beans.get(i);
				CircleColorView circleView = list.get(Integer
						.parseInt(bean.buttonIndex));
				circleView.setVisibility(View.VISIBLE);
				circleView.setForeground(R.drawable.color_0);
				circleView.setColor(255, Integer.parseInt(bean.colourR),
						Integer.parseInt(bean.colourG),
						Integer.parseInt(bean.colourB));
			}
		}
		// 保存颜色到快捷按钮
		save_color = (ImageButton) findViewById(R.id.save_color);
		// Tool buttons share the swatch listener with indexes after the eight swatches: 8 save, 9
		// shake button, 10 DMX, 11 line, 12 animation test.
		setColorBtnListener(save_color, 8);
		// 摇一摇
		mColorShake = (ImageButton) findViewById(R.id.color_shake);
		setColorBtnListener(mColorShake, 9);
		// DMX
		dmx = (ImageButton) findViewById(R.id.dmx);
		setColorBtnListener(dmx, 10);
		// 画线
		line = (ImageButton) findViewById(R.id.line);
		setColorBtnListener(line, 11);
		testAminBtn = (ImageButton) findViewById(R.id.test_ani);
		setColorBtnListener(testAminBtn, 12);
	}

	// 恢复快捷按钮的默认颜色
	private void recoverShortCut() {
		// Same defaults as the first seeding, but each row is updated when select finds it and
		// inserted otherwise, so recovery works whether or not a row already exists.
		bean = new ShortCutBean();
		for (int i = 0; i < btnColor.length; i++) {
			CircleColorView circleView = list.get(i);
			bean.buttonIndex = i + "";
			// 白
			if (i == 0) {
				initBtnColor(circleView, 255, 255, 255);
				bean.colourR = "255";
				bean.colourG = "255";
				bean.colourB = "255";
			}
			// 红
			else if (i == 1) {
				initBtnColor(circleView, 255, 0, 0);
				bean.colourR = "255";
				bean.colourG = "0";
				bean.colourB = "0";
			}
			// 黄
			else if (i == 2) {
				initBtnColor(circleView, 255, 255, 0);
				bean.colourR = "255";
				bean.colourG = "255";
				bean.colourB = "0";
			}
			// 绿
			else if (i == 3) {
				initBtnColor(circleView, 0, 255, 0);
				bean.colourR = "0";
				bean.colourG = "255";
				bean.colourB = "0";
			}
			// 青
			else if (i == 4) {
				initBtnColor(circleView, 0, 255, 255);
				bean.colourR = "0";
				bean.colourG = "255";
				bean.colourB = "255";
			}
			// 蓝
			else if (i == 5) {
				initBtnColor(circleView, 0, 0, 255);
				bean.colourR = "0";
				bean.colourG = "0";
				bean.colourB = "255";
			}
			// 紫
			else if (i == 6) {
				initBtnColor(circleView, 255, 0, 255);
				bean.colourR = "255";
				bean.colourG = "0";
				bean.colourB = "255";
			}
			// 灭
			else {
				initBtnColor(circleView, 0, 0, 0);
				bean.colourR = "0";
				bean.colourG = "0";
				bean.colourB = "0";
			}
			if (dao.select(i + "") != null) {
				dao.update(bean);
			} else {
				dao.insert(bean);
			}

		}
	}

	// 初始化颜色按钮
	private void initBtnColor(CircleColorView crircleView, int r, int g, int b) {
		// Shows the swatch at full alpha 255 with the given channels; the dialog variant below
		// differs only in calling setDialogForeground.
		crircleView.setForeground(R.drawable.color_0);
		crircleView.setColor(255, r, g, b);
		crircleView.setVisibility(View.VISIBLE);
	}

	// 初始化Dialog颜色按钮
	private void initDialogBtnColor(CircleColorView crircleView, int r, int g,
			int b) {
		crircleView.setDialogForeground(R.drawable.color_0);
		crircleView.setColor(255, r, g, b);
		crircleView.setVisibility(View.VISIBLE);
	}

	// 初始化颜色选择器
	private void initColorPicker() {
		// SetColor runs first so the initial and centre colours set below come from the global
		// current colour.
		SetColor();
		m_ColorPickerView = (ColorPickerView) findViewById(R.id.dialog_colorPickerView);
		WindowManager manager = getWindow().getWindowManager();
		int width = manager.getDefaultDisplay().getWidth();
		// The picker area is the full display width and 55% of its height, truncated: a display
		// 1920 pixels tall gives 1056.
		int height = (int) (manager.getDefaultDisplay().getHeight() * 0.55);
		m_ColorPickerView.init(width, height);
		m_ColorPickerView.setmInitialColor(Color
				.rgb(nColorR, nColorG, nColorB));

		m_ColorPickerView.setCenterColor(Color.rgb(nColorR, nColorG, nColorB));

		m_ColorPickerView
				.setListener(new ColorPickerView.OnColorChangedListener() {
					public void colorChanged(int color, boolean centertouch) {
						// Unpacks the ARGB int: 0xFF3366CC gives R 0x33 (51), G 0x66 (102) and B
						// 0xCC (204); alpha is dropped.
						nColorR = (color >> 16) & 0xFF;
						nColorG = (color >> 8) & 0xFF;
						nColorB = color & 0xFF;

						// Touching the centre opens the custom RGB dialog, which starts from the
						// colour just stored.
						if (centertouch) {
							showDialog();
						}
					}
				});
	}

	// 初始化摇晃后的set
	public void initShakeDetector() {
		// 添加摇一摇监听
		mShakeDetector = new ShakeDetector(this);
		mShakeDetector.registerOnShakeListener(new OnShakeListener() {

			@Override
			public void onShake() {
				// Plays sound ID 1 at full left and right volume, priority 0, no loop, normal
				// rate.
				soundPool.play(1, 1, 1, 0, 0, 1); // 左右音量，优先级，不循环，播放速度
				// Math.random()*1000 truncates to 0-999 and & 0xff keeps its low 8 bits, giving
				// 0-255: 700 becomes 188.
				int r = ((int)(Math.random() * 1000) & 0xff);
				int g = ((int)(Math.random() * 1000) & 0xff);
				int b = ((int)(Math.random() * 1000) & 0xff);
				m_ColorPickerView.setCenterColor(Color
						.rgb(r, g, b));
				// Only the working colour and the picker centre change here; the global current
				// colour is left as it is.
				SetColor(r,g,b);
				try {
					// Sleeps one second inside the callback before returning.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Copies the global current colour into the working colour; the three-argument overload
	 * further down sets it from given values.
	 */
	public void SetColor() {
		nColorR = defineCode.globalMainActivity.nCurColorR;
		nColorG = defineCode.globalMainActivity.nCurColorG;
		nColorB = defineCode.globalMainActivity.nCurColorB;
	}

	private View GetSetColorView() {
		// Builds the custom RGB view; its buttons and watchers all edit nDialogColorR/G/B, and
		// showDialog keeps this one view for the dialog it reuses.
		View myView = LayoutInflater.from(this).inflate(
				R.layout.dialog_layout_rgb, null);

		Button btnAddR = (Button) myView.findViewById(R.id.dialog_btn_r_add);
		btnAddR.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps stop at the 0 and 255 bounds; the setText then runs through the matching
				// watcher, which writes the same value back.
				if (nDialogColorR < 255) {
					nDialogColorR++;
					editR.setText(nDialogColorR + "");
				}
			}
		});

		Button btnSubR = (Button) myView.findViewById(R.id.dialog_btn_r_sub);
		btnSubR.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nDialogColorR > 0) {
					nDialogColorR--;
					editR.setText(nDialogColorR + "");
				}
			}
		});

		Button btnAddG = (Button) myView.findViewById(R.id.dialog_btn_g_add);
		btnAddG.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nDialogColorG < 255) {
					nDialogColorG++;
					editG.setText(nDialogColorG + "");
				}
			}
		});

		Button btnSubG = (Button) myView.findViewById(R.id.dialog_btn_g_sub);
		btnSubG.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nDialogColorG > 0) {
					nDialogColorG--;
					editG.setText(nDialogColorG + "");
				}
			}
		});

		Button btnAddB = (Button) myView.findViewById(R.id.dialog_btn_b_add);
		btnAddB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nDialogColorB < 255) {
					nDialogColorB++;
					editB.setText(nDialogColorB + "");
				}
			}
		});

		Button btnSubB = (Button) myView.findViewById(R.id.dialog_btn_b_sub);
		btnSubB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nDialogColorB > 0) {
					nDialogColorB--;
					editB.setText(nDialogColorB + "");
				}
			}
		});

		editR = (EditText) myView.findViewById(R.id.dialog_edit_r);
		editRWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 移除监听器
				editR.removeTextChangedListener(editRWatcher);
				// Same clamp as the custom white watcher, into nDialogColorR; on a parse failure
				// the old value is written first, then 0 is stored and written, so the field ends
				// at "0".
				int nTempLight = 0;
				String strTemp = editR.getText().toString();
				if (strTemp != null && strTemp.length() > 0) {
					try {
						nTempLight = Integer.parseInt(strTemp);
					} catch (Exception e) {
						handler.sendEmptyMessage(1);
						editR.setText(nDialogColorR + "");
						nTempLight = 0;
					}
					// A parsed -1 leaves the red field and its value untouched.
					if (nTempLight == -1) {
						editR.addTextChangedListener(editRWatcher);
						return;
					}
					if (nTempLight > 255)
						nTempLight = 255;
					if (nTempLight < 0)
						nTempLight = 0;
				}

				nDialogColorR = nTempLight;
				editR.setText(nDialogColorR + "");
				editR.setSelection(editR.getText().toString().length());
				// 添加监听器
				editR.addTextChangedListener(editRWatcher);

			}
		};
		// 添加监听器
		editR.addTextChangedListener(editRWatcher);
		editR.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_DEL) {
					editR.setSelection(editR.getText().toString().length());

				}
				return false;

			}
		});

		editG = (EditText) myView.findViewById(R.id.dialog_edit_g);
		editGWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 移除监听器
				editG.removeTextChangedListener(editGWatcher);
				int nTempLight = 0;
				String strTemp = editG.getText().toString();
				if (strTemp != null && strTemp.length() > 0) {
					try {
						nTempLight = Integer.parseInt(strTemp);
					} catch (Exception e) {
						handler.sendEmptyMessage(1);
						editG.setText(nDialogColorG + "");
						nTempLight = 0;
					}
					if (nTempLight == -1) {
						editG.addTextChangedListener(editGWatcher);
						return;
					}
					if (nTempLight > 255)
						nTempLight = 255;
					if (nTempLight < 0)
						nTempLight = 0;
					// Green sets the value inside the branch and again below; the assignment below
					// is the one that also covers empty text.
					nDialogColorG = nTempLight;
				}

				nDialogColorG = nTempLight;
				editG.setText(nDialogColorG + "");
				editG.setSelection(editG.getText().toString().length());
				// 添加监听器
				editG.addTextChangedListener(editGWatcher);

			}
		};
		// 添加监听器
		editG.addTextChangedListener(editGWatcher);
		editG.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_DEL) {
					editG.setSelection(editG.getText().toString().length());

				}
				return false;

			}
		});

		editB = (EditText) myView.findViewById(R.id.dialog_edit_b);
		editBWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 移除监听器
				editB.removeTextChangedListener(editBWatcher);
				int nTempLight = 0;
				String strTemp = editB.getText().toString();
				if (strTemp != null && strTemp.length() > 0) {
					try {
						nTempLight = Integer.parseInt(strTemp);
					} catch (Exception e) {
						handler.sendEmptyMessage(1);
						editB.setText(nDialogColorB + "");
						nTempLight = 0;
					}
					if (nTempLight == -1) {
						editB.addTextChangedListener(editBWatcher);
						return;
					}
					if (nTempLight > 255)
						nTempLight = 255;
					if (nTempLight < 0)
						nTempLight = 0;
				}

				nDialogColorB = nTempLight;
				editB.setText(nDialogColorB + "");
				editB.setSelection(editB.getText().toString().length());
				// 添加监听器
				editB.addTextChangedListener(editBWatcher);

			}
		};
		// 添加监听器
		editB.addTextChangedListener(editBWatcher);
		editB.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_DEL) {
					editB.setSelection(editB.getText().toString().length());
				}
				return false;

			}
		});
		return myView;
	}

	private View GetSaveColorView() {
		View myView = LayoutInflater.from(this).inflate(
				R.layout.dialog_layout_savecolor, null);

		// Scratch for getColor; entries 0-2 are passed on as red, green and blue.
		int[] color_array = new int[4];
		for (int i = 0; i < SavebtnColorID.length; i++) {
			DialogbtnColor[i] = (CircleColorView) myView
					.findViewById(SavebtnColorID[i]);
			// Each dialog slot gets its own index 0-7 and starts as a copy of main swatch i.
			SaveColorBtnListener(DialogbtnColor[i], i);
			btnColor[i].getColor(color_array);
			initDialogBtnColor(DialogbtnColor[i], color_array[0],
					color_array[1], color_array[2]);

		}
		return myView;
	}

	private void setColorBtnListener(View btn, final int index) {
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index picks the action: 8-12 open the tool dialogs and 0-7 move the picker
				// centre to that swatch's colour. Index 9 is the shake button and opens the
				// channel count dialog.
				if (index == 9) {
					// 通道数设置
					setTestPlayChannel();
				} else if (index == 8) {
					// 快捷按钮
					showSavecolorDialog();
				} else if (index == 10) {
					// DMX
					showdmxDialog();
				} else if (index == 11) {
					// 画线
					showlineDialog();
				} else if (index == 12){
					showInnerTestAni();
					
				} else {
					if (m_ColorPickerView != null) {
						int[] color_array = new int[4];
						// Reads the swatch colour and makes it the picker centre; the swatch and
						// its stored row are not changed.
						btnColor[index].getColor(color_array);
						m_ColorPickerView.setCenterColor(Color.rgb(
								color_array[0], color_array[1], color_array[2]));
					}
				}
			}
		});
	}

	private void SaveColorBtnListener(View btn, final int index) {
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 在这里刷新一下数据
				int color_array[] = new int[4];
				// Every tap copies all eight main swatches back into the dialog, clearing an
				// earlier preview, then paints only the tapped slot with the global current
				// colour, so one slot at a time shows the pending change.
				for (int i = 0; i < btnColorID.length; i++) {
					// Listeners are set again with the same index, replacing the previous ones.
					SaveColorBtnListener(DialogbtnColor[i], i);
					btnColor[i].getColor(color_array);
					initDialogBtnColor(DialogbtnColor[i], color_array[0],
							color_array[1], color_array[2]);
				}
				mSelectColor = index;
				DialogbtnColor[index].setColor(
						255,
						defineCode.globalMainActivity.nCurColorR,
						defineCode.globalMainActivity.nCurColorG,
						defineCode.globalMainActivity.nCurColorB);
			}
		});
	}

	// 弹出自定义颜色对话框
	private void showDialog() {
		// Built on first call and reused; editR, editG and editB point into this one view.
		if (setColorDialog == null) {
			View myView = GetSetColorView();

			setColorDialog = new AlertDialog.Builder(this)
					.setTitle(null)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									m_ColorPickerView
											.setCenterColor(Color
													.rgb(nDialogColorR,
															nDialogColorG,
															nDialogColorB));
									// Confirm commits the dialog values to the picker centre and
									// the working colour; cancel drops them.
									nColorR = nDialogColorR;
									nColorG = nDialogColorG;
									nColorB = nDialogColorB;

									dialog.cancel();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).setView(myView).create();

			// Not cancelable, so only the two buttons close it.
			setColorDialog.setCancelable(false);
		}
		if (setColorDialog != null && !setColorDialog.isShowing()) {
			// Every showing starts from the working colour; setting the texts runs the watchers,
			// which clamp and write them back.
			nDialogColorR = nColorR;
			nDialogColorG = nColorG;
			nDialogColorB = nColorB;

			editR.setText(nDialogColorR + "");
			editG.setText(nDialogColorG + "");
			editB.setText(nDialogColorB + "");

			setColorDialog.show();
		}
	}

	// 弹出保存快捷按钮的支持
	private void showSavecolorDialog() {
		// Built once; the slots are refreshed on each tap, not on each showing.
		if (saveColorDialog == null) {
			View myView = GetSaveColorView();

			saveColorDialog = new AlertDialog.Builder(this)
					.setTitle(null)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Saves the global current colour into the last tapped swatch
									// and its row.
									saveShortCut(list.get(mSelectColor),
											mSelectColor + "");
									dialog.cancel();
								}
							})
					.setNeutralButton(R.string.recover_card,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// 颜色按钮刷新
									for (int i = 0; i < SavebtnColorID.length; i++) {
										// The neutral button resets the dialog previews to the
										// defaults, then recoverShortCut resets the main swatches
										// and their rows.
										if (i == 0) {
											initDialogBtnColor(
													DialogbtnColor[i], 255, 255,
													255);
										}
										// 红
										else if (i == 1) {
											initDialogBtnColor(
													DialogbtnColor[i], 255, 0,
													0);
										}
										// 黄
										else if (i == 2) {
											initDialogBtnColor(
													DialogbtnColor[i], 255, 255,
													0);
										}
										// 绿
										else if (i == 3) {
											initDialogBtnColor(
													DialogbtnColor[i], 0, 255, 0);
										}
										// 青
										else if (i == 4) {
											initDialogBtnColor(
													DialogbtnColor[i], 0, 255,
													255);
										}
										// 蓝
										else if (i == 5) {
											initDialogBtnColor(
													DialogbtnColor[i], 0, 0, 255);
										}
										// 紫
										else if (i == 6) {
											initDialogBtnColor(
													DialogbtnColor[i], 255, 0,
													255);
										}
										// 灭
										else {
											initDialogBtnColor(
													DialogbtnColor[i], 0, 0, 0);
										}
									}
									recoverShortCut();
									dialog.cancel();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).setView(myView).create();

			saveColorDialog.setCancelable(false);
		}
		if (saveColorDialog != null && !saveColorDialog.isShowing()) {

			saveColorDialog.show();
		}
	}

	/**
	 * Single-choice line dialog: pick auto, add or subtract, then confirm sends "PD.<type>.MRKJ."
	 * with wait 5, or shows no_change when nothing was picked.
	 */
	private void doDotLineRun() {
		if (lineDialog == null) {
			linefactory = LayoutInflater.from(this);
			linemyView = linefactory.inflate(R.layout.dialog_layout_line, null);
			lineAuto = (ImageButton) linemyView.findViewById(R.id.dialog_btn_auto);
			lineAdd = (ImageButton) linemyView.findViewById(R.id.dialog_btn_add);
			lineSub = (ImageButton) linemyView.findViewById(R.id.dialog_btn_sub);
			lineAuto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					lineAuto.setBackgroundResource(R.drawable.lineauto_on);
					lineAdd.setBackgroundResource(R.drawable.add);
					lineSub.setBackgroundResource(R.drawable.sub);
					lineType = "0";
				}
			});
			lineAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					lineAuto.setBackgroundResource(R.drawable.lineauto);
					lineAdd.setBackgroundResource(R.drawable.add_on);
					lineSub.setBackgroundResource(R.drawable.sub);
					lineType = "1";
				}
			});

			lineSub.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					lineAuto.setBackgroundResource(R.drawable.lineauto);
					lineAdd.setBackgroundResource(R.drawable.add);
					lineSub.setBackgroundResource(R.drawable.sub_on);
					lineType = "2";
				}
			});
			// dialog参数设置
			lineDialog = new AlertDialog.Builder(this)
					.setTitle(null)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {

									// lineType is reset to "null" on each showing, so confirming
									// without a tap is reported as no change.
									if (!lineType.equals("null")) {
										String cmd = "PD." + lineType + ".MRKJ.";
										Log.e("debug", "cmd:" + cmd);
										if (defineCode.SOCKET_CONTROL_FLAG == defineCode.NO_CONNECT) {
											Toast.makeText(ThirdTabActivity.this,
													R.string.no_connect,
													Toast.LENGTH_SHORT).show();
											return;
										} else {
											defineCode.globalMainActivity.save(
													cmd, 5, 0);
										}
									} else {
										Toast.makeText(ThirdTabActivity.this,
												R.string.no_change,
												Toast.LENGTH_SHORT).show();
									}
									dialog.cancel();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).setView(linemyView).create();

			lineDialog.setCancelable(false);
		}
		// Each showing resets the three icons to unselected.
		if (lineDialog != null && !lineDialog.isShowing()) {
			lineAuto.setBackgroundResource(R.drawable.lineauto);
			lineAdd.setBackgroundResource(R.drawable.add);
			lineSub.setBackgroundResource(R.drawable.sub);
			lineType = "null";
			lineDialog.show();
		}
	}
	/**
	 * Animation picker that stays open: the positive button sends the selected animation, and the
	 * back button sends animation 00 and closes.
	 */
	public void showInnerTestAni(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		 final Resources rs = ThirdTabActivity.this.getResources();
		 View rootView=LayoutInflater.from(this).inflate
				 (R.layout.dialog_layout_inner_animation_sel, null);
		 final Spinner aniTypes= (Spinner) rootView.findViewById(R.id.dialog_inner_animation);
		 final String[] aniTypelList = rs.getStringArray(R.array.mr_inner_ani_list);
		 builder.setTitle(null);
		 builder.setCancelable(false);
		 builder.setView(rootView);
		 ArrayAdapter<String> aniTypeAdapter = new ArrayAdapter<String>(this,
				R.layout.my_spinner_item, aniTypelList);
		aniTypeAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
		aniTypes.setAdapter(aniTypeAdapter);
		// Null listener here; the working one is set after show() so a click does not close the
		// dialog.
		builder.setPositiveButton(R.string.btnChoice, null);
		builder.setNegativeButton(R.string.btnBack, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Back sends "DH.00.MRKJ."; the dialog is dismissed only when a connection exists.
				String cmd = "DH." + String.format("%02d", 0) + ".MRKJ.";
				Log.e("debug", "cmd:" + cmd);
				if (defineCode.SOCKET_CONTROL_FLAG == defineCode.NO_CONNECT) {
					Toast.makeText(ThirdTabActivity.this, R.string.no_connect,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					defineCode.globalMainActivity.save(cmd, defineCode.TEST_PLAY_WAIT, 0);
					dialog.dismiss();
				}
			}
		});
		 AlertDialog dialog=builder.create();
		 dialog.show();
		 
		 // getButton is called after show() because the button views exist only once the dialog is
		 // shown.
		 dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				 new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Position 0 sends "DH.02.MRKJ." and position 10 sends "DH.12.MRKJ."; %02d
						// pads to two digits.
						int iPos = aniTypes.getSelectedItemPosition();
						Log.e(TAG, "Select Pos = "+iPos);
						// 动画编号从2开始
						String cmd = "DH." + String.format("%02d", iPos+2) + ".MRKJ.";
						Log.e("debug", "cmd:" + cmd);
						if (defineCode.SOCKET_CONTROL_FLAG == defineCode.NO_CONNECT) {
							Toast.makeText(ThirdTabActivity.this, R.string.no_connect,
									Toast.LENGTH_SHORT).show();
							
						} else {
							defineCode.globalMainActivity.save(cmd, defineCode.TEST_PLAY_WAIT, 0);
							
						}
					}
				});

	}
	
	/**
	 * Dark single-choice dialog; tapping an entry updates mDefaultChannelCount at once, even if
	 * the dialog is then closed with back.
	 */
	public void setTestPlayChannel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		final Resources rs = ThirdTabActivity.this.getResources();

		final String[] channelList = rs
				.getStringArray(R.array.array_channel_count);

		builder.setTitle(R.string.title_channel_set);
		builder.setCancelable(false);
		builder.setSingleChoiceItems(channelList, mDefaultChannelCount - 1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is zero-based: the third entry gives 3 and later "CH.3.MRKJ.".
						mDefaultChannelCount = which + 1;
					}
				});
		builder.setPositiveButton(R.string.btnOK,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.e("XXX", "" + which);
						// The count is sent without padding, so 12 gives "CH.12.MRKJ.".
						String cmd = "CH." + mDefaultChannelCount + ".MRKJ.";
						Log.e("debug", "cmd:" + cmd);
						if (defineCode.SOCKET_CONTROL_FLAG == defineCode.NO_CONNECT) {
							Toast.makeText(ThirdTabActivity.this,
									R.string.no_connect, Toast.LENGTH_SHORT)
									.show();
							return;
						} else {
							defineCode.globalMainActivity.save(cmd, defineCode.TEST_PLAY_WAIT, 0);
						}
					}
				});
		// 后退按钮设置
		builder.setNegativeButton(R.string.btnBack,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	// 单点亮度调节
	private void showDotBrightAdj() {
		// Stand-alone dot brightness dialog: slider and text mirror each other in 0-100 and
		// confirm sends one "PD.3" command; nothing is kept between openings.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View rootView = LayoutInflater.from(this).inflate(
				R.layout.dialog_layout_dotbright_set, null);
		final EditText addrEnter = (EditText) rootView
				.findViewById(R.id.entry_dot_addr);
		final EditText brightEnter = (EditText) rootView
				.findViewById(R.id.tv_bright_value);
		final SeekBar brightSlider = (SeekBar) rootView
				.findViewById(R.id.dot_bright_seekbarLight);
		// 亮度滚动条进行设置
		brightSlider.setMax(100);
		brightSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The slider writes its value into the text, whose watcher then sets the same
				// progress back.
				brightEnter.setText("" + progress);
			}
		});
		brightEnter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String strValue = s.toString();
				int nTempLight = 0;
				try {
					// Empty or unparsable text counts as 0 and moves the slider to 0 without
					// changing the text; values over 100 or under 0 are rewritten to the bound.
					nTempLight = Integer.parseInt(strValue);
				} catch (Exception e) {

				}
				if (nTempLight > 100) {
					brightEnter.setText("100");
					nTempLight = 100;
				}
				if (nTempLight < 0) {
					brightEnter.setText("0");
					nTempLight = 0;
				}
				brightSlider.setProgress(nTempLight);
			}
		});

		builder.setPositiveButton(R.string.confirm, null);
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setView(rootView);
		final AlertDialog dialog = builder.create();
		dialog.show();

		// Confirm is replaced after show() so an invalid address keeps the dialog open and shows
		// hint_error_addr.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String s = addrEnter.getText().toString();
						int nAddr = 0;
						try {
							nAddr = Integer.parseInt(s);
						} catch (Exception e) {
						}
						// Address 0-9999 fits the four-digit field and brightness 0-100 the
						// three-digit one: address 12 with brightness 50 gives
						// "PD.30012050.MRKJ.".
						if (nAddr >= 0 && nAddr <= 9999) {
							int nTempLight = brightSlider.getProgress();
							String cmd = "PD.3" + String.format("%04d", nAddr)
									+ String.format("%03d", nTempLight)
									+ ".MRKJ.";
							Log.e("debug", "cmd:" + cmd);
							if (defineCode.SOCKET_CONTROL_FLAG == defineCode.NO_CONNECT) {
								Toast.makeText(ThirdTabActivity.this,
										R.string.no_connect, Toast.LENGTH_SHORT)
										.show();
								return;
							} else {
								defineCode.globalMainActivity.save(cmd, defineCode.TEST_PLAY_WAIT, 0);
								dialog.dismiss();

							}
						} else {
							Toast.makeText(ThirdTabActivity.this,
									R.string.hint_error_addr,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Builds a fresh dot-line dialog on every call; bindDotLightAdj wires its controls, and
	 * clearing mIsNofityed lets the next not-connected send show a toast.
	 */
	private void showlineDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View rootView = LayoutInflater.from(this).inflate(
				R.layout.dialog_layout_dotlight01, null);

		builder.setView(rootView);
		builder.setCancelable(false);
		final AlertDialog dlg = builder.create();
		 bindDotLightAdj(rootView, dlg);
		mIsNofityed = false;

		dlg.show();
	}

	/**
	 * Every control in the line dialog sends through here; when not connected the command is
	 * dropped and only the first drop per opening shows a toast.
	 */
	private void sendTestPlay(String strCmd) {
		Log.e("debug", "cmd:" + strCmd);
		if (defineCode.SOCKET_CONTROL_FLAG == defineCode.NO_CONNECT) {
			if (!mIsNofityed) {
				mIsNofityed = true;
				Toast.makeText(ThirdTabActivity.this, R.string.no_connect,
						Toast.LENGTH_SHORT).show();
			}
			return;
		} else {
			defineCode.globalMainActivity.save(strCmd, defineCode.TEST_PLAY_WAIT, 0);
		}
	}

	/**
	 * Line controls send at once on each tap: auto "PD.0", add "PD.1", subtract "PD.2", and each
	 * slider move sends "PD.3" with address and brightness.
	 */
	private void bindDotLightAdj(View rootView, final Dialog dlg) {
		Button btnBack = (Button) rootView.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dlg != null) {
					dlg.dismiss();
				}
			}
		});

		 ImageButton lineAutoBtn = (ImageButton) rootView.findViewById(R.id.dialog_btn_auto);
		 ImageButton lineAddBtn = (ImageButton) rootView.findViewById(R.id.dialog_btn_add);
		 ImageButton lineSubbtn = (ImageButton) rootView.findViewById(R.id.dialog_btn_sub);

		 lineAutoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String cmd = "PD.0.MRKJ.";
				sendTestPlay(cmd);
			}
		});
		lineAddBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String cmd = "PD.1.MRKJ.";
				sendTestPlay(cmd);
			}
		});

		lineSubbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String cmd = "PD.2.MRKJ.";
				sendTestPlay(cmd);
			}
		});

		final EditText addrEnter = (EditText) rootView
				.findViewById(R.id.entry_dot_addr);
		final EditText brightEnter = (EditText) rootView
				.findViewById(R.id.tv_bright_value);
		final SeekBar brightSlider = (SeekBar) rootView
				.findViewById(R.id.dot_bright_seekbarLight);
		brightSlider.setMax(100);

		// Starting values are set before the listeners below are attached, so opening the dialog
		// sends nothing.
		brightSlider.setProgress(mDefaultChannelBright);
		brightEnter.setText(mDefaultChannelBright + "");
		addrEnter.setText(mDefaultChannelAddr + "");

		addrEnter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int nAddr = 0;
				try {
					nAddr = Integer.parseInt(s.toString());
				} catch (Exception e) {

				}
				// The address is remembered on every edit and falls back to 0 when the text does
				// not parse.
				mDefaultChannelAddr = nAddr;
			}
		});
		brightSlider
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Every progress change, from touch or from the text watcher, rewrites the
						// text and sends a command when the address is valid, so typing a
						// brightness sends it too.
						brightEnter.setText("" + progress);
						String s = addrEnter.getText().toString();
						int nAddr = 0;
						try {
							nAddr = Integer.parseInt(s);
						} catch (Exception e) {
						}
						// Out-of-range addresses toast on each move and leave the stored defaults
						// unchanged.
						if (nAddr >= 0 && nAddr <= 9999) {
							int nTempLight = brightSlider.getProgress();
							mDefaultChannelAddr = nAddr;
							mDefaultChannelBright = nTempLight;

							String cmd = "PD.3" + String.format("%04d", nAddr)
									+ String.format("%03d", nTempLight)
									+ ".MRKJ.";
							sendTestPlay(cmd);
						} else {
							Toast.makeText(ThirdTabActivity.this,
									R.string.hint_error_addr,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		brightEnter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String strValue = s.toString();
				int nTempLight = 0;
				try {
					nTempLight = Integer.parseInt(strValue);
				} catch (Exception e) {

				}
				// Same 0-100 clamp as the stand-alone dialog; setting the slider here can reach
				// onProgressChanged, which sends the command.
				if (nTempLight > 100) {
					brightEnter.setText("100");
					nTempLight = 100;
				}
				if (nTempLight < 0) {
					brightEnter.setText("0");
					nTempLight = 0;
				}
				brightSlider.setProgress(nTempLight);
			}
		});
	}

	/**
	 * Built once and reused; each showing resets the chip to position 0 and the channels to
	 * position 2, which shows "3".
	 */
	private void showdmxDialog() {
		if (dmxDialog == null) {
			dmxfactory = LayoutInflater.from(this);
			dmxmyView = dmxfactory.inflate(R.layout.dialog_layout_dmx, null);

			dmxType = (Spinner) dmxmyView.findViewById(R.id.dialog_dmxType);
			dmxTypeadapter = new ArrayAdapter<String>(this,
					R.layout.my_spinner_item, dmxTypeItem);
			// With custom chips on, the adapter built just above is replaced by one over the
			// custom names.
			if (mIsCutomDmxChips) {
				dmxTypeadapter = new ArrayAdapter<String>(this,
						R.layout.my_spinner_item, mDmxChipsCustom);
			}
			dmxTypeadapter
					.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
			dmxType.setAdapter(dmxTypeadapter);
			dmxType.setSelection(0);

			dmxChannel = (Spinner) dmxmyView.findViewById(R.id.dialog_dmxChannel);
			dmxChanneladapter = new ArrayAdapter<String>(this,
					R.layout.my_spinner_item, dmxChannelItem);
			dmxChanneladapter
					.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
			dmxChannel.setAdapter(dmxChanneladapter);
			dmxChannel.setSelection(2);

			dmxDialog = new AlertDialog.Builder(this).setTitle(null)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// For an ArrayAdapter the item ID is the position, so ixSel is
									// the chip position and nChIdx the channel position.
									long ixSel = dmxType.getSelectedItemId();
									dmxChannel.getSelectedItem().toString().trim();
									long nChIdx = dmxChannel
											.getSelectedItemId();
									// Custom positions are mapped to their command numbers; a
									// position beyond the index array is sent unmapped.
									if (mIsCutomDmxChips
											&& ixSel < mDmxChipsCustomIndex.length) {
										ixSel = mDmxChipsCustomIndex[(int) ixSel];

									}
									// DA指令：两位芯片类型 + 两位通道数
									String cmd = "DA."
											+ String.format("%02d",
													(ixSel))
											+ String.format("%02d",
													(nChIdx + 1)) + ".MRKJ.";
									// Chip 1 with channel position 2 gives "DA.0103.MRKJ."; the
									// largest channel number, 99, still fits two digits.
									Log.e("debug", "cmd:" + cmd);
									if (defineCode.SOCKET_CONTROL_FLAG == defineCode.NO_CONNECT) {
										Toast.makeText(ThirdTabActivity.this,
												R.string.no_connect,
												Toast.LENGTH_SHORT).show();
										return;
									} else {
										defineCode.globalMainActivity.save(cmd,
												defineCode.TEST_PLAY_WAIT, 0);
										dialog.cancel();
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).setView(dmxmyView).create();
			dmxDialog.setCancelable(false);
		}
		if (dmxDialog != null && !dmxDialog.isShowing()) {
			dmxType.setSelection(0);
			dmxChannel.setSelection(2);
			dmxDialog.show();
		}
	}

	/**
	 * Paints the given swatch with the global current colour and writes the same values as
	 * strings, updating the row when one exists for buttonIndex and inserting otherwise.
	 */
	private void saveShortCut(CircleColorView circleView, String buttonIndex) {
		circleView.setColor(255, defineCode.globalMainActivity.nCurColorR,
				defineCode.globalMainActivity.nCurColorG,
				defineCode.globalMainActivity.nCurColorB);
		bean = new ShortCutBean();
		bean.buttonIndex = buttonIndex;
		bean.colourR = defineCode.globalMainActivity.nCurColorR + "";
		bean.colourG = defineCode.globalMainActivity.nCurColorG + "";
		bean.colourB = defineCode.globalMainActivity.nCurColorB + "";
		if (dao.select(buttonIndex) != null) {
			dao.update(bean);
		} else {
			dao.insert(bean);
		}

	}

	
	/**
	 * Sets only the working colour; the shake handler calls it after moving the picker centre.
	 */
	public void SetColor(int r,int g,int b) {
		nColorR = r;
		nColorG = g;
		nColorB = b;
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// Releases the sound pool before the superclass teardown; onShake must not play after
		// this.
		soundPool.release();
		super.onDestroy();
	}

}
