/*
 * Holds the app's shared constants and its mutable process-wide state as static members of one
 * class. The constants cover handler message codes, activity request and result codes, database
 * table and column names, and file header tags. The mutable fields hold the socket reply buffers,
 * the pending-action flags, the request prefix and references to the main activity and its two
 * tabs. Other classes read and write these fields directly; the title popup, for example, sets
 * CONTROL_FLAG and reaches the main activity through globalMainActivity. init_static puts part of
 * that state back to its start values.
 */
package com.brivarel.define;

import com.brivarel.activity.FirstTabActivity;
import com.brivarel.activity.MainActivity;
import com.brivarel.activity.SecondTabActivity;

//全局变量
public class defineCode {

    
    //handle message 定义
    public static final int NO_CONNECT = 0;                            
    public static final int MSG_CONNECT = 1;
    public static final int INTERNET_CONNECT = 2;
    
    /**
     * Values in these groups reuse numbers from other groups (CHANGE_LOGIN and LOOP_PLAY are both
     * 0, GROUP_PLAY and EXIT_ACTION both 3), so a code only has meaning together with the handler
     * or field it is used with.
     */
    public static final int CHANGE_LOGIN = 0;
    /**
     * LOOP_PLAY (0) and SINGLE_PLAY (1) are the two values the title popup writes into the main
     * activity's hold and stop play fields.
     */
    public static final int LOOP_PLAY = 0;
    public static final int SINGLE_PLAY = 1;
    public static final int TEST_PLAY = 2;
    public static final int HOLD_PLAY_STATUS = 1;
    public static final int STOP_PLAY_STATUS = 2;
    public static final int GROUP_PLAY = 3;
    public static final int EXIT_ACTION = 3;
    public static final int ABOUT_ACTION = 4;
    /**
     * LANGUAGE, GET_NAME and ITEM_RECOVER (5, 6, 7) are matched by the title popup against an
     * item's title id, in the same switch as string resource ids.
     */
    public static final int LANGUAGE = 5;
    public static final int GET_NAME = 6;
    public static final int ITEM_RECOVER = 7;
    
    /**
     * Codes from 1000 upward stay clear of the small codes above.
     */
    public static final int DISABLE_ACTIVITY = 1000;
    public static final int ENABLE_ACTIVITY = 1001;
    public static final int MODIFY_TIMEOUT = 1002;
    public static final int START_ACTIVITY = 1003;    
    public static final int REFRESH_FAIL = 1004;
    public static final int MSG_START_WAIT = 1005;
    
    public static final int REFRESH_SUCCESS = 1006;
    public static final int SAVE_SUCCESS = 1007;
    public static final int SAVE_FAIL = 1008;
    public static final int UPDATE_ITEM_NAME = 1009;
    public static final int MSG_STOP_WAIT = 1010;    
    public static final int SUB_ITEM_CLEAR = 1011;
    public static final int ADD_ITEM_MAX = 1012;
    public static final int ERROR_NUM = 1013;
    public static final int START_CONFIG_ACTIVTY = 1014;
    public static final int START_GROUP_MANAGE_ACTIVTY = 1015;
    
    public static final int RESULT_NOTHING = 1016;
    public static final int RESULT_GROUPNAME = 1015;
    public static final int REQUEST_EDIT_GROUP = 1017;
    public static final int START_GROUP_EDIT_ACTIVTY = 1018;
    public static final int RESULT_GROUP_EDITED = 1019;
    public static final int START_TIMER_EDIT_ACTIVTY = 1020;
    public static final int RESULT_TIMER_EDITED = 1021;
    
    public static final int SAVE_ZB_SUCCESS = 1022;
    
    public static final int MODIDY_PLAYMODE = 2;
    public static final int MODIDY_ITEMNUM = 4;
    public static final int MODIDY_LOGO = 0;
    public static final int MODIDY_TIME = 1;
    public static final int MODIDY_PLAYFREQ = 1;
    
    public static final int MODIDY_WHOLELIGHT = 2;
    public static final int MODIDY_AUTOLIGHT = 2;
    public static final int MODIDY_BLIGHT = 1;
    public static final int MODIDY_CLIGHT = 2;
    public static final int MODIDY_DLIGHT = 4;
    public static final int MODIDY_DAY = 4;    
    public static final int MODIDY_ALIGHT = 4;
    
    public static final int MODIDY_FARMODE = 1;
    
    
    /**
     * From here on most fields are mutable process-wide state; init_static resets only part of
     * them.
     */
    public static boolean COLOR_SHAKE_ON = false;
    
    public static final int TEST_PLAY_WAIT = 5;
    public static final int SPEED_MAX = 50;
    public static final int WIFI_WAIT_TIME = 10;
    public static final int GROUP_MAX = 5;
    
    public static final int SAVE_CONFIG_WAIT = 100;
    public static final int MSG_WAIT_TIME = 100;    
    
    /**
     * Starts true, but init_static sets it to false rather than back to this value.
     */
    public static boolean KILL_PROCESS_FLAG = true;               //强制终止程序标志 true--终止进程 false--正常关闭
    public static int SOCKET_CONTROL_FLAG = 0;
    /**
     * The title popup's login item sets this to MSG_CONNECT (1), which is also the value
     * init_static restores.
     */
    public static int CONTROL_FLAG = 1;                             //当前处于哪个长连接控制
    public static String tel_num = "";
    public static String CMD_RESPONSE = "";                      //服务器的响应数据
    public static String CMD_RESPONSE_TMP = "";
    public static int RESPONSE_LEN = 60;
    public static String CMD_REQUEST = "CS.MRKJ.";       //为终端发出的呼叫
    public static String GET_NAME_RES = "";
    /**
     * Upper bound of the title popup's item-name fetch; at 0 that loop sends no request at all.
     */
    public static int ITEM_CNT = 0;
    public static boolean getname_action = false;
    public static boolean refresh_action = false;
    public static boolean REFRESH_FLAG = false;
    public static boolean save_action = false;
    public static boolean RESULT_FLAG = false;
    public static String verify_data = "";                          //登陆中的验证数据
    
    /**
     * These are set elsewhere and cleared to null by init_static; the title popup calls through
     * them, so they must be set again before its items are clicked.
     */
    public static MainActivity globalMainActivity = null;
    public static FirstTabActivity globalFirstTab = null;
    public static SecondTabActivity globalSecondTab = null;
    public static int TEST_COLOR_ENTRY = 0;
    public static int connect_count = 0;
    /**
     * Sized by the literal 100 rather than by CONTROLLER_CNT_MAX, so changing one of them does not
     * change the other.
     */
    public static int connect_index[] = new int[100];
    public static int CONTROLLER_CNT_MAX = 100;
    
    public static String CUR_PROJ_ID = "";
   
    public static final String GROUP_DATA_COLUMN = "GroupData";                 //存储的数据字段名称
    public static final String PROJ_NAME_COLUMN = "ProjName";   
    
    public static final String GROUP_NAME_COLUMN = "GroupName";   
    public static final String GROUP_USE_TIMER_COLUMN = "UseTimer";   
    public static final String GROUP_TIMER_COLUMN = "TimerInfo";
    public static String CurSnippetGroupData = "";                //当前组合播放的数据信息
    //数据库表格
    public static final String SNIPPETGROUP_TABLE = "SnippetGroup_Table";             //组合播放数据表格名称  
    
    //FILE Format 文件的头部相关定义
    public static final String MF_MR_EN = "MR_EN";
    public static final String MF_LM = "LM";
    public static final String MF_Mr = "MR";
    public static final String MF_Exc = "Exc";
    /**
     * Same value as MF_MR_EN.
     */
    public static final String MF = "MR_EN";
    
    public static boolean bGroupCreate = false;              //创建组的标记
    public static boolean bLinkByNet = false;          //是否通过因特网链接控制器，主要网络/终端
    public static String CurSnippetGroup = "";                //当前的组合播放文件名
    
    /**
     * Resets the reply buffers, the request prefix, the action flags and the activity references.
     * It leaves connect_count, connect_index, CUR_PROJ_ID, CurSnippetGroupData, CurSnippetGroup,
     * bGroupCreate and bLinkByNet untouched, so their values survive the call.
     */
    public static void init_static(){
		
    	KILL_PROCESS_FLAG = false;
    	COLOR_SHAKE_ON = false;
    	SOCKET_CONTROL_FLAG = 0;
    	CONTROL_FLAG = 1;
    	tel_num = "";
    	CMD_RESPONSE = "";
    	CMD_RESPONSE_TMP = "";
    	RESPONSE_LEN = 60;
    	CMD_REQUEST = "CS.MRKJ.";
    	GET_NAME_RES = "";
    	ITEM_CNT = 0;
    	getname_action = false;
    	refresh_action = false;
    	REFRESH_FLAG = false;
    	save_action = false;
    	RESULT_FLAG = false;
    	verify_data = "";
    	globalMainActivity = null;
    	globalFirstTab = null;
    	globalSecondTab = null;
    	TEST_COLOR_ENTRY = 0;
	}
}
