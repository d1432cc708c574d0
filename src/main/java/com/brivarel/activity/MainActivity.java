/*
 * Hosts four tab screens that a radio group switches between, and sends lighting settings, a test
 * colour, a lock code, a play/hold state and program groups to a controller through SocketClass.
 * Each button request runs on a worker thread that posts a Message to the Handler. On the UI
 * thread the Handler opens or closes the Waitmsg wait screen, stops the button animations and
 * redraws the status icons from the cached reply in defineCode.CMD_RESPONSE. onCreate also starts
 * two endless loops. auto_refresh polls the controller, and auto_save drains sendList through
 * save_function. The public fields, the static defineCode fields and autolock are shared by the UI
 * thread, the request threads and both loops.
 */
package com.brivarel.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.Toast;

import com.brivarel.R;
import com.brivarel.bean.SnippetGroupBean;
import com.brivarel.bean.TimerSetBean;
import com.brivarel.define.defineCode;
import com.brivarel.title.ActionItem;
import com.brivarel.title.TitlePopup;
import com.brivarel.title.Util;
import com.brivarel.unit.SocketClass;
import com.brivarel.unit.Waitmsg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps every setting the user is editing as a public field that the tab activities read and
 * write. Most settings commands are built by overlaying those fields on the fixed-position fields
 * of the cached controller reply.
 */
@SuppressLint("NewApi")
public class MainActivity extends TabActivity {
	
	private final String TAG = "MainActivity";
	 /**
	  * These tags name the tab specs added in onCreate, and the radio group listener switches tabs
	  * by tag.
	  */
	 public static final String TAB_ITEM = "main_item";
	 public static final String TAB_SET = "main_set";
	 public static final String TAB_SNIPPET = "main_snippet";
	 public static final String TAB_LOCK = "main_lock";
     
     /**
      * When true on an internet connection, the refresh button only shows a toast and the
      * auto_refresh loop does the polling. save() clears it for the length of a write and then
      * restores it, and a later step sets it again when defineCode.bLinkByNet is true.
      */
     public boolean autoRefresh = false;
     /**
      * When true on an internet connection, the save button on the first three tabs only shows a
      * toast and leaves the writing to the auto_save loop. A non-empty sendList sets it true.
      */
     public boolean autoSave = false;
     /**
      * The mode button steps it with ++ from LOOP_PLAY and from SINGLE_PLAY, and sets it back to
      * LOOP_PLAY from TEST_PLAY. setStatus overwrites it from the reply. Outside test mode, its
      * decimal text is the one-character mode field at position 19 of the settings string.
      */
     public int  mModeMark = defineCode.LOOP_PLAY;
     /**
      * Twelve drawable ids, indexed by the play-status digit that setStatus reads from character 3
      * of the reply. initStatusImageID fills it.
      */
     public int[] status_id = new int[12];
     /**
      * Set by the save button before a write. After a successful write, save() passes config_data
      * to saveResponse so the cache matches what was written, then clears both.
      */
     public boolean save_config_flag = false;
     public String config_data = "";
     /**
      * The radio id of the selected tab. The save button and save_function branch on it.
      */
     public int nCurTabID = R.id.radio_button0;
     /**
      * Formatted with fixed widths: speed as two digits (25 gives "25") and each light value as
      * three digits (100 gives "100"). A value wider than its field lengthens the string and
      * shifts every field after it.
      */
     public int nCurSpeed = 25;
     /**
      * -1 means no program is chosen, and both save paths turn it into 0 before formatting. The
      * command payload carries the index as is, while the compared config carries index+1 at
      * positions 7-9 and 20-22, so index 0 appears as "000" and "001".
      */
     public int nCurSnippet = -1;
     public int nCurLight = 100;
     public int nCurLightA = 100;
     public int nCurLightB = 100;
     public int nCurLightC = 100;
     public int nCurLightD = 100;
     public int remoteOn = 0;
     public boolean autoLight = false;
     /**
      * Read only through the substrings 0-4, 5-7, 8-10, 11-13, 14-16 and 17-19, so it needs at
      * least 19 characters in a "yyyy-MM-dd HH:mm:ss" layout. The default gives the 14 digits
      * "00000000000000".
      */
     public String nCurdate = "0000-00-00 00:00:00 ";
     public int nCurcardnumtxt = 0;
     public int nCurColorB = 255;
     public int nCurColorG = 255;
     public int nCurColorR = 255;
     /**
      * Picks the channel order: 0-5 in get_rgb and 0-23 in get_rgbw. A value that a method does
      * not list falls back to R, G, B (then W).
      */
     public int rgb_order = 0;
     /**
      * Picks how get_TS_cmd derives the white channel (cases 0-5). Any other value sends plain RGB
      * with "TS.".
      */
     public int virtual_white = 0;
     public int virtual_white_value = 0;
     /**
      * Must be exactly 28 digits that pass check_passwd before the lock tab sends
      * "LK.<code>.MRKJ.".
      */
     public String lockPasswd = "";
     /**
      * The *_curr pair holds the stop and hold values chosen in the UI, and the other pair holds
      * the last values the controller accepted. Any difference makes the save paths send
      * "PL.<stop><hold>.MRKJ.", and the values are copied across only after that write returns 0.
      */
     public int stop_play_val = 0;
     public int hold_play_val = 0;
     public int stop_play_val_curr = 0;
     public int hold_play_val_curr = 0;
     /**
      * pass_refresh_flag marks a local change not yet written. The mode button sets it, and so
      * does auto_save while sendList is non-empty. While the flag is set or pass_refresh_cnt is
      * above 0, auto_refresh does not poll and the Handler ignores refreshed data.
      */
     public boolean pass_refresh_flag = false;
     public int pass_refresh_cnt = 0;

     public RadioGroup group;
     public ImageView mPlaystatus;
     public ImageButton mRefresh;
     TranslateAnimation mTranslatesave;
     public ImageButton mSave;
     RotateAnimation mRotaterefresh;
     public ImageButton mMode;
     public ImageButton mGroupBtn;
     public ImageButton titleBtn;
     public TabHost tabHost;        
     public TitlePopup titlePopup;        
     public SocketClass my_socket;
     /**
      * The native library loads once, in the static initializer, before any instance exists. The
      * native methods at the end of the class are bound to it.
      */
     private static final String libSoName = "c_sock";
     static {
 		System.loadLibrary(libSoName);
 	}
     private int curSelGroup = 0;
     /**
      * The group chosen in GroupManage, or null. After a write returns 4, save and save_group
      * check it to decide whether a group timer command must follow.
      */
     private SnippetGroupBean curSegGroupBean = null;
     
     /**
      * auto_save turns a non-empty list into a pending save. save_function sends the program at
      * the head of the list and removes it, under autolock, once that write succeeds or the config
      * turns out unchanged.
      */
     public List<Integer> sendList = new ArrayList<Integer>();//等待自动发送的节目
     /**
      * Only read in this class. While it is false, the group button stays hidden on every tab.
      */
     private boolean UseGroupPlay = false;
     /**
      * The program that save_function actually sends: the head of sendList when the list is
      * non-empty, otherwise nCurSnippet.
      */
     public int nCurSelectSnippet = -1;
	/**
	 * The language is applied before setContentView so the layout inflates with the chosen
	 * resources. autolock is created before the two loops start because both lock it. Each loop
	 * first sleeps 5 s.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // An empty stored value makes setLanguage do nothing, so the system locale stays in use.
        String lan = this.getSharedPreferences("my.language",Context.MODE_PRIVATE).getString("locale", "");
        // MF is MF_MR_EN in this build, so this is always true and the stored language is
        // always replaced with English.
        if(defineCode.MF.equalsIgnoreCase(defineCode.MF_MR_EN)){//英文定制版強制使用英文
        	lan = "en";
        }
        setLanguage(lan);
	    setContentView(R.layout.activity_main);
	    my_socket = new SocketClass();
	    
	    TimerSetBean tbean = new TimerSetBean();
	    String s =  Util.TimerSet2String(tbean);
	    Log.e(TAG,s);
	    
        // initView must run before initData, because initData adds actions to the titlePopup that
        // initView creates.
        initView();
        initButton();
        initData();
        initStatusImageID();
        group = (RadioGroup)findViewById(R.id.main_radio);
        tabHost = this.getTabHost();
        // Each tab's content is a separate activity started by the TabActivity. The radio group
        // listener chooses which one shows, by tag.
        TabHost.TabSpec spec1 = tabHost.newTabSpec(TAB_ITEM);
        spec1.setIndicator("第一个标签", getResources().getDrawable(android.R.drawable.arrow_down_float));
        spec1.setContent(new Intent(MainActivity.this, FirstTabActivity.class));

        TabHost.TabSpec spec2 = tabHost.newTabSpec(TAB_SET);
        spec2.setIndicator("第二个标签", getResources().getDrawable(android.R.drawable.arrow_up_float));
        spec2.setContent(new Intent(MainActivity.this, SecondTabActivity.class));
        
        TabHost.TabSpec spec3 = tabHost.newTabSpec(TAB_SNIPPET);
        spec3.setIndicator("第三个标签", getResources().getDrawable(android.R.drawable.ic_delete));
        spec3.setContent(new Intent(MainActivity.this, com.brivarel.activity.ThirdTabActivity.class));
        
        TabHost.TabSpec spec4 = tabHost.newTabSpec(TAB_LOCK);
        spec4.setIndicator("第四个标签", getResources().getDrawable(android.R.drawable.ic_delete));
        spec4.setContent(new Intent(MainActivity.this, FourthTabActivity.class));

        tabHost.addTab(spec1);
        tabHost.addTab(spec2);
        tabHost.addTab(spec3);
        tabHost.addTab(spec4);
        
        // Checking the first button before the listener is attached means no callback fires. The
        // TabHost already shows its first added tab, TAB_ITEM.
        group.check(R.id.radio_button0);
        group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The group button is hidden on every switch and shown again only when the first
				// tab is chosen and UseGroupPlay is true.
				mGroupBtn.setVisibility(View.GONE);
				switch(checkedId) {
				case R.id.radio_button0:
					nCurTabID = R.id.radio_button0;
					tabHost.setCurrentTabByTag(TAB_ITEM);
					if(UseGroupPlay){
						mGroupBtn.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.radio_button1:
					nCurTabID = R.id.radio_button1;
					tabHost.setCurrentTabByTag(TAB_SET);
					break;
				case R.id.radio_button2:
					nCurTabID = R.id.radio_button2;
					tabHost.setCurrentTabByTag(TAB_SNIPPET);
					break;
				case R.id.radio_button3:
					nCurTabID = R.id.radio_button3;
					tabHost.setCurrentTabByTag(TAB_LOCK);
					break;
				}
			}
		});
        // Published in a static field so other activities can reach this instance.
        defineCode.globalMainActivity = this;
        autolock = new ReentrantLock();
        auto_refresh();
        auto_save();
        // Starts the group label at the "back to normal" string, the same text onActivityResult
        // compares a returned group name against.
        defineCode.CurSnippetGroup = getResources().getString(R.string.msgBackNomal);
	}
	
	 /**
	  * The flag is normally true, so the whole process ends, along with the two endless loops.
	  * setLanguage clears it before restarting the activity. That path instead sets it back to
	  * true and closes only the sockets, so the process, and with it the restarted instance,
	  * survives.
	  */
	 @Override    
	 protected void onDestroy() {    
	  super.onDestroy();    
	  if(defineCode.KILL_PROCESS_FLAG){
		  android.os.Process.killProcess(android.os.Process.myPid());
	  }else{
		  defineCode.KILL_PROCESS_FLAG = true;
		  my_socket.close_socket();
	      close_sock();
	  }
	 } 
	 /**
	  * An empty lan does nothing. Below API level P, it returns early without saving when the
	  * system language already equals lan, or when lan is "en" and the system is not Chinese. For
	  * example, "en" on a French system returns, while "zh" on an English system applies the
	  * locale and restarts. From P upward it only updates the configuration, without a restart.
	  */
	 public void setLanguage(String lan){
		if(lan.length() != 0){
			int currentapiVersion=Build.VERSION.SDK_INT;
			Log.e(TAG,"AndroidVersion="+ currentapiVersion);
			if(currentapiVersion<Build.VERSION_CODES.P){
				String sysLan = Locale.getDefault().getLanguage();
				if(sysLan.equals(lan) || (lan.equals("en") && !sysLan.equals("zh"))){
					return;
				}else{
					Locale locale = new Locale(lan);
			        Locale.setDefault(locale);
			        Configuration config = new Configuration();
			        config.locale = locale;
			        this.getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
			        // With the flag cleared, the onDestroy caused by CLEAR_TASK closes the sockets
			        // instead of killing the process that the new instance runs in.
			        defineCode.KILL_PROCESS_FLAG = false;
			        defineCode.init_static();
			        Intent intent = new Intent(this,MainActivity.class);        
			        intent.addFlags(   
			                Intent.FLAG_ACTIVITY_CLEAR_TOP |    
			                Intent.FLAG_ACTIVITY_CLEAR_TASK);    
			        startActivity(intent);
				}
			}else{
				// From API level P upward, the locale goes into the current resources and no
				// restart follows.
				Locale locale = new Locale(lan);
		        Locale.setDefault(locale);
		        Configuration config = new Configuration();
		        config.locale = locale;
		        this.getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
			}
			
			// Saved under the same key that onCreate reads at the next start.
			SharedPreferences sharedPreferences = this.getSharedPreferences("my.language",Context.MODE_PRIVATE); 
			sharedPreferences.edit().putString("locale", lan).commit();
		}
        
	 } 
	/**
	 * The click listener is attached before titlePopup is assigned. That works because the popup
	 * is looked up only when the button is clicked.
	 */
	public void initView(){
		mPlaystatus = (ImageView)findViewById(R.id.playstatus);
		titleBtn = (ImageButton)findViewById(R.id.title_btn);
		titleBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				titlePopup.show(v);
			}
		});
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	/**
	 * Both animations repeat without end as busy indicators. A request starts one on its button,
	 * and the Handler clears it when the request ends.
	 */
	public void initButton(){
		mRefresh = (ImageButton)findViewById(R.id.refresh);
		mSave = (ImageButton)findViewById(R.id.save);
		mMode = (ImageButton)findViewById(R.id.mode);
		LinearInterpolator lin = new LinearInterpolator();
        //逆时针旋转
		mRotaterefresh = new RotateAnimation(0, -360,
        		RotateAnimation.RELATIVE_TO_SELF, 0.5f,
        		RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// One full turn per second about the button's centre, with a linear interpolator so the
		// spin has no easing.
		mRotaterefresh.setDuration(1000);
        mRotaterefresh.setRepeatCount(RotateAnimation.INFINITE);
        mRotaterefresh.setRepeatMode(RotateAnimation.RESTART);
        mRotaterefresh.setInterpolator(lin);
        
		// Slides the save icon from one height below its place back up to it, once a second.
		mTranslatesave = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 1, 
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		mTranslatesave.setDuration(1000);
		mTranslatesave.setRepeatCount(TranslateAnimation.INFINITE);
		mTranslatesave.setRepeatMode(TranslateAnimation.RESTART);
		mTranslatesave.setInterpolator(lin);
		
		mRefresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With no connection it only shows a toast. On an internet connection with
				// autoRefresh on, the loop is already polling, so it only shows a toast. Otherwise
				// it spins the icon and starts a manual refresh.
				if(defineCode.SOCKET_CONTROL_FLAG == defineCode.NO_CONNECT)
			 		Toast.makeText(MainActivity.this, R.string.no_connect,Toast.LENGTH_SHORT).show();
			 	else if(autoRefresh && defineCode.SOCKET_CONTROL_FLAG==defineCode.INTERNET_CONNECT){
			 		Toast.makeText(MainActivity.this, R.string.auto_refresh,Toast.LENGTH_SHORT).show();
			 	}else{
			 		mRefresh.startAnimation(mRotaterefresh);
			 		refresh();
			 	}	
			}
		});
		mSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		        String cmd;
		        String new_config, cur_config, conf_flag;
		        // Passed to save() as wait. After each write in the same click it becomes 1, so
		        // each later write's thread sleeps 10 s in sleepcheck, but only on an MSG_CONNECT
		        // connection.
		        int double_flag = 0;//已發出命令後，後續命令需等待
		        if(defineCode.SOCKET_CONTROL_FLAG == defineCode.NO_CONNECT)
			 		Toast.makeText(MainActivity.this, R.string.no_connect,Toast.LENGTH_SHORT).show();
			 	else{
			 		// On the test tab in colour-test mode only the colour is sent, and
			 		// TEST_PLAY_WAIT sends it without waiting for a confirmation.
			 		if(mModeMark ==defineCode.TEST_PLAY && nCurTabID==R.id.radio_button2){//TestView check duplicate color
						mSave.startAnimation(mTranslatesave);
						cmd = get_TS_cmd();
						save(cmd, defineCode.TEST_PLAY_WAIT,double_flag);
					}else{//SnipPetView
						switch (nCurTabID) {
						case R.id.radio_button0:
						case R.id.radio_button1:
						case R.id.radio_button2://SnipPetView
							 // The break leaves only the switch, so the test-colour and PL steps
							 // after it still run.
							 if(autoSave && defineCode.SOCKET_CONTROL_FLAG==defineCode.INTERNET_CONNECT){
							 	Toast.makeText(MainActivity.this, R.string.auto_save,Toast.LENGTH_SHORT).show();
							 	break;
							 }
							 mSave.startAnimation(mTranslatesave);
							 if(nCurSnippet==-1)	nCurSnippet = 0;
							
							 // In test mode the mode character keeps the value cached at position
							 // 19 of the reply, so the stored play mode is not replaced. Otherwise
							 // it is mModeMark written as a decimal string.
							 String s_play_mode = mModeMark==defineCode.TEST_PLAY? defineCode.CMD_RESPONSE.substring(19,20) : mModeMark+"";
							 // The payload has 45 characters: reply characters 11-18 (8), mode
							 // (1), program (3), speed (2), five lights (15), remoteOn (1),
							 // autoLight (1) and the 14 date digits.
							 String default_string = defineCode.CMD_RESPONSE.substring(11,19) 
								        				 +s_play_mode
								        				 +String.format ("%03d", nCurSnippet)
								        				 +String.format ("%02d", nCurSpeed)
								        				 +String.format ("%03d", nCurLight)
								        				 +String.format ("%03d", nCurLightA)
								        				 +String.format ("%03d", nCurLightB)
								        				 +String.format ("%03d", nCurLightC)
								        				 +String.format ("%03d", nCurLightD)
								        				 +String.format ("%01d", remoteOn)
								        				 +(autoLight? "1" : "0")
								        				 +nCurdate.substring(0,4) 
									  		   			 +nCurdate.substring(5,7) 
									  		   			 +nCurdate.substring(8,10) 
									  		   			 +nCurdate.substring(11,13) 
									  		   			 +nCurdate.substring(14,16) 
									  		   			 +nCurdate.substring(17,19);
							 // Follows the 60-character reply layout: reply characters 0-6,
							 // program+1 at 7-9, reply characters 10-18, mode at 19, program+1 at
							 // 20-22, and the same settings as the payload, then reply characters
							 // 56-59. CMD_RESPONSE must be at least 60 characters long here.
							 new_config = defineCode.CMD_RESPONSE.substring(0,7)
							 				 +String.format ("%03d", nCurSnippet+1) 
							 				 +defineCode.CMD_RESPONSE.substring(10,19)
											 +s_play_mode
											 +String.format ("%03d", nCurSnippet+1)
											 +String.format ("%02d", nCurSpeed)
											 +String.format ("%03d", nCurLight)
											 +String.format ("%03d", nCurLightA)
											 +String.format ("%03d", nCurLightB)
											 +String.format ("%03d", nCurLightC)
											 +String.format ("%03d", nCurLightD)
											 +String.format ("%01d", remoteOn)
											 +(autoLight? "1" : "0")
											 +nCurdate.substring(0,4) 
											 +nCurdate.substring(5,7) 
											 +nCurdate.substring(8,10) 
											 +nCurdate.substring(11,13) 
											 +nCurdate.substring(14,16) 
											 +nCurdate.substring(17,19)
											 +defineCode.CMD_RESPONSE.substring(56,60);
							 String GetConfigCommand = "ST.";
							
							 
							 // Until the settings tab has been opened, only the first 23
							 // characters (header, program and mode) are compared, and config_data
							 // keeps the cached tail after them. Once it is open, the whole string
							 // is compared. Each case sends its own change-flag string.
							 if(defineCode.globalSecondTab == null){//not into SetView
								conf_flag = "60000";
								new_config = new_config.substring(0, 23);
								cur_config = defineCode.CMD_RESPONSE.substring(0, 23);
								save_config_flag = true;
							    config_data = new_config.substring(0, 23) + defineCode.CMD_RESPONSE.substring(23);
							 }else{//into SetView 
								cur_config = defineCode.CMD_RESPONSE;
								save_config_flag = true;
								config_data = new_config;
								conf_flag = "67771";
							 }
							 GetConfigCommand += conf_flag;//各項設置的修改標誌
							 // It writes when the config differs or a change is pending. For
							 // example, on the first tab the command is "ST.60000.<45-character
							 // payload>.MRKJ.".
							 if(!new_config.equals(cur_config) || pass_refresh_flag)//寫入設置
							 {
							 	new_config = GetConfigCommand +"."+default_string+".MRKJ.";//加入config
							 	save(new_config, defineCode.SAVE_CONFIG_WAIT,double_flag);
							 	double_flag = 1;
							 }else if(!pass_refresh_flag){//新文件與舊文件相同
								 mSave.clearAnimation();
								// In test mode on a tab other than the colour tab, the colour is
								// still sent below, so a different message says only the
								// configuration is unchanged.
								if(mModeMark ==defineCode.TEST_PLAY  && nCurTabID!=R.id.radio_button2){
								  	Toast.makeText(MainActivity.this, R.string.no_change_config,Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(MainActivity.this, R.string.no_change,Toast.LENGTH_SHORT).show();
								}
							 }
							 break;
						case R.id.radio_button3://FourView
							// The length is checked first because check_passwd parses one digit
							// per character into a 28-element array.
							if(lockPasswd.length() != 28 )
								Toast.makeText(MainActivity.this, R.string.passwd_len_error,Toast.LENGTH_SHORT).show();
							else if(!check_passwd(lockPasswd))
								Toast.makeText(MainActivity.this, R.string.passwd_error,Toast.LENGTH_SHORT).show();
							else {
						         cmd ="LK."+lockPasswd+".MRKJ.";
						         mSave.startAnimation(mTranslatesave);
						         save(cmd, 100,double_flag);
						         double_flag = 1;
							}
					         
							 break;
						default:
							return;
						}
					}	
					 // In test mode the colour also goes out from the other tabs, after any config
					 // or lock write, and it waits if an earlier write was sent.
					 if(mModeMark ==defineCode.TEST_PLAY  && nCurTabID !=R.id.radio_button2){//SnipPetView change mode to colortest
					        mSave.startAnimation(mTranslatesave);
						    cmd = get_TS_cmd();
						    save(cmd, defineCode.TEST_PLAY_WAIT,double_flag);
						    double_flag = 1;
					}
					 // Each value is formatted with at least one digit: stop 1 and hold 0 give
					 // "PL.10.MRKJ.".
					 if(stop_play_val != stop_play_val_curr ||hold_play_val != hold_play_val_curr ){
						  mSave.startAnimation(mTranslatesave);
						  cmd = "PL."+ String.format ("%01d", stop_play_val_curr)+String.format ("%01d", hold_play_val_curr);
					      cmd = cmd+".MRKJ.";
					      save(cmd, 100,double_flag);
					 }
			 	}
			}
		});
		mMode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Holds autolock while it changes mModeMark and the cached reply, the same lock
				// the Handler takes while it applies a refresh. pass_refresh_flag keeps the auto
				// loops from overwriting the new mode and has it written later.
				autolock.lock();
				pass_refresh_flag = true;
				Log.e("1","2");
				if(mModeMark ==defineCode.LOOP_PLAY){//auto->single
					mMode.setBackgroundResource(R.drawable.singleplay);
					mPlaystatus.setVisibility(View.VISIBLE);
					mModeMark ++;
					// Character 3 of the reply is the status digit that setStatus reads. Leaving
					// test mode replaces a '5' with ':', which setStatus reads as ':' - '0' = 10,
					// the ordinary-status icon.
					if(defineCode.CMD_RESPONSE.length() == defineCode.RESPONSE_LEN && defineCode.CMD_RESPONSE.substring(3,4).equals("5")) {
						defineCode.CMD_RESPONSE = defineCode.CMD_RESPONSE.substring(0, 3) + ":" + defineCode.CMD_RESPONSE.substring(4);
					}
				}else if(mModeMark ==defineCode.SINGLE_PLAY){//single->testcolor
					mMode.setBackgroundResource(R.drawable.colortest);
					mPlaystatus.setVisibility(View.GONE);
					mModeMark ++;
					// Entering test mode writes '5' into the status position, and setStatus treats
					// 5 as the colour-test state. Both edits happen only when the reply has the
					// full RESPONSE_LEN.
					if(defineCode.CMD_RESPONSE.length() == defineCode.RESPONSE_LEN ) {
						defineCode.CMD_RESPONSE = defineCode.CMD_RESPONSE.substring(0, 3) + "5" + defineCode.CMD_RESPONSE.substring(4);
					} 
				}else if(mModeMark ==defineCode.TEST_PLAY){//testcolor->auto
					mMode.setBackgroundResource(R.drawable.loopplay);
					mPlaystatus.setVisibility(View.VISIBLE);
					mModeMark = defineCode.LOOP_PLAY;
					if(defineCode.CMD_RESPONSE.length() == defineCode.RESPONSE_LEN && defineCode.CMD_RESPONSE.substring(3,4).equals("5")) {
						defineCode.CMD_RESPONSE = defineCode.CMD_RESPONSE.substring(0, 3) + ":" + defineCode.CMD_RESPONSE.substring(4);
					}
				}
				autolock.unlock();
			}
		});
		
		//群播按鈕
		mGroupBtn = (ImageButton)findViewById(R.id.list_btn);
		if(!UseGroupPlay){//設為不啟用組播
			mGroupBtn.setVisibility(View.GONE);
		}
		mGroupBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// It opens the group manager only once the first tab is registered, because
				// onActivityResult looks up the chosen group through defineCode.globalFirstTab.
				if(defineCode.globalFirstTab!=null){
					curSegGroupBean = null;
					Intent intent=new Intent();  
					intent.setClass(MainActivity.this, GroupManage.class); 
					startActivityForResult(intent, defineCode.START_GROUP_MANAGE_ACTIVTY);
				}
			}
		});
	}
	
	/**
	 * It handles only a group chosen in GroupManage. A found group is sent as
	 * "ZB.1.<count>.<data>.MRKJ.". The "back to normal" name is sent as "ZB.0.MRKJ.". Any other
	 * name leaves the data empty, which gives "ZB..MRKJ.".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode==defineCode.START_GROUP_MANAGE_ACTIVTY && resultCode==defineCode.RESULT_GROUPNAME){//群組管理返回選擇的節目
			String sGrpName = intent.getStringExtra("GroupName");
			Log.e(TAG,sGrpName);
			SnippetGroupBean bean = defineCode.globalFirstTab.getSnippetGroup(sGrpName);//獲取群組的節目
			curSegGroupBean = bean;
			String sDatas = "";
			if(bean!=null){
				sDatas = defineCode.globalFirstTab.genSnippetGroupData(bean);//生成存儲格式
				// The count is half the data length, padded to two digits: 8 data characters give
				// "04", so the payload becomes "1.04.<data>".
				String pLen = String.format("%02d", sDatas.length()/2);
				sDatas = "1." +pLen +"."+ sDatas;
			}else{
				if(sGrpName.equals(getResources().getString(R.string.msgBackNomal))){//返回正常 播放當前播放的節目
					sDatas = "0";
				}
			}
			Log.e(TAG,"pkdata:"+sDatas);
			if(defineCode.SOCKET_CONTROL_FLAG == defineCode.NO_CONNECT){
				Toast.makeText(MainActivity.this, R.string.no_connect,Toast.LENGTH_SHORT).show();
			}else{
				defineCode.CurSnippetGroup = sGrpName;
				mSave.startAnimation(mTranslatesave);
				String cmd = "ZB."+sDatas+".MRKJ.";
				// Both auto loops are switched off so they do not write over the group command.
				// RESULT_FLAG is cleared before sending, and after a return of 4 it decides
				// whether the group's timer command follows.
				autoSave = false;
				autoRefresh = false;
				defineCode.RESULT_FLAG = false;
				// "0" goes through save(). A group goes through save_group(), whose return-4 path
				// sends the timer command on the same thread.
				if(sDatas.equals("0"))
					save(cmd, 10,0);
				else
					save_group(cmd, 10,0);
			}
		}
	}
	
	/**
	 * One ReentrantLock shared by the mode button, the Handler's status update and every
	 * lockForSave/unLockForSave pair around sendList.
	 */
	public Lock autolock;
	/**
	 * It runs on a request's worker thread and sleeps 10 s only when wait_time is 1 and the
	 * connection is MSG_CONNECT. An interrupt is logged and ends the sleep early.
	 */
	public void sleepcheck(int wait_time){
		 if(wait_time == 1 &&  (defineCode.SOCKET_CONTROL_FLAG == defineCode.MSG_CONNECT) )
		 {
			 try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		 }
	}
	public int Min(int a, int b) {
		return (a > b) ? b : a;
	}
     
    /**
     * Builds "TS.<9 digits>.MRKJ." for plain RGB or "TW.<12 digits>.MRKJ." for RGBW. Cases 1 to 4
     * also store the computed white in virtual_white_value. Case 5 reuses whatever value it
     * already holds.
     */
    public String get_TS_cmd(){
		 String cmd;
		 String color;
	     switch (virtual_white) {
	     case 0: 
	    	 cmd = "TS.";
	    	 color = get_rgb();
	    	 break;
	    	 
	     case 1:
	    	 cmd = "TW.";
	    	 // The common part of the three channels becomes white and is taken out of each one.
	    	 // R200 G150 B100 gives white 100 and sends 100, 50, 0, 100.
	    	 int white = Min(Min(nCurColorR, nCurColorG),nCurColorB);
	    	 int r = nCurColorR - white;
	    	 int g = nCurColorG - white;
	    	 int b = nCurColorB - white;
	    	 virtual_white_value = white;
	    	 color = get_rgbw(r,g,b,virtual_white_value);
	    	 break;
	    	 
	     case 2:
	    	 cmd = "TW.";
	    	 // A weighted sum cut down to an int. R100 G0 B0 gives white 30, sent along with the
	    	 // unchanged channels.
	    	 virtual_white_value = (int) (nCurColorR *0.3 +nCurColorG* 0.586 + nCurColorB*0.114);
	    	 color = get_rgbw(nCurColorR,nCurColorG,nCurColorB,virtual_white_value);
	    	 break;
	    	 
	     case 3:
	    	 cmd = "TW.";
	    	 virtual_white_value = Min(Min(nCurColorR, nCurColorG),nCurColorB);
	    	 color = get_rgbw(nCurColorR,nCurColorG,nCurColorB,virtual_white_value);
	    	 break;
	    	 
	     case 4:
	    	 cmd = "TW.";
	    	 // The white is the integer mean of the three channels and the colour channels are
	    	 // sent as zero. R255 G0 B0 gives white 85.
	    	 virtual_white_value = (nCurColorR + nCurColorG + nCurColorB)/3;
	    	 color =get_rgbw(0,0,0,virtual_white_value);
	    	 break;
	    	 
	     case 5:
	    	 cmd = "TW.";
	    	 color = get_rgbw(0,0,0,virtual_white_value);
	    	 break;
	    	 
	     default:
	    	 cmd = "TS.";
	    	 color = get_rgb();
	    	 break;
	     }
	    cmd += (color+".MRKJ.");
        
	    return cmd;
	}
     
     /**
      * Three zero-padded three-digit fields. Order 1 with R255 G128 B0 gives "255000128".
      */
     public String get_rgb(){
    	 String rgb;
    	 
    	 switch (rgb_order) {
    	 case 0: 
    		 rgb = (String.format ("%03d", nCurColorR)
					+String.format ("%03d", nCurColorG)
					+String.format ("%03d", nCurColorB));
    		 break;
    		 
    	 case 1: 
    		rgb = (String.format ("%03d", nCurColorR)
				  +String.format ("%03d", nCurColorB)
			      +String.format ("%03d", nCurColorG));
    		break;
    		
    	 case 2: 
    		 rgb = (String.format ("%03d", nCurColorG)
					+String.format ("%03d", nCurColorR)
					+String.format ("%03d", nCurColorB));
    		 break;
    		 
    	 case 3: 
    		 rgb = (String.format ("%03d", nCurColorG)
					+String.format ("%03d", nCurColorB)
					+String.format ("%03d", nCurColorR));
    		 break;
    	     
    	 case 4: 
    		 rgb = (String.format ("%03d", nCurColorB)
					+String.format ("%03d", nCurColorR)
					+String.format ("%03d", nCurColorG));
    		 break;
    		 
    	 case 5: 
    		 rgb = (String.format ("%03d", nCurColorB)
					+String.format ("%03d", nCurColorG)
					+String.format ("%03d", nCurColorR));
    		 break;
    		  
    	 default:
    		 rgb = (String.format ("%03d", nCurColorR)
						+String.format ("%03d", nCurColorG)
						+String.format ("%03d", nCurColorB));
    		 break;
    	 }
    	  
    	 return rgb;
     }
     
     /**
      * rgb_order / 4 picks the same three-colour order as get_rgb's cases 0-5. rgb_order % 4
      * places W last, third, second or first. For example, 9 gives GRB with W third: G, R, W, B.
      * Values from 6 up mean different orders here and in get_rgb.
      */
     public String get_rgbw(int R, int G, int B, int W){
    	 String rgbw;
    	 
    	 switch (rgb_order) {
    	 case 0: 
    		 rgbw = (String.format ("%03d", R)
					+String.format ("%03d", G)
					+String.format ("%03d", B)
					+String.format ("%03d", W));
    		 break;
    		 
    	 case 1: 
    		rgbw = (String.format ("%03d", R)
				  +String.format ("%03d", G)
			      +String.format ("%03d", W)
			      +String.format ("%03d", B));
    		break;
    		
    	 case 2: 
    		 rgbw = (String.format ("%03d", R)
					+String.format ("%03d", W)
					+String.format ("%03d", G)
					+String.format ("%03d", B));
    		 break;
    		 
    	 case 3: 
    		 rgbw = (String.format ("%03d", W)
					+String.format ("%03d", R)
					+String.format ("%03d", G)
					+String.format ("%03d", B));
    		 break;
    	     
    	 case 4: 
    		 rgbw = (String.format ("%03d", R)
					+String.format ("%03d", B)
					+String.format ("%03d", G)
					+String.format ("%03d", W));
    		 break;
    		 
    	 case 5: 
    		 rgbw = (String.format ("%03d", R)
					+String.format ("%03d", B)
					+String.format ("%03d", W)
					+String.format ("%03d", G));
    		 break;
    		 
    	 case 6: 
    		 rgbw = (String.format ("%03d", R)
    				+String.format ("%03d", W)
    				+String.format ("%03d", B)
    				+String.format ("%03d", G));
    		 break;
    		 
    	 case 7: 
    		 rgbw = (String.format ("%03d", W)
					+String.format ("%03d", R)
					+String.format ("%03d", B)
					+String.format ("%03d", G));
    		 break;
    		 
    	 case 8: 
    		 rgbw = (String.format ("%03d", G)
					+String.format ("%03d", R)
					+String.format ("%03d", B)
					+String.format ("%03d", W));
    		 break;
    		 
    	 case 9: 
    		rgbw = (String.format ("%03d", G)
				  +String.format ("%03d", R)
			      +String.format ("%03d", W)
			      +String.format ("%03d", B));
    		break;
    		
    	 case 10: 
    		 rgbw = (String.format ("%03d", G)
					+String.format ("%03d", W)
					+String.format ("%03d", R)
					+String.format ("%03d", B));
    		 break;
    		 
    	 case 11: 
    		 rgbw = (String.format ("%03d", W)
					+String.format ("%03d", G)
					+String.format ("%03d", R)
					+String.format ("%03d", B));
    		 break;
    	     
    	 case 12: 
    		 rgbw = (String.format ("%03d", G)
					+String.format ("%03d", B)
					+String.format ("%03d", R)
					+String.format ("%03d", W));
    		 break;
    		 
    	 case 13: 
    		 rgbw = (String.format ("%03d", G)
					+String.format ("%03d", B)
					+String.format ("%03d", W)
					+String.format ("%03d", R));
    		 break;
    		 
    	 case 14: 
    		 rgbw = (String.format ("%03d", G)
    				+String.format ("%03d", W)
    				+String.format ("%03d", B)
    				+String.format ("%03d", R));
    		 break;
    		 
    	 case 15: 
    		 rgbw = (String.format ("%03d", W)
					+String.format ("%03d", G)
					+String.format ("%03d", B)
					+String.format ("%03d", R));
    		 break;
    		 
    	 case 16: 
    		 rgbw = (String.format ("%03d", B)
					+String.format ("%03d", R)
					+String.format ("%03d", G)
					+String.format ("%03d", W));
    		 break;
    		 
    	 case 17: 
    		rgbw = (String.format ("%03d", B)
				  +String.format ("%03d", R)
			      +String.format ("%03d", W)
			      +String.format ("%03d", G));
    		break;
    		
    	 case 18: 
    		 rgbw = (String.format ("%03d", B)
					+String.format ("%03d", W)
					+String.format ("%03d", R)
					+String.format ("%03d", G));
    		 break;
    		 
    	 case 19: 
    		 rgbw = (String.format ("%03d", W)
					+String.format ("%03d", B)
					+String.format ("%03d", R)
					+String.format ("%03d", G));
    		 break;
    	     
    	 case 20: 
    		 rgbw = (String.format ("%03d", B)
					+String.format ("%03d", G)
					+String.format ("%03d", R)
					+String.format ("%03d", W));
    		 break;
    		 
    	 case 21: 
    		 rgbw = (String.format ("%03d", B)
					+String.format ("%03d", G)
					+String.format ("%03d", W)
					+String.format ("%03d", R));
    		 break;
    		 
    	 case 22: 
    		 rgbw = (String.format ("%03d", B)
    				+String.format ("%03d", W)
    				+String.format ("%03d", G)
    				+String.format ("%03d", R));
    		 break;
    		 
    	 case 23: 
    		 rgbw = (String.format ("%03d", W)
					+String.format ("%03d", B)
					+String.format ("%03d", G)
					+String.format ("%03d", R));
    		 break;
    		  
    	 default:
    		 rgbw = (String.format ("%03d", R)
						+String.format ("%03d", G)
						+String.format ("%03d", B)
						+String.format ("%03d", W));
    		 break;
    	 }
    	  
    	 return rgbw;
     }
     
     /**
      * MSG_START_WAIT is posted before the blocking socket call, so the wait screen opens first.
      * arg1 = 1 tells the Handler that the user asked for this refresh, so it closes the screen,
      * stops the icons and shows a toast. The auto loop sends arg1 = 0.
      */
     public void refresh(){
    	 new Thread(){
 			public void run() {
 				Message msgId = Message.obtain();          
 				msgId.what = defineCode.MSG_START_WAIT;    
 				handler.sendMessage(msgId);
 		    	int state = my_socket.refresh();
 		        if(state == 0 ){
 		        	Message showRefrech = Message.obtain();          
 		        	showRefrech.what = defineCode.REFRESH_SUCCESS;
 		        	showRefrech.arg1 = 1;//代表刷新
 		        	handler.sendMessage(showRefrech);		
 		        }else{
 		        	Message showRefrechFail = Message.obtain();          
 		        	showRefrechFail.what = defineCode.REFRESH_FAIL;
 		        	showRefrechFail.arg1 = 1;
 		        	handler.sendMessage(showRefrechFail);
 		        }
 			}
 		}.start();
     }
	/**
	 * Runs one write on a new thread. wait_time goes to the socket call, and wait goes to
	 * sleepcheck. A return of 0 is success, and 4 is either success or the start of a group timer
	 * follow-up. Any other value posts SAVE_FAIL. Several calls from one click each start their
	 * own thread.
	 */
	public void save(final String cmd,final int wait_time,final int wait){
		new Thread(){
			public void run() {
				Message msg1 = Message.obtain();
				msg1.what = defineCode.MSG_START_WAIT;
				handler.sendMessage(msg1);
				sleepcheck(wait);
				// autoRefresh is off while the write runs so the poll loop does not use the socket
				// at the same time. It is restored afterwards, and the bLinkByNet step at the end
				// may then turn it on.
				boolean bSaveState = autoRefresh;
				autoRefresh = false;
				try {
					Thread.sleep(100);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				int iRet = my_socket.save(cmd, wait_time);
				autoRefresh = bSaveState;
				if(iRet == 0){
					// Stores the config this write carried into the cached reply, so the next
					// comparison sees no change.
					if(save_config_flag){
			        	saveResponse(config_data);
					}
					Message showRefrech = Message.obtain();          
			        	showRefrech.what = defineCode.SAVE_SUCCESS;
			        	// The PL case is detected by "PL" appearing anywhere in cmd. arg2 = 1
			        	// makes the Handler apply CMD_RESPONSE_TMP again and redraw the status.
			        	if(cmd.indexOf("PL")>=0){
			        		saveResponse(defineCode.CMD_RESPONSE_TMP);
			        		stop_play_val = stop_play_val_curr;
			        		hold_play_val = hold_play_val_curr;
			        		showRefrech.arg2 = 1;
			        	}
			        	showRefrech.arg1 = 0;
			        handler.sendMessage(showRefrech);   
				}else if(4 == iRet){
					if(curSegGroupBean!=null && curSegGroupBean.isbUseTimer() && defineCode.RESULT_FLAG){//判斷是不是組播的定時
						Message msgGroupTimerEdit = Message.obtain();          
						msgGroupTimerEdit.what = defineCode.SAVE_ZB_SUCCESS;
						handler.sendMessage(msgGroupTimerEdit);
						Log.e(TAG,"组播回来了"+"************");
					}else{
						if(save_config_flag){
				        	saveResponse(config_data);
						}
						Message showRefrech = Message.obtain();          
						showRefrech.what = defineCode.SAVE_SUCCESS;
						showRefrech.arg1 = 0;
						handler.sendMessage(showRefrech);	
					}
				}
				else{
					Message showRefrechFail = Message.obtain();          
					showRefrechFail.what = defineCode.SAVE_FAIL;
					handler.sendMessage(showRefrechFail);	
				}
				// Runs whatever the result: the config marker is always cleared. A net link always
				// turns both auto loops back on, even when they were off before.
				save_config_flag = false;
				if(defineCode.bLinkByNet){
					autoSave = true;
		 	 		autoRefresh = true;
				}
				config_data = "";
			}
		}.start();
	}
	/**
	 * The same flow as save(), but without switching autoRefresh off or the 100 ms pause. A return
	 * of 4 with a pending group timer sends "ZB.2.<timerinfo>.MRKJ." right away on this thread.
	 */
	public void save_group(final String cmd,final int wait_time,final int wait){
		new Thread(){
			public void run() {
				Message msg1 = Message.obtain();
				msg1.what = defineCode.MSG_START_WAIT;
				handler.sendMessage(msg1);
				sleepcheck(wait);
				int iRet = my_socket.save(cmd, wait_time);
				if(iRet == 0){
					if(save_config_flag){
			        	saveResponse(config_data);
					}
					Message showRefrech = Message.obtain();          
			        	showRefrech.what = defineCode.SAVE_SUCCESS;
			        	if(cmd.indexOf("PL")>=0){
			        		saveResponse(defineCode.CMD_RESPONSE_TMP);
			        		stop_play_val = stop_play_val_curr;
			        		hold_play_val = hold_play_val_curr;
			        		showRefrech.arg2 = 1;
			        	}
			        	showRefrech.arg1 = 0;
			        handler.sendMessage(showRefrech);   
				}else if(4 == iRet){
					if(curSegGroupBean!=null && curSegGroupBean.isbUseTimer() && defineCode.RESULT_FLAG){//判斷是不是組播的定時
							if(defineCode.RESULT_FLAG){
								try {
									//被動連接時先等待
									if(defineCode.SOCKET_CONTROL_FLAG == defineCode.MSG_CONNECT)
										Thread.sleep(2000);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// RESULT_FLAG is cleared before this second write. Its result
								// alone decides between SAVE_SUCCESS and SAVE_FAIL.
								String strCmd = "ZB.2."+curSegGroupBean.getTimerinfo()+".MRKJ.";
								defineCode.RESULT_FLAG = false;
								if(my_socket.save(strCmd, wait_time)==0){
									Message showRefrech = Message.obtain();          
									showRefrech.what = defineCode.SAVE_SUCCESS;
									showRefrech.arg1 = 0;
									handler.sendMessage(showRefrech);
								}else{
									Message showRefrechFail = Message.obtain();          
									showRefrechFail.what = defineCode.SAVE_FAIL;
									handler.sendMessage(showRefrechFail);
								}
							}
					}else{
						if(save_config_flag){
				        	saveResponse(config_data);
						}
						Message showRefrech = Message.obtain();          
						showRefrech.what = defineCode.SAVE_SUCCESS;
						showRefrech.arg1 = 0;
						handler.sendMessage(showRefrech);	
					}
				}
				else{
					Message showRefrechFail = Message.obtain();          
					showRefrechFail.what = defineCode.SAVE_FAIL;
					handler.sendMessage(showRefrechFail);	
				}
				save_config_flag = false;
				if(defineCode.bLinkByNet){
					autoSave = true;
		 	 		autoRefresh = true;
				}
				config_data = "";
			}
		}.start();
	}
	/**
	 * Only a string of RESPONSE_LEN that starts with "CS" is stored, so an empty config_data is
	 * ignored. The length stays the same, and characters 20-22 are replaced by characters 7-9:
	 * with "004" at 7-9, the stored copy has "004" at 20-22 as well.
	 */
	public static void saveResponse(String config){
		if(config.length() == defineCode.RESPONSE_LEN ){
			if(config.indexOf("CS") == 0){
				defineCode.CMD_RESPONSE = config.substring(0, 20) +  config.substring(7, 10) + config.substring(23);
			}
             }
	}   
     /**
      * Seven popup actions are always added, in this order. The language action is added as an
      * eighth only when MF differs from MF_MR_EN.
      */
     public void initData(){
    	 titlePopup.addAction(new ActionItem(this, R.string.login, R.drawable.change_user));  
    	 titlePopup.addAction(new ActionItem(this, R.string.hold, R.drawable.play_hold));   
    	 titlePopup.addAction(new ActionItem(this, R.string.stop, R.drawable.play_stop));   
    	 titlePopup.addAction(new ActionItem(this, R.string.exit, R.drawable.exit));  
    	 titlePopup.addAction(new ActionItem(this, R.string.about, R.drawable.about));
    	 titlePopup.addAction(new ActionItem(this, R.string.item_name, R.drawable.expand));
    	 titlePopup.addAction(new ActionItem(this, R.string.item_recover, R.drawable.normal));
    	 if(!defineCode.MF.equalsIgnoreCase(defineCode.MF_MR_EN)){//英文定制版不提供語言切換
    		 titlePopup.addAction(new ActionItem(this, R.string.language, R.drawable.language));
		 }
     }
     /**
      * The caller guarantees 28 characters. Each one must be a digit, or parseInt throws. The last
      * four digits are offsets, and digits 20-23 are neither shifted nor compared.
      */
     boolean check_passwd(String tmp_passwd)
     {
    	 boolean lock_match =true;
    	 int lock_t[]=new int[28];
    	 
    	 // Each shift adds 10 before the modulo so the result stays between 0 and 9: digit 3 with
    	 // offset 5 becomes (3+10-5)%10 = 8.
    	 for (int i = 0; i < tmp_passwd.length(); i++) {
    		 lock_t[i] = Integer.parseInt(tmp_passwd.substring(i,i+1));
 		 }
    	 // 各段減去末尾對應的偏移位後再互相比對
    	 for (int i =0; i<6; i++)
    		 lock_t[i] =(lock_t[i] +10-lock_t[24])%10;
    	 for (int i =6; i<12; i++)
    		 lock_t[i] =(lock_t[i] +10-lock_t[25])%10;
    	 for (int i =12; i<18; i++)
    		 lock_t[i] =(lock_t[i] +10-lock_t[26])%10;
    	 for (int i =18; i<20; i++)
    		 lock_t[i] =(lock_t[i] +10-lock_t[27])%10;
    	 // After the shift, block 0-5 must equal block 6-11, block 6-11 must equal block 12-17,
    	 // and digits 12-13 must equal digits 18-19.
    	 for (int i =0; i<6; i++)
    		 if (lock_t[i] != lock_t[i+6])
    			 lock_match =false;
    	 for (int i =6; i<12; i++)
    		 if (lock_t[i] != lock_t[i+6])
    			 lock_match =false;
    	 for (int i =12; i<14; i++)
    		 if (lock_t[i] != lock_t[i+6])
    			 lock_match =false;
    	 return lock_match ;
     }
     /**
      * Created during construction on the main thread, so these cases run on the UI thread even
      * when posted from worker threads. MSG_START_WAIT opens the wait screen under that request
      * code, which finishActivity closes. REFRESH_SUCCESS and REFRESH_FAIL end a refresh,
      * SAVE_SUCCESS and SAVE_FAIL a save, and SAVE_ZB_SUCCESS is the group-timer follow-up.
      */
     private Handler handler = new Handler(){

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case defineCode.REFRESH_SUCCESS:
					// The refreshed reply is applied only when no local change is pending (or the
					// connection is MSG_CONNECT) and the counter is 0. Otherwise the data is
					// dropped, so unsent edits on screen are not overwritten.
					if((pass_refresh_flag==false || defineCode.SOCKET_CONTROL_FLAG == defineCode.MSG_CONNECT ) && pass_refresh_cnt == 0)//從機 或刷新中
					{
						autolock.lock();
					    saveResponse(defineCode.CMD_RESPONSE_TMP);//此處刷新
					    setStatus();
					    autolock.unlock();
					}
					if(msg.arg1 == 1 ){
						finishActivity(defineCode.MSG_START_WAIT);
						mRefresh.clearAnimation();
						mSave.clearAnimation();
						Toast.makeText(MainActivity.this, R.string.refresh_success,Toast.LENGTH_SHORT).show();
					}
					break;	
				case defineCode.SAVE_SUCCESS: 
					// Clears the pending marker. arg2 = 1 means a PL write was accepted, so the
					// temporary reply is applied again. save_function sends arg1 = 1, which leaves
					// the wait screen and the toast alone.
					pass_refresh_flag = false;
					if(msg.arg2 == 1 ){
						autolock.lock();
					    saveResponse(defineCode.CMD_RESPONSE_TMP);//此處刷新
					    setStatus();
					    autolock.unlock();
					}
					if(msg.arg1 == 0){
						finishActivity(defineCode.MSG_START_WAIT);
						mSave.clearAnimation();
						Toast.makeText(MainActivity.this, R.string.aplay_success,Toast.LENGTH_SHORT).show();
					}
					break;
				case defineCode.SAVE_ZB_SUCCESS://組播定時
					// With a timer group it starts the timer write with the auto loops off and
					// keeps the animation running. That save's own result message later closes the
					// wait screen.
					if(curSegGroupBean!=null && curSegGroupBean.isbUseTimer()){
						mSave.startAnimation(mTranslatesave);
						String strCmd = "ZB.2."+curSegGroupBean.getTimerinfo()+".MRKJ.";
						autoSave = false;
						autoRefresh = false;
						defineCode.RESULT_FLAG = false;
						save(strCmd, 10,0);
						break;
					}
					pass_refresh_flag = false;
					finishActivity(defineCode.MSG_START_WAIT);
					mSave.clearAnimation();
					break;
				case defineCode.REFRESH_FAIL:
					finishActivity(defineCode.MSG_START_WAIT);
					mRefresh.clearAnimation();
			 		Toast.makeText(MainActivity.this, R.string.refresh_fail,Toast.LENGTH_SHORT).show();
					break;
					
				case defineCode.SAVE_FAIL:
					pass_refresh_flag = false;
					finishActivity(defineCode.MSG_START_WAIT);
					mSave.clearAnimation();
			 		Toast.makeText(MainActivity.this, R.string.aplay_fail,Toast.LENGTH_SHORT).show();
					break;
				// The message code is also the request code, so finishActivity(MSG_START_WAIT)
				// closes exactly this screen.
				case defineCode.MSG_START_WAIT:
		        	Intent intent=new Intent();  
		        	intent.setClass(MainActivity.this, Waitmsg.class);  
		        	startActivityForResult(intent, defineCode.MSG_START_WAIT); 
		        	break;
				}
			}

     };
     /**
      * The index is the status digit from reply character 3. setStatus handles 5 and 12 itself
      * instead of using this table.
      */
     public void initStatusImageID() {
    	 status_id[0]=R.drawable.pconline;
         status_id[1]=R.drawable.nocard;
         status_id[2]=R.drawable.fileinvalid;
         status_id[3]=R.drawable.play_stop;
         status_id[4]=R.drawable.play_hold;
         status_id[5]=R.drawable.colortest;
         status_id[6]=R.drawable.locked;
         status_id[7]=R.drawable.tobelock;
         status_id[8]=R.drawable.star_nosignal;
         status_id[9]=R.drawable.star_signal;
         status_id[10]=R.drawable.ordinarystatus;
         status_id[11]=R.drawable.nostatus;
     }
     /**
      * Does nothing unless the reply has the full RESPONSE_LEN. Character 3 gives the status and
      * character 19 the play mode. Afterwards it tells the first two tabs, if they are registered,
      * to redraw.
      */
     public void setStatus(){
    	if(defineCode.CMD_RESPONSE.length() == defineCode.RESPONSE_LEN ){
    		String txt = defineCode.CMD_RESPONSE;
 	        char[] bCS = txt.substring(3,4).toCharArray();//播放狀態主要
 	        int play_mode=Integer.parseInt(txt.substring(19,20));//播放模式
 	      
 	        // The status is the character's offset from '0', so ':' gives 10 and '<' gives 12, not
 	        // only the digits 0-9.
 	        int play_status = bCS[0]-'0';//播放狀態
 	        if(play_status == 5){
 	        	mPlaystatus.setVisibility(View.GONE);
		        mMode.setBackgroundResource(R.drawable.colortest);
		        mModeMark = defineCode.TEST_PLAY;//testcolor 模式
 	        }else if(play_status == 12){
 	        	mMode.setBackgroundResource(R.drawable.loopplay);
				mModeMark = defineCode.LOOP_PLAY;//loopmode
 	        	mPlaystatus.setVisibility(View.VISIBLE);
 	        	mPlaystatus.setBackgroundResource(R.drawable.stat_group);//groupplay
 	        }
 	        else{
 	        	mPlaystatus.setVisibility(View.VISIBLE);
 	        	// Indexes the twelve-entry table directly, so only statuses 0-11 reach this line
 	        	// safely.
 	        	mPlaystatus.setBackgroundResource(status_id[play_status]);//playstatus
		        if(play_mode == defineCode.LOOP_PLAY){
					mMode.setBackgroundResource(R.drawable.loopplay);
					mModeMark = defineCode.LOOP_PLAY;//loopmode
				}else if(play_mode == defineCode.SINGLE_PLAY){
					mMode.setBackgroundResource(R.drawable.singleplay);
					mModeMark = defineCode.SINGLE_PLAY;//singlemode
				}
				if(play_status == 3){//stop 顯示title播放照片
					titlePopup.setRecover();
				}
				else if(play_status == 4){//hold 顯示title播放按鈕
					titlePopup.setPlay();
				}
 	        }
		    if(defineCode.globalFirstTab!=null)
		    	defineCode.globalFirstTab.setListStatus(play_mode);//更新StatusBar
		    if(defineCode.globalSecondTab!=null)
		    	defineCode.globalSecondTab.setConfigStatus(true);//更新StatusBar
    	}
     }
     
     /**
      * Each pass reads the queue size under the lock and pauses 200 ms only when the queue is
      * empty. It acts only when autoRefresh is on, the link is internet and the queue is empty. A
      * failed refresh posts nothing.
      */
     public void auto_refresh(){
    	 new Thread(){
    		 public void run() {
    				try {
    					Thread.sleep(5000);
    				}catch (InterruptedException e) {
    					e.printStackTrace();
    				}
 					while(true){
 						try {
 							lockForSave();
 							int nWaitSend = sendList.size();
 					 		unLockForSave();
 							if(nWaitSend==0){
 							  Thread.sleep(200);
 							}
 						}catch (InterruptedException e) {
							e.printStackTrace();
 						}
 						lockForSave();
   					    int nWaitSend = sendList.size();
 				 		unLockForSave();
 						if(autoRefresh 
				 			&& (defineCode.SOCKET_CONTROL_FLAG==defineCode.INTERNET_CONNECT) 
				 			&& nWaitSend==0){
 							// While a change is pending or the counter is above 0, it counts
 							// passes instead of polling. After auto_save sets the counter to 1,
 							// the passes raise it to 2 and then 3. The next pass resets it to 0
 							// and forces a write with save_function(true).
 							if(pass_refresh_flag==false && pass_refresh_cnt <= 0){
				    			if(my_socket.refresh()==0 ){
				    				Message msgId = Message.obtain();          
				    	        	msgId.what = defineCode.REFRESH_SUCCESS;
				    	        	msgId.arg1 = 0;
				    	        	handler.sendMessage(msgId);            
				    	        }
 							}
 							else{
 			    				if(pass_refresh_cnt == 3){
 			 					   pass_refresh_cnt = 0;
 			 					   save_function(true);
 			    				}
 			    				else
 			    				{
 			    				   pass_refresh_cnt++;
 			    				}
 			    			}
 						}
 				    }
 				 }
 		}.start();
    	 
     }
     /**
      * Every 100 ms, a non-empty queue turns on autoSave and marks a change pending. An internet
      * link with a pending change calls save_function(false) on this thread, one queued program
      * per call.
      */
     public void auto_save()
     {
    	new Thread(){
     		public void run() {
     			try {
     				Thread.sleep(5000);
     			}catch (InterruptedException e) {
     				e.printStackTrace();
     			}
     			while(true)
     			{
     				try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
     				if(sendList.size()>0)
     				{
     					autoSave = true;
         				pass_refresh_flag = true;
     				}
     				
     				if( autoSave 
     					&& (defineCode.SOCKET_CONTROL_FLAG==defineCode.INTERNET_CONNECT)
     					&& pass_refresh_flag) 
     				{
     					  pass_refresh_cnt = 1;
     				      save_function(false);
     				}
     			}
     		}
     	}.start();
     }
     /**
      * Wraps autolock.lock() for the sendList accesses. Each call is paired with unLockForSave by
      * the same thread.
      */
     public void lockForSave(){
 		try{
 			autolock.lock();
 		}catch(Exception err){
 			  autolock.unlock();
 			  err.printStackTrace();
 		}
 	}
 	public void unLockForSave(){
 		
 		try{
 			  autolock.unlock();
 		}catch(Exception err){
 			  autolock.unlock();
 			  err.printStackTrace();
 		} 
 	}
 	
	 /**
	  * Runs the writes that the save button makes, but synchronously on a loop thread and without
	  * the wait screen. update_flag = true writes the config even when nothing changed. It
	  * finishes by clearing pass_refresh_flag, so auto_save does not call again until the queue or
	  * another change sets the flag.
	  */
	 public void save_function(boolean update_flag)
	 {
    	 String cmd;
	     String new_config,cur_config,conf_flag;
			if(mModeMark ==defineCode.TEST_PLAY && nCurTabID==R.id.radio_button2){//TestView check duplicate color
					cmd = get_TS_cmd();
                    my_socket.save(cmd, defineCode.TEST_PLAY_WAIT);
			}else{
				switch (nCurTabID) {
		               case R.id.radio_button0:
		               case R.id.radio_button1:
		               case R.id.radio_button2://this button is snippetview
		               // Unlike the save button, the lock tab here also sends settings, not a lock
		               // code.
		               case R.id.radio_button3:
		            	   // The config step is skipped unless the cached reply has the full
		            	   // RESPONSE_LEN, since the strings below are cut from fixed positions in
		            	   // it.
		            	   if(defineCode.CMD_RESPONSE.length() == defineCode.RESPONSE_LEN)
		            	   {   if(nCurSnippet==-1)
		            	       {  
		            		       nCurSnippet = 0;
		            	       }
		            		    nCurSelectSnippet = nCurSnippet;
		            		    lockForSave();
			            		// Only the head of the queue is sent per call. It is removed once
			            		// the controller confirms it, or once found unchanged, so the next
			            		// call moves on to the next one; a failed write is tried again.
			            		if(sendList.size()>0)
			            		{
			            			nCurSelectSnippet = sendList.get(0);
			            		}
			            		unLockForSave();
		            	   
		    				    // Same layout as the save button's payload and config, but for
		    				    // nCurSelectSnippet.
		    				    String s_play_mode = mModeMark==defineCode.TEST_PLAY? defineCode.CMD_RESPONSE.substring(19,20):mModeMark+"";
		    				    String default_string = defineCode.CMD_RESPONSE.substring(11,19) 
	        				        				 +s_play_mode
	        				        				 +String.format ("%03d", nCurSelectSnippet)
	        				        				 +String.format ("%02d", nCurSpeed)
	        				        				 +String.format ("%03d", nCurLight)
	        				        				 +String.format ("%03d", nCurLightA)
	        				        				 +String.format ("%03d", nCurLightB)
	        				        				 +String.format ("%03d", nCurLightC)
	        				        				 +String.format ("%03d", nCurLightD)
	        				        				 +String.format ("%01d", remoteOn)
	        				        				 +(autoLight? "1" : "0")
	        				        				 +nCurdate.substring(0,4) 
	    									  		 +nCurdate.substring(5,7) 
	    									  		 +nCurdate.substring(8,10) 
	    									  		 +nCurdate.substring(11,13) 
	    									  		 +nCurdate.substring(14,16) 
	    									  		 +nCurdate.substring(17,19);
			    				 new_config = defineCode.CMD_RESPONSE.substring(0,7)
							 				 +String.format ("%03d", nCurSelectSnippet+1) 
							 				 +defineCode.CMD_RESPONSE.substring(10,19)
											 +s_play_mode
											 +String.format ("%03d", nCurSelectSnippet+1)
											 +String.format ("%02d", nCurSpeed)
											 +String.format ("%03d", nCurLight)
											 +String.format ("%03d", nCurLightA)
											 +String.format ("%03d", nCurLightB)
											 +String.format ("%03d", nCurLightC)
											 +String.format ("%03d", nCurLightD)
											 +String.format ("%01d", remoteOn)
											 +(autoLight? "1" : "0")
											 +nCurdate.substring(0,4) 
											 +nCurdate.substring(5,7) 
											 +nCurdate.substring(8,10) 
											 +nCurdate.substring(11,13) 
											 +nCurdate.substring(14,16) 
											 +nCurdate.substring(17,19)
											 +defineCode.CMD_RESPONSE.substring(56,60);

		    				     String  GetConfigCommand ="ST.";//ST.
		    				     
		    					 // Unlike the save button, this path leaves save_config_flag
		    					 // alone, so config_data reaches the cache only through the direct
		    					 // saveResponse call below.
		    					 if(defineCode.globalSecondTab == null){//not into SetView
		    						conf_flag ="60000";
		    						new_config = new_config.substring(0, 23);
		    						cur_config = defineCode.CMD_RESPONSE.substring(0, 23);
		    						config_data = new_config.substring(0, 23) + defineCode.CMD_RESPONSE.substring(23);
		    					 }else{//into SetView 
		    						config_data = new_config;
		    						conf_flag = "67771";
		    						cur_config = defineCode.CMD_RESPONSE;
		    					 }
		    					 GetConfigCommand += conf_flag;//各項設置的修改標誌
		    				// A failed write leaves the program in sendList, so the next call
		    				// sends it again. autoRefresh is turned back on only when bLinkByNet
		    				// is set.
		    				if(!new_config.equals(cur_config) || update_flag){//寫入設置
		    					new_config = GetConfigCommand +"."+ default_string+".MRKJ.";//加入config
		    					autoRefresh = false;
		    					my_socket.ClearSocketBuf();
		    					int iRet = my_socket.save(new_config, defineCode.SAVE_CONFIG_WAIT);
		    					if(iRet == 0){
		    						saveResponse(config_data);
		    					}
		    					Log.e(TAG, "CMD_RESPONSE"+defineCode.CMD_RESPONSE);
		    					try 
		    					{
		    						lockForSave();
		    						if(sendList.size()>0 && iRet == 0)
		    						{
		    							if(sendList.contains((Integer)nCurSelectSnippet))//去掉不需要了
		    							  sendList.remove((Integer)nCurSelectSnippet);
		    						}
		    			    		unLockForSave();
		    			    		Thread.currentThread().sleep(200);//此處將所有刷新鏈接到一起
		    			    		if(defineCode.bLinkByNet){
		    			    			autoRefresh = true;
		    			    		}
		    					} catch (Exception e) {
		    						Log.e(TAG, e.getMessage());
		    					}
		    				}
		    				else if(!update_flag){//新文件與舊文件相同
		    					    // When the config is unchanged and not forced, the queued
		    					    // program is dropped without a write.
		    					    if(!update_flag)//設置未變更，從等待列表中移除
		    					    {
		    					    	Log.e(TAG, new_config);
		    					    	lockForSave();
		    					    	if(sendList.size()>0)
			    						{
		    					    	   if(sendList.contains((Integer)nCurSelectSnippet))//去掉不需要了
		    					              sendList.remove((Integer)nCurSelectSnippet);
			    						}
		    					    	unLockForSave();
		    					    }
								
							}
						 }
		            	   break;
		               default:
		            	   break;
		            }
				}
			// In test mode off the colour tab, the colour is sent on every call, whether or not it
			// changed.
			if(mModeMark ==defineCode.TEST_PLAY  && nCurTabID !=R.id.radio_button2){//SnipPetView change mode to colortest
				    cmd = get_TS_cmd();
				    my_socket.save(cmd, defineCode.TEST_PLAY_WAIT);
			}
			// A SAVE_SUCCESS message is sent only when the PL command succeeded. arg1 = 1 means the wait
			// screen and the toast are left alone.
			Message showRefrech = Message.obtain();
			if(stop_play_val != stop_play_val_curr ||hold_play_val != hold_play_val_curr ){
				 cmd = "PL."+ String.format ("%01d", stop_play_val_curr)+String.format ("%01d", hold_play_val_curr);
				 cmd = cmd+".MRKJ.";
			     int iRet  = my_socket.save(cmd, 100);
				 if(iRet == 0){
			        	stop_play_val = stop_play_val_curr;
			        	hold_play_val = hold_play_val_curr;
			        	showRefrech.arg2 = 1;
				 }
			}   
			if(showRefrech.arg2==1){
				showRefrech.what = defineCode.SAVE_SUCCESS;
				showRefrech.arg1 = 1;
			    handler.sendMessage(showRefrech);
			}
			// Runs even after failed writes. The counter keeps its value, so auto_refresh counts
			// up to its forced rewrite before it polls again.
			pass_refresh_flag = false;
	 }
	 
	 /**
	  * These are bound to the c_sock library. Of them, only close_sock is called in this class,
	  * from onDestroy.
	  */
	 public native int send_buff(byte[] send_buff,int send_len);
	 public native int recv_buff(byte[] rec_buff,int rec_len);
	    
	 public native int create_sock();
     public native int close_sock();
	 

}
