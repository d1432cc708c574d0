/*
 * Lets the user set a speed, an overall light level and four more light levels, each through an
 * EditText kept in step with a SeekBar, plus a 1–99 index from a Spinner. Every accepted value is
 * written straight into fields of defineCode.globalMainActivity, and its pass_refresh_flag is
 * raised when a value changes. The save button reloads per-device entries from the "ItemData"
 * SharedPreferences and builds one command string from those shared fields. A background thread
 * then sends that string to each entry, either over one socket per entry in turn or by queuing
 * messages and polling for replies, depending on defineCode.CONTROL_FLAG. The thread reports only
 * through handler messages, which open Waitmsg before sending, close it afterwards and show how
 * many entries succeeded.
 */
package com.brivarel.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brivarel.R;
import com.brivarel.define.defineCode;
import com.brivarel.unit.Waitmsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the click listener for both image buttons; onClick dispatches on the view id.
 */
public class LoginMultipleActivity extends Activity implements View.OnClickListener{

	private ImageButton exit_page,save_att;
	private Spinner item_index = null;
	/**
	 * Set to the Spinner position plus 1 and sent as play_index - 1, so choosing the label "1"
	 * (position 0) goes out as "000".
	 */
	private int play_index = 0;
	
	/**
	 * initSpinner fills all 99 slots, "1" to "99", before the adapter reads them.
	 */
	private String[] modeItem = new String[99];
	private ArrayAdapter<String> adapterIndex = null;
	
	/**
	 * One entry per connected device, in the order of defineCode.connect_index. It is filled on
	 * the main thread and then read, with isUpdate set, by the sending thread.
	 */
	private List<ItemData> dataList = new ArrayList<ItemData>();
	
	private SeekBar seekbarSpeed = null;
	private SeekBar seekbarLight = null;
	private SeekBar seekbarLightA = null;
	private SeekBar seekbarLightB = null;
	private SeekBar seekbarLightC = null;
	private SeekBar seekbarLightD = null;
	
	private EditText txtSpeed = null;
	private EditText txtLight = null;
	private EditText txtLightA = null;
	private EditText txtLightB = null;
	private EditText txtLightC = null;
	private EditText txtLightD = null;

	/**
	 * Name of the SharedPreferences file. Each per-device key below gets the device's
	 * connect_index value appended, e.g. index 3 reads "ImagePath3" and "KEY_ATTR13".
	 */
	private String ITEMDATA = "ItemData";
	private String KEY_COUNT = "ItemCount";
	private int DEFAULT_COUNT = 9;
	private String KEY_IMAGEPATH = "ImagePath";
	private String KEY_ATTR0 = "KEY_ATTR0";
	private String KEY_ATTR1 = "KEY_ATTR1";
	private String KEY_ATTR2 = "KEY_ATTR2";
	private String VALUE_NO = "";
	private String VALUE_NAME = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findById must run before setListen, which attaches listeners to the buttons it looked
		// up. initSeekBar reads globalMainActivity, so that must already be set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_multiple);
		findById();
		initSeekBar();
		initSpinner();
		setListen();
		
		initItemData();
	}

	public void findById() {
		exit_page = (ImageButton) findViewById(R.id.exit_page);
		save_att = (ImageButton) findViewById(R.id.save_att);

	}
	
	public void setListen() {
		exit_page.setOnClickListener(this);
		save_att.setOnClickListener(this);
	}
	
	/**
	 * Appends one ItemData per entry of connect_index[0..connect_count-1], so connect_index needs
	 * at least connect_count elements. Unlike get_att_fromDB it does not clear dataList, so it
	 * suits a single call from onCreate.
	 */
	void initItemData(){
		SharedPreferences perference = this.getSharedPreferences(ITEMDATA, Activity.MODE_PRIVATE);

		final int connect_count = defineCode.connect_count;
		for(int i=0;i<connect_count;i++){
			int index = defineCode.connect_index[i];
			ItemData sData = new ItemData();
			sData.imagePath = perference.getString(KEY_IMAGEPATH + index, "");
			sData.attr0 = perference.getString(KEY_ATTR0 + index, "");
			sData.attr1 = perference.getString(KEY_ATTR1 + index, VALUE_NO);
			sData.attr2 = perference.getString(KEY_ATTR2 + index, VALUE_NAME);
			
			dataList.add(sData);
		}
		
	}
	
	/**
	 * Fills modeItem so that position p shows p+1, then maps the choice back into play_index; e.g.
	 * picking "7" (position 6) sets play_index to 7.
	 */
	private void initSpinner() {
		for (int i = 1; i < 100; i++) {
			modeItem[i - 1] = i + "";
		}

		item_index = (Spinner) findViewById(R.id.item_index);

		// 将可选内容与ArrayAdapter连接起来
		adapterIndex = new ArrayAdapter<String>(this, R.layout.my_spinner_item, modeItem);

		// 设置下拉列表的风格
		adapterIndex.setDropDownViewResource(R.layout.my_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		item_index.setAdapter(adapterIndex);

		item_index.setSelection(0);

		// 添加事件Spinner事件监听
		item_index.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				play_index = arg2+1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * Wires six text/seekbar pairs the same way. Typing is parsed, clamped and pushed to both the
	 * shared field and the seekbar, and dragging the seekbar writes the number into the text box,
	 * which runs the same watcher. Speed is clamped to 0..SPEED_MAX and the five light values to
	 * 0..100.
	 */
	private void initSeekBar() {
		txtSpeed = (EditText) findViewById(R.id.txtSpeed);
		// The starting text is set before the watcher is attached, so the watcher does not fire
		// while seekbarSpeed is still null. Attaching it first would reach
		// seekbarSpeed.setProgress on a null reference.
		txtSpeed.setText(defineCode.globalMainActivity.nCurSpeed + "");
		// Kept in a field rather than a local because the watcher must remove and re-add itself by
		// reference inside afterTextChanged.
		editSpeedWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Detached while the text is rewritten below; otherwise setText would call
				// afterTextChanged again from inside itself without end.
				txtSpeed.removeTextChangedListener(editSpeedWatcher);

				String strTemp = txtSpeed.getText().toString();
				int nTempSpeed = 0;
				if (strTemp != null && strTemp.length() > 0) {
					// Text that is not a valid int, such as a lone "-" or a number beyond int
					// range, leaves the value at 0 because the exception is swallowed.
					try {
						nTempSpeed = Integer.parseInt(strTemp);
					} catch (Exception e) {
					}

					// Clamps into 0..SPEED_MAX, the same range the seekbar gets from setMax below.
					if (nTempSpeed > defineCode.SPEED_MAX) {
						nTempSpeed = defineCode.SPEED_MAX;
					}
					if (nTempSpeed < 0) {
						nTempSpeed = 0;
					}
				} else {
					nTempSpeed = 0;
				}

				// Only a real change raises pass_refresh_flag, so rewriting the same number, as
				// happens on the round trip through the seekbar, flags nothing.
				if (defineCode.globalMainActivity.nCurSpeed != nTempSpeed) {
					defineCode.globalMainActivity.pass_refresh_flag = true;
					defineCode.globalMainActivity.nCurSpeed = nTempSpeed;
				}
				
				// Writes back the normalised number, replacing leading zeros or out-of-range
				// input, and puts the cursor at its end.
				txtSpeed.setText(nTempSpeed+"");
				txtSpeed.setSelection(txtSpeed.getText().toString().length());

				txtSpeed.addTextChangedListener(editSpeedWatcher);

				// Runs after the watcher is re-added. If the progress changes, the seekbar
				// listener writes the same number into the box, this watcher runs once more, finds
				// the value unchanged, and the round trip stops there.
				seekbarSpeed.setProgress(nTempSpeed);
			}
		};
		txtSpeed.addTextChangedListener(editSpeedWatcher);
		txtSpeed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// Only moves the cursor on Done; returning false lets the default editor action
				// run as well.
				if (arg1 == EditorInfo.IME_ACTION_DONE) {
					txtSpeed.setSelection(txtSpeed.getText().toString().length());
				}
				return false;
			}
		});
		txtSpeed.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					break;
				case KeyEvent.KEYCODE_DEL:
					// Moves the cursor to the end on Delete; returning false still passes the key
					// on to the view.
					txtSpeed.setSelection(txtSpeed.getText().toString().length());
					break;
				default:
					break;
				}
				return false;
			}
		});
		seekbarSpeed = (SeekBar) findViewById(R.id.seekbarSpeed);
		seekbarSpeed.setMax(defineCode.SPEED_MAX);
		// Progress is set before the listener is attached, so the starting value is not echoed
		// back into the text box.
		seekbarSpeed.setProgress(defineCode.globalMainActivity.nCurSpeed);
		seekbarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Fires for user drags and for the watcher's own setProgress; either way the text
				// box receives the number and its watcher applies it.
				txtSpeed.setText(progress + "");
			}
		});

		// The five light pairs below follow the speed pair step for step. They differ only in the
		// fixed range 0..100 and in which globalMainActivity field they write.
		txtLight = (EditText) findViewById(R.id.txtLight);
		txtLight.setText(defineCode.globalMainActivity.nCurLight + "");
		editLightWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				txtLight.removeTextChangedListener(editLightWatcher);

				String strTemp = txtLight.getText().toString();
				int nTempLight = 0;
				if (strTemp != null && strTemp.length() > 0) {
					try {
						nTempLight = Integer.parseInt(strTemp);
					} catch (Exception e) {
					}

					// E.g. "250" becomes 100 and "-5" becomes 0; an empty box also gives 0.
					if (nTempLight > 100) {
						nTempLight = 100;
					}

					if (nTempLight < 0) {
						nTempLight = 0;
					}
				} else {
					nTempLight = 0;
				}

				if (defineCode.globalMainActivity.nCurLight != nTempLight) {
					defineCode.globalMainActivity.pass_refresh_flag = true;
					defineCode.globalMainActivity.nCurLight = nTempLight;
				}

				txtLight.setText(nTempLight + "");
				txtLight.setSelection(txtLight.getText().toString().length());

				txtLight.addTextChangedListener(editLightWatcher);

				seekbarLight.setProgress(nTempLight);
			}
		};
		txtLight.addTextChangedListener(editLightWatcher);
		txtLight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				if (arg1 == EditorInfo.IME_ACTION_DONE) {
					txtLight.setSelection(txtLight.getText().toString().length());
				}
				return false;
			}
		});
		txtLight.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					break;
				case KeyEvent.KEYCODE_DEL:
					txtLight.setSelection(txtLight.getText().toString().length());
					break;
				default:
					break;
				}
				return false;
			}
		});
		seekbarLight = (SeekBar) findViewById(R.id.seekbarLight);
		seekbarLight.setMax(100);
		seekbarLight.setProgress(defineCode.globalMainActivity.nCurLight);
		seekbarLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				txtLight.setText(progress + "");
			}
		});

		// Same pattern, writing nCurLightA.
		txtLightA = (EditText) findViewById(R.id.txtLightA);
		txtLightA.setText(defineCode.globalMainActivity.nCurLightA + "");
		editLightAWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				txtLightA.removeTextChangedListener(editLightAWatcher);

				String strTemp = txtLightA.getText().toString();
				int nTempLight = 0;
				if (strTemp != null && strTemp.length() > 0) {
					try {
						nTempLight = Integer.parseInt(strTemp);
					} catch (Exception e) {
					}

					if (nTempLight > 100) {
						nTempLight = 100;
					}

					if (nTempLight < 0) {
						nTempLight = 0;
					}
				} else {
					nTempLight = 0;
				}

				if (defineCode.globalMainActivity.nCurLightA != nTempLight) {
					defineCode.globalMainActivity.pass_refresh_flag = true;
					defineCode.globalMainActivity.nCurLightA = nTempLight;
				}

				txtLightA.setText(nTempLight + "");
				txtLightA.setSelection(txtLightA.getText().toString().length());

				txtLightA.addTextChangedListener(editLightAWatcher);

				seekbarLightA.setProgress(nTempLight);
			}
		};
		txtLightA.addTextChangedListener(editLightAWatcher);
		txtLightA.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				if (arg1 == EditorInfo.IME_ACTION_DONE) {
					txtLightA.setSelection(txtLightA.getText().toString().length());
				}
				return false;
			}
		});
		txtLightA.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					break;
				case KeyEvent.KEYCODE_DEL:
					txtLightA.setSelection(txtLightA.getText().toString().length());
					break;
				default:
					break;
				}
				return false;
			}
		});
		seekbarLightA = (SeekBar) findViewById(R.id.seekbarLightA);
		seekbarLightA.setMax(100);
		seekbarLightA.setProgress(defineCode.globalMainActivity.nCurLightA);
		seekbarLightA.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				txtLightA.setText(progress + "");
			}
		});

		// Same pattern, writing nCurLightB.
		txtLightB = (EditText) findViewById(R.id.txtLightB);
		txtLightB.setText(defineCode.globalMainActivity.nCurLightB + "");
		editLightBWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				txtLightB.removeTextChangedListener(editLightBWatcher);

				String strTemp = txtLightB.getText().toString();
				int nTempLight = 0;
				if (strTemp != null && strTemp.length() > 0) {
					try {
						nTempLight = Integer.parseInt(strTemp);
					} catch (Exception e) {
					}

					if (nTempLight > 100) {
						nTempLight = 100;
					}

					if (nTempLight < 0) {
						nTempLight = 0;
					}
				} else {
					nTempLight = 0;
				}

				if (defineCode.globalMainActivity.nCurLightB != nTempLight) {
					defineCode.globalMainActivity.pass_refresh_flag = true;
					defineCode.globalMainActivity.nCurLightB = nTempLight;
				}

				txtLightB.setText(nTempLight + "");
				txtLightB.setSelection(txtLightB.getText().toString().length());

				txtLightB.addTextChangedListener(editLightBWatcher);

				seekbarLightB.setProgress(nTempLight);
			}
		};
		txtLightB.addTextChangedListener(editLightBWatcher);
		txtLightB.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				if (arg1 == EditorInfo.IME_ACTION_DONE) {
					txtLightB.setSelection(txtLightB.getText().toString().length());
				}
				return false;
			}
		});
		txtLightB.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					break;
				case KeyEvent.KEYCODE_DEL:
					txtLightB.setSelection(txtLightB.getText().toString().length());
					break;
				default:
					break;
				}
				return false;
			}
		});
		seekbarLightB = (SeekBar) findViewById(R.id.seekbarLightB);
		seekbarLightB.setMax(100);
		seekbarLightB.setProgress(defineCode.globalMainActivity.nCurLightB);
		seekbarLightB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				txtLightB.setText(progress + "");
			}
		});

		// Same pattern, writing nCurLightC.
		txtLightC = (EditText) findViewById(R.id.txtLightC);
		txtLightC.setText(defineCode.globalMainActivity.nCurLightC + "");
		editLightCWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				txtLightC.removeTextChangedListener(editLightCWatcher);

				String strTemp = txtLightC.getText().toString();
				int nTempLight = 0;
				if (strTemp != null && strTemp.length() > 0) {
					try {
						nTempLight = Integer.parseInt(strTemp);
					} catch (Exception e) {
					}

					if (nTempLight > 100) {
						nTempLight = 100;
					}

					if (nTempLight < 0) {
						nTempLight = 0;
					}
				} else {
					nTempLight = 0;
				}

				if (defineCode.globalMainActivity.nCurLightC != nTempLight) {
					defineCode.globalMainActivity.pass_refresh_flag = true;
					defineCode.globalMainActivity.nCurLightC = nTempLight;
				}

				txtLightC.setText(nTempLight + "");
				txtLightC.setSelection(txtLightC.getText().toString().length());

				txtLightC.addTextChangedListener(editLightCWatcher);

				seekbarLightC.setProgress(nTempLight);
			}
		};
		txtLightC.addTextChangedListener(editLightCWatcher);
		txtLightC.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				if (arg1 == EditorInfo.IME_ACTION_DONE) {
					txtLightC.setSelection(txtLightC.getText().toString().length());
				}
				return false;
			}
		});
		txtLightC.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					break;
				case KeyEvent.KEYCODE_DEL:
					txtLightC.setSelection(txtLightC.getText().toString().length());
					break;
				default:
					break;
				}
				return false;
			}
		});
		seekbarLightC = (SeekBar) findViewById(R.id.seekbarLightC);
		seekbarLightC.setMax(100);
		seekbarLightC.setProgress(defineCode.globalMainActivity.nCurLightC);
		seekbarLightC.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				txtLightC.setText(progress + "");
			}
		});

		// Same pattern, writing nCurLightD.
		txtLightD = (EditText) findViewById(R.id.txtLightD);
		txtLightD.setText(defineCode.globalMainActivity.nCurLightD + "");
		editLightDWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				txtLightD.removeTextChangedListener(editLightDWatcher);

				String strTemp = txtLightD.getText().toString();
				int nTempLight = 0;
				if (strTemp != null && strTemp.length() > 0) {
					try {
						nTempLight = Integer.parseInt(strTemp);
					} catch (Exception e) {
					}

					if (nTempLight > 100) {
						nTempLight = 100;
					}

					if (nTempLight < 0) {
						nTempLight = 0;
					}
				} else {
					nTempLight = 0;
				}

				if (defineCode.globalMainActivity.nCurLightD != nTempLight) {
					defineCode.globalMainActivity.pass_refresh_flag = true;
					defineCode.globalMainActivity.nCurLightD = nTempLight;
				}

				txtLightD.setText(nTempLight + "");
				txtLightD.setSelection(txtLightD.getText().toString().length());

				txtLightD.addTextChangedListener(editLightDWatcher);

				seekbarLightD.setProgress(nTempLight);
			}
		};
		txtLightD.addTextChangedListener(editLightDWatcher);
		txtLightD.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				if (arg1 == EditorInfo.IME_ACTION_DONE) {
					txtLightD.setSelection(txtLightD.getText().toString().length());
				}
				return false;
			}
		});
		txtLightD.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					break;
				case KeyEvent.KEYCODE_DEL:
					txtLightD.setSelection(txtLightD.getText().toString().length());
					break;
				default:
					break;
				}
				return false;
			}
		});
		seekbarLightD = (SeekBar) findViewById(R.id.seekbarLightD);
		seekbarLightD.setMax(100);
		seekbarLightD.setProgress(defineCode.globalMainActivity.nCurLightD);
		seekbarLightD.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				txtLightD.setText(progress + "");
			}
		});
	}

	/**
	 * These are null when the object is built; initSeekBar assigns each one before attaching it.
	 */
	private TextWatcher editSpeedWatcher = null;
	private TextWatcher editLightWatcher = null;
	private TextWatcher editLightAWatcher = null;
	private TextWatcher editLightBWatcher = null;
	private TextWatcher editLightCWatcher = null;
	private TextWatcher editLightDWatcher = null;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit_page:
			this.finish();
			break;

		// Reloads the stored entries first, so the send uses what SharedPreferences hold at click
		// time rather than what was read in onCreate.
		case R.id.save_att:
			get_att_fromDB();
			connect_multiple();
			break;
		default:
			break;
		}

	}

	/**
	 * Rebuilds dataList from scratch; clearing first keeps repeated saves from piling up
	 * duplicates. It replaces the entries the sending thread walks, so it must not run while a
	 * send is in progress.
	 */
	public void get_att_fromDB() {
		SharedPreferences perference = this.getSharedPreferences(ITEMDATA, Activity.MODE_PRIVATE);
		dataList.clear();
		for(int i=0;i<defineCode.connect_count;i++){
			int index = defineCode.connect_index[i];
			ItemData sData = new ItemData();
			sData.imagePath = perference.getString(KEY_IMAGEPATH + index, "");
			sData.attr0 = perference.getString(KEY_ATTR0 + index, "");
			sData.attr1 = perference.getString(KEY_ATTR1 + index, VALUE_NO);
			sData.attr2 = perference.getString(KEY_ATTR2 + index, VALUE_NAME);
			
			dataList.add(sData);
		}
	}

	/**
	 * Does all network work off the main thread. It posts DISABLE_ACTIVITY first, then any
	 * ERROR_NUM messages from validate, and finally one ENABLE_ACTIVITY with arg1 2 and the
	 * success count in arg2.
	 */
	private void connect_multiple() {
		new Thread(){
			@Override
	        public void run(){
				int success = 0;
	    		// DISABLE_ACTIVITY opens Waitmsg under request code MSG_START_WAIT.
	    		// ENABLE_ACTIVITY, sent at the end, closes it through that same code.
	    		Message disable = Message.obtain();
	    		disable.what = defineCode.DISABLE_ACTIVITY;
				handler.sendMessage(disable);
				
				// Built once, from the values current when the thread starts; the same string goes
				// to every entry.
				String cmd = get_save_str();
				if(defineCode.CONTROL_FLAG==defineCode.INTERNET_CONNECT){
					for(int i=0;i<dataList.size();i++){
						ItemData sData = dataList.get(i);
						// Both fields must be non-empty before validate runs, because the next if
						// is this one's only body; entries with an empty field are skipped without
						// posting ERROR_NUM.
						if(!sData.attr2.equals("") && !sData.attr1.equals(""))
						if(validate(sData.attr2, sData.attr1, 1)){
							// attr1 is the first connect argument and attr2, parsed as an int, the
							// port. Entries run strictly one after another: connect, save, close.
							// A save result of 0 counts as success and sets isUpdate, and the
							// socket is closed either way before the next entry.
							defineCode.globalMainActivity.my_socket.connect(sData.attr1, Integer.parseInt(sData.attr2), 1);
							int ret = defineCode.globalMainActivity.my_socket.save(cmd, defineCode.SAVE_CONFIG_WAIT);
							if(ret ==0){
								success++;
								sData.isUpdate = true;
							}
							defineCode.globalMainActivity.my_socket.close_socket();
						}		
					}
				}else{
					// Otherwise each valid attr2 is queued through wait_for_msg and stored in map
					// with its dataList index as text, so that replies can be matched back to
					// entries. Because attr2 is the key, two entries with the same attr2 share one
					// slot: only the later index is kept, and a reply is counted once.
					Map<String, String> map = new HashMap<String, String>();
					int timeout = defineCode.MSG_WAIT_TIME;
					for(int i=0;i<dataList.size();i++){
						ItemData sData = dataList.get(i);
						if(!sData.attr2.equals(""))
						if(validate(sData.attr2, "", 1)){
							map.put(sData.attr2, i+"");
							defineCode.globalMainActivity.my_socket.wait_for_msg(sData.attr2,cmd,0);
						}
					}
					// Polls at most MSG_WAIT_TIME times, one second apart, and stops early when
					// every queued entry has answered or REFRESH_FLAG becomes true. E.g. if two of
					// three entries answer in the first second and the third in the second, the
					// loop sleeps twice and then breaks on the empty map.
					for(; defineCode.REFRESH_FLAG==false && timeout > 0; timeout--){
						try {
							if(map.size() == 0){
								break;
							}else{
								Thread.sleep(1000);
								Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
								while(iter.hasNext()){
									Map.Entry<String, String> entry = iter.next();
									String key = entry.getKey();
									int val = Integer.parseInt(entry.getValue());
									if(defineCode.globalMainActivity.my_socket.recv_msg(key)){
										ItemData sData = dataList.get(val);
										sData.isUpdate = true;
										success++;
										map.remove(key);
										// map.remove changes the map behind the iterator, so a
										// fresh iterator is taken; the old one would throw
										// ConcurrentModificationException on its next call to
										// next(). The new iterator starts over, so pending keys
										// may be checked again in the same pass.
										iter = map.entrySet().iterator();
									}
								}
							}
						} catch (InterruptedException e) {
							// An interrupted sleep is logged and the loop carries on, still
							// counting down the timeout.
							e.printStackTrace();
						}
					}
				}
				
				// Sent in every case, even when no entry was tried, so the wait screen is always
				// closed.
				Message enable = Message.obtain();
				enable.what = defineCode.ENABLE_ACTIVITY;
				enable.arg1 = 2; // 2成功
				enable.arg2 = success; // 成功数量
				handler.sendMessage(enable);	
	        }
		}.start();	
	}
	
	/**
	 * Field order after the fixed 8-character prefix: play mode, play_index - 1 in 3 digits, speed
	 * in 2, light and lights A–D in 3 each, remoteOn in 1, autoLight as "1" or "0", then 14 digits
	 * taken from nCurdate.
	 */
	public String get_save_str(){
		String playMode = "1";
		// E.g. play_index 1, speed 5, light 80, A 100, B 0, C 50, D 25, remoteOn 1 and autoLight
		// true give "1000" "05" "080100000050025" "11" after the prefix. %0Nd sets only a minimum
		// width, so a longer value shifts every later field. The substrings skip the characters at
		// 4, 7, 10, 13 and 16, so nCurdate needs at least 19 characters or substring throws.
		String modifyItem = "12345678" + playMode + String.format("%03d", play_index-1)
		+ String.format("%02d", defineCode.globalMainActivity.nCurSpeed)
		+ String.format("%03d", defineCode.globalMainActivity.nCurLight) 
		+ String.format("%03d", defineCode.globalMainActivity.nCurLightA) 
		+ String.format("%03d", defineCode.globalMainActivity.nCurLightB)
		+ String.format("%03d", defineCode.globalMainActivity.nCurLightC) 
		+ String.format("%03d", defineCode.globalMainActivity.nCurLightD)
		+ String.format("%01d", defineCode.globalMainActivity.remoteOn) 
		+ (defineCode.globalMainActivity.autoLight ? "1" : "0")
		+ defineCode.globalMainActivity.nCurdate.substring(0, 4)
		+ defineCode.globalMainActivity.nCurdate.substring(5, 7)
		+ defineCode.globalMainActivity.nCurdate.substring(8, 10)
		+ defineCode.globalMainActivity.nCurdate.substring(11, 13)
		+ defineCode.globalMainActivity.nCurdate.substring(14, 16)
		+ defineCode.globalMainActivity.nCurdate.substring(17, 19);
		
		// 生成标志位
		// 固定值 67700
		int flag_1_2_3 = 6;
		int flag_4_5_6 = 7;
		int flag_7_8_9 = 7;
		int flag_10_11_12 = 0;
		int flag_13 = 0;
		// The leading "" turns the expression into string concatenation, so the five ints are
		// joined as digits rather than summed to 20.
		String flagAll = flag_1_2_3 + "" + flag_4_5_6 + flag_7_8_9 + flag_10_11_12 + flag_13;
		return "ST." + flagAll + "." + modifyItem + "." + "MRKJ" + ".";
	}
	
	// 验证输入电话号码或端口及地址
	private boolean validate(String tel_num, String domain, int flag) {
		// Both inputs are trimmed before checking. A failure posts ERROR_NUM with flag in arg1 and
		// returns false. connect_multiple always passes flag 1, for which the handler shows no
		// toast.
		String mobile = tel_num.trim();
		String address = domain.trim();
		boolean success = true;
		// In message mode the address argument is "", which checkAddress accepts because its
		// empty-address rule applies only under INTERNET_CONNECT.
		if(!(checkMobile(mobile)&&checkAddress(address))) {
			Message start = Message.obtain();
			start.what = defineCode.ERROR_NUM;
			start.arg1 = flag;
			handler.sendMessage(start);
			success = false;
		}
		return success;
	}
	
	// 验证电话号码或端口
	public boolean checkMobile(String mobile) {
		// Empty input is always rejected. Under MSG_CONNECT the whole value must be exactly 11
		// digits. In any other mode it must be all digits, at most 5 long and within 1..65535:
		// "8080" passes, "70000" fails the range and "123456" fails the length.
		boolean flag = false;
		if(!mobile.equals("")){
			if(defineCode.CONTROL_FLAG==defineCode.MSG_CONNECT){
				String regex = "^[0-9]{11,11}$";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(mobile);
	            flag = m.find();
			}else{
				// The 5-character cap keeps parseInt within int range before the port range test.
				if(isNumeric(mobile) && (mobile.length()<=5 && mobile.length()<=5)){
					int port = Integer.parseInt(mobile);
					if(port>65535 || port<=0)
						flag = false;
					else 
						flag = true;
				}
			}
		}
        return flag;
	}
	
	// 验证ip或域名地址
	public boolean checkAddress(String address){
		// Only an empty address under INTERNET_CONNECT is rejected; any non-empty text, and any
		// input in other modes, passes without format checks.
		if(defineCode.CONTROL_FLAG==defineCode.INTERNET_CONNECT && address.equals(""))
			return false;
        return true;
	}
	
	/**
	 * 判断是否全为数字
	 * @param str 传入的字符串
	 * @return 全为数字返回true,否则返回false
	 */
	public static boolean isNumeric(String str){
        // Scans from the last character down. An empty string has nothing to fail and returns
        // true; checkMobile rules out empty input before calling this.
        for (int i = str.length(); --i >= 0; ) {
            // Character.isDigit also accepts non-ASCII decimal digits, which Integer.parseInt
            // parses as well.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
	}
	
	/**
	 * Built without a Looper argument while the activity is constructed, so it is bound to the
	 * main thread. The worker thread posts here, and the activity start, finish and toasts run on
	 * the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case defineCode.DISABLE_ACTIVITY:
				startActivityForResult(new Intent(LoginMultipleActivity.this,
						Waitmsg.class), defineCode.MSG_START_WAIT);
				break;
			case defineCode.ENABLE_ACTIVITY:
				finishActivity(defineCode.MSG_START_WAIT);
				// arg1 picks the toast: 1 shows the time-out text, and 2 shows the success text
				// followed by arg2 and "!", e.g. arg2 3 appends "3!". Any other value closes the
				// wait screen without a toast.
				if(msg.arg1==1){
					Toast.makeText(LoginMultipleActivity.this, R.string.time_out, Toast.LENGTH_LONG).show();
				}else if(msg.arg1==2){
					String info = LoginMultipleActivity.this.getResources().getString(R.string.success)+msg.arg2+"!";
					Toast.makeText(LoginMultipleActivity.this, info, Toast.LENGTH_LONG).show();
				}
				break;
			case defineCode.ERROR_NUM:
				// 错误提示语监听
				if(msg.arg1!=1)
					Toast.makeText(LoginMultipleActivity.this,R.string.error_msg, Toast.LENGTH_LONG).show();	
				break;
			default:
				// Any other what value is logged with its number, and a generic toast is shown.
				Log.e("error msg", "msg id:" + msg.what);
				Toast.makeText(LoginMultipleActivity.this,R.string.known_msg, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	/**
	 * Inner, non-static class, so each instance holds a reference to the activity. attr1 is the
	 * first connect argument in internet mode; attr2 is the port there and the message key
	 * otherwise.
	 */
	public class ItemData {
		public String imagePath;
		public Bitmap bitmap;
		
		/**
		 * Private, yet set from the outer class's thread, which Java allows for members of an
		 * inner class.
		 */
		private boolean isUpdate = false;
		public String attr0 = "";
		public String attr1 = "";
		public String attr2 = "";
	}

}
