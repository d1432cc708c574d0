/*
 * Shows a drop-down list of title actions, each an icon and a text, and carries out the one that
 * is tapped. addAction and cleanAction change the list and mark it dirty; show() rebuilds the
 * adapter only when the list is dirty, then places the window below the anchor near the right
 * screen edge. A tap dismisses the popup and acts on the item's title id: it opens the login
 * screen, toggles hold/play or stop/recover on the main activity under that activity's lock,
 * finishes the activity, opens the about or language dialog, fetches item names over the socket on
 * a background thread, or asks the first tab to recover items. The registered listener is called
 * afterward. State is shared with other screens through the static fields of defineCode.
 */
package com.brivarel.title;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivarel.R;
import com.brivarel.activity.LoginActivity;
import com.brivarel.define.defineCode;

import java.util.ArrayList;

public class TitlePopup extends PopupWindow {
	private Context mContext;
	//关于和语言选择对话框
	private Dialog aboutDialog = null;
	private Dialog langDialog = null;
	public LayoutInflater factory = null;
	public View myView = null;
	public Button btnzh = null;
	public Button btnen = null;
	
	/**
	 * Language code chosen in the language dialog; an empty string means no button was tapped, and
	 * confirm then changes nothing.
	 */
	private String lang = "";
	
	//列表弹窗的间隔
	protected final int LIST_PADDING = 10;
	//实例化一个矩形
	private Rect mRect = new Rect();
	//屏幕的宽度和高度
	private int mScreenHeight,mScreenWidth; 
	
	//用于存放弹出item列表
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	//是否需要更新
	private boolean mIsDirty;
	
	//显示item列表的位置
	private int popupGravity = Gravity.NO_GRAVITY;
	
	/**
	 * Reused buffer that getLocationOnScreen fills with the anchor's x and y on each call to
	 * show().
	 */
	private final int[] mLocation = new int[2];
	//弹窗item列表控件
	private ListView mListView;
	//item列表点击时间的处理类实例
	private OnItemOnClickListener mItemOnClickListener;
	
	public TitlePopup(Context context) {
		// Both sizes default to WRAP_CONTENT.
		this(context,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	//重置宽度和高度
	public TitlePopup(Context context, int width, int height) {
	    this.mContext = context;
	    
	    //在布局中获取焦点
	    setFocusable(true);
	    setTouchable(true);
	    setOutsideTouchable(true);
	    
	    //获取屏幕宽高
	    this.mScreenWidth = Util.getScreenWidth(mContext);
	    // Read once at construction; show() uses the width to place the list near the right edge.
	    this.mScreenHeight = Util.getScreenHeight(mContext);
	    
	    //设置外部布局，比如窗口高度和宽度
	    setWidth(width);
	    setHeight(height);
	    
		//设置弹出窗口的背景
	    setBackgroundDrawable(new BitmapDrawable());
	    
		//获取布局填充器
	    LayoutInflater inflater = LayoutInflater.from(mContext);
	    //获取弹窗的视图
	    setContentView(inflater.inflate(R.layout.title_popup, null));
		//初始控件
	    initUI();
	}
	
	/**
	 * 初始化控件
	 */
	private void initUI() {
		//获取弹窗标题布局视图
		this.mListView = (ListView) getContentView().findViewById(R.id.title_list);
		
		//设置弹窗item列表点击事件监听器
		this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				//此处弹窗消失
				dismiss();
				
				ActionItem action = null;
				// A position past the end leaves action null, so neither the switch nor the
				// listener runs.
				if (mActionItems != null && position <= mActionItems.size() - 1) {
					action =  mActionItems.get(position);
				}
				
				//回调
				if (action != null) {
					//根据标题处理点击
					switch (action.mTitleID) {
					case R.string.login:     
						//切换控制器
						mContext.startActivity(new Intent(mContext, LoginActivity.class));
						// Set in the same click handler that calls startActivity, so the flag is
						// already MSG_CONNECT (1) when the login screen starts.
						defineCode.CONTROL_FLAG = defineCode.MSG_CONNECT;
						
						break;
					case R.string.hold:
						//更新配置
	                    defineCode.globalMainActivity.autolock.lock();
	                    defineCode.globalMainActivity.pass_refresh_flag = true;
	                    if(mActionItems.get(position).mDrawableid == R.drawable.play_hold){
	                    	mActionItems.get(position).mDrawable = mContext.getResources().getDrawable(R.drawable.play);
	                    	mActionItems.get(position).mDrawableid = R.drawable.play;
	                    	mActionItems.get(position).mTitle = mContext.getResources().getString(R.string.play);
	                    	defineCode.globalMainActivity.hold_play_val_curr = defineCode.SINGLE_PLAY;
	                    }else{
	                    	mActionItems.get(position).mDrawable = mContext.getResources().getDrawable(R.drawable.play_hold);
	                    	mActionItems.get(position).mDrawableid = R.drawable.play_hold;
	                    	mActionItems.get(position).mTitle = mContext.getResources().getString(R.string.hold);
	                    	defineCode.globalMainActivity.hold_play_val_curr = defineCode.LOOP_PLAY;
	                    }
	                    
	                    defineCode.globalMainActivity.autolock.unlock();
						break;
					case R.string.stop:
						//更新配置
	                    defineCode.globalMainActivity.autolock.lock();
	                    defineCode.globalMainActivity.pass_refresh_flag = true;
	                    if(mActionItems.get(position).mDrawableid == R.drawable.play_stop){
	                    	mActionItems.get(position).mDrawable = mContext.getResources().getDrawable(R.drawable.play_stop2);
	                    	mActionItems.get(position).mDrawableid = R.drawable.play_stop2;
	                    	mActionItems.get(position).mTitle = mContext.getResources().getString(R.string.recover);
	                    	defineCode.globalMainActivity.stop_play_val_curr = defineCode.SINGLE_PLAY;
	                    }else{
	                    	mActionItems.get(position).mDrawable = mContext.getResources().getDrawable(R.drawable.play_stop);
	                    	mActionItems.get(position).mDrawableid = R.drawable.play_stop;
	                    	mActionItems.get(position).mTitle = mContext.getResources().getString(R.string.stop);
	                    	defineCode.globalMainActivity.stop_play_val_curr = defineCode.LOOP_PLAY;
	                    }
	                    
	                    defineCode.globalMainActivity.autolock.unlock();
						break;
					case R.string.exit:
						((Activity) mContext).finish();
						break;
					case R.string.about:
						// The about dialog is built once and reused; it is not cancelable, so only
						// the confirm button closes it.
						if (aboutDialog == null) {		
							LayoutInflater factory = LayoutInflater.from(mContext);
							final View myView = factory.inflate( R.layout.dialog_layout_about,null);

							aboutDialog = new AlertDialog.Builder(mContext)
									.setTitle(null)
									.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											dialog.cancel();
										}
									}).setView(myView).create();
							aboutDialog.setCancelable(false);
						}

						// The isShowing check keeps the same dialog from being shown twice.
						if (aboutDialog != null && !aboutDialog.isShowing()) {
							aboutDialog.show();
						}			
						break;
					case defineCode.LANGUAGE:
						showDialog();	
						break;
					case defineCode.GET_NAME:
						//获取所有的列表名称
	                    get_item_name();
						
						break;
					case defineCode.ITEM_RECOVER:
						// Needs globalFirstTab to be set.
						defineCode.globalFirstTab.item_recover();
						
						break;
				}
					
					//回调接口
					if(mItemOnClickListener != null){
						// Runs after dismiss and after the built-in handling, with the same item;
						// position was already checked to be in range.
						mItemOnClickListener.onItemClick(mActionItems.get(position), position);
					}
					
				}
			}
			
		});
		
	}
	
	private void showDialog() {
		// Cleared on every opening so that a choice from an earlier opening is not applied.
		lang = "";

		// The dialog and its two buttons are inflated only once; later calls just reset the
		// buttons and show the dialog.
		if (langDialog == null) {
			factory = LayoutInflater.from(mContext);
			myView = factory.inflate(R.layout.dialog_layout_language, null);

			btnzh = (Button) myView.findViewById(R.id.dialog_btn_zh);
			btnen = (Button) myView.findViewById(R.id.dialog_btn_en);

			btnzh.setBackgroundColor(Color.GRAY);
			btnen.setBackgroundColor(Color.GRAY);

			btnzh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The tapped button turns green and the other gray; the last tap decides lang.
					btnzh.setBackgroundColor(Color.GREEN);
					btnen.setBackgroundColor(Color.GRAY);

					lang = "zh";
				}
			});

			btnen.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					btnzh.setBackgroundColor(Color.GRAY);
					btnen.setBackgroundColor(Color.GREEN);

					lang = "en";
				}
			});

			langDialog = new AlertDialog.Builder(mContext)
					.setTitle(null)
					.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// With an empty lang (no button tapped), confirm closes the dialog
							// without calling setLanguage.
							if (lang.length() > 0)
								defineCode.globalMainActivity.setLanguage(lang);

							dialog.cancel();
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
						}
					})
					.setView(myView).create();
			langDialog.setCancelable(false);
		}

		if (langDialog != null && !langDialog.isShowing()) {
			// Both buttons go back to gray on each opening, matching the cleared lang.
			btnzh.setBackgroundColor(Color.GRAY);
			btnen.setBackgroundColor(Color.GRAY);
			langDialog.show();
		}
	}
	
	public void get_item_name(){    	
    	
		// The socket requests run on a new thread. The first tab's wait state is switched on
		// before the loop and off after it, including after a break.
		new Thread(){
			public void run() {
				defineCode.globalFirstTab.updateItemnameWait(true);
				
				int item_cnt = 0;
		    	int file_index = 1;  //实际编号
		    		    	
	    		// One request per file index, starting at 1, until the per-file counts add up to
	    		// ITEM_CNT or a request returns an empty string or an unreadable reply. For
	    		// example, index 7 sends "CN.007.MRKJ.".
	    		while(item_cnt < defineCode.ITEM_CNT){
		    		String cmd = "CN."+String.format("%03d",file_index)+".MRKJ."; 
		    			    		
					// Blocking request on the main activity's socket; an empty reply counts as a
					// failure.
					String res = defineCode.globalMainActivity.my_socket.get_item_name(cmd);
					if(res.equals("")){  //获取失败
						break;
					}												
					
					//服务器返回OK，开始解析数据
					int file_item_cnt;
					String return_item_name;
					try {
						// The reply is read at fixed offsets: chars 3–5 hold the item count, char
						// 7 the format flag, chars 9–10 the length, and the name starts at char
						// 12. With length "08" and flag "1" the name is res[12,20); with any other
						// flag it is 8/2 = 4 chars, res[12,16). A short reply throws
						// StringIndexOutOfBoundsException and a non-digit field throws
						// NumberFormatException, and both are caught below.
						file_item_cnt = Integer.parseInt(res.substring(3, 6));        //所属子列表条目总数
						String name_format = res.substring(7, 8);
						//命令的有效字节数，非"1"时按一半长度截取
						if(name_format.equals("1"))
							return_item_name = res.substring(12, Integer.parseInt(res.substring(9, 11)) + 12);
						else
							return_item_name = res.substring(12, Integer.parseInt(res.substring(9, 11)) / 2 + 12);
					} catch (RuntimeException e) {  // a malformed reply ends the requests as a failed one does
						break;
					}
					
					if(defineCode.globalFirstTab != null){
						// Passes the range this file covers: if the first file reports 3 items,
						// the call gets 0 and 3, and the next file starts at 3.
						defineCode.globalFirstTab.updateItemname(item_cnt, item_cnt + file_item_cnt, return_item_name);
					}
					
					file_index++;
					// A file reporting 0 items leaves item_cnt unchanged, and the loop moves on to
					// the next index.
					item_cnt += file_item_cnt;
					
					Log.e("get_item_name", "file name:\""+ return_item_name+"\"");			
	    		}
		    	
		    	defineCode.globalFirstTab.updateItemnameWait(false);
			}
		}.start();
		
		
    }
	
	/** 
	 * 设置停止项为恢复状态
	 *  
	 * */
	public void setRecover(){
		// Expects the stop item at index 2. It applies the toggle's recover branch and also sets
		// the stored stop_play_val to SINGLE_PLAY.
		mActionItems.get(2).mDrawable = mContext.getResources().getDrawable(R.drawable.play_stop2);
		mActionItems.get(2).mDrawableid = R.drawable.play_stop2;
		mActionItems.get(2).mTitle = mContext.getResources().getString(R.string.recover);
		defineCode.globalMainActivity.stop_play_val_curr = defineCode.SINGLE_PLAY;
		defineCode.globalMainActivity.stop_play_val = defineCode.SINGLE_PLAY;
	}
	
	public void setPlay(){
		// Expects the hold item at index 1. It applies the toggle's play branch and also sets the
		// stored hold_play_val to SINGLE_PLAY.
		mActionItems.get(1).mDrawable = mContext.getResources().getDrawable(R.drawable.play);
		mActionItems.get(1).mDrawableid = R.drawable.play;
		mActionItems.get(1).mTitle = mContext.getResources().getString(R.string.play);
		defineCode.globalMainActivity.hold_play_val_curr = defineCode.SINGLE_PLAY;
		defineCode.globalMainActivity.hold_play_val = defineCode.SINGLE_PLAY;
	}
	
	/** 
	 * 显示弹出列表
	 *  
	 * */
	public void show(View view){
		//获取所点击的坐标
		view.getLocationOnScreen(mLocation);
		//设置矩形的大小
		mRect.set(mLocation[0], mLocation[1], mLocation[0]+view.getWidth(), mLocation[1]+view.getHeight());
		
		//判断是否需要添加或更新列表子类项
		if(mIsDirty){
			// The adapter is rebuilt only after addAction or cleanAction has changed the list.
			populateActions();
		}
		
		// x is the screen width minus padding minus half the popup width: with a 1080 screen and
		// width 400 that gives 1080 - 10 - 200 = 870. With the one-argument constructor the width
		// is WRAP_CONTENT (-2), so -2/2 = -1 and x = 1071. y is the anchor's bottom edge.
		showAtLocation(view, popupGravity, mScreenWidth - LIST_PADDING - (this.getWidth()/2), mRect.bottom);
	}

	/** 
	 * 填充弹出列表
	 *  
	 * */
	private void populateActions() {
		// Cleared before the adapter is set, so the next show() reuses this adapter until the list
		// changes again.
		mIsDirty = false;  
		
		//设置适配器
        mListView.setAdapter(new BaseAdapter() {
			
			/** 
			 * 获取每一个item的view
			 *  
			 * */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = null;
				
				// Styling is applied only to a new TextView; a recycled view keeps its style and
				// only gets new text and a new icon.
				if(convertView == null){
					textView = new TextView(mContext);
					textView.setTextColor(mContext.getResources().getColor(android.R.color.white));
					textView.setTextSize(14);
					textView.setGravity(Gravity.CENTER);
					textView.setPadding(0, 10, 0, 10);
					textView.setSingleLine(true);
				}else{
					textView = (TextView) convertView;
				}
				
				ActionItem item = mActionItems.get(position);
				textView.setText(item.mTitle);
				textView.setCompoundDrawablePadding(10);
				// The icon sits at the left of the text.
				textView.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
				
				return textView;
			}
			
			/** 
			 * 获取每一个item的id
			 *  
			 * */
			@Override
			public long getItemId(int position) {
				
				return position;
			}
			
			/** 
			 * 获取每一个item的对象
			 *  
			 * */
			@Override
			public Object getItem(int position) {
				
				return mActionItems.get(position);
			}
			
			/** 
			 * 获取所有的列表个数
			 *  
			 * */
			@Override
			public int getCount() {
				
				return mActionItems.size();
			}
		});
	}
	
	/** 
	 * 添加弹出item列表项
	 *  
	 * */
	public void addAction(ActionItem action){
		// A null item is ignored, leaving the list and the dirty flag unchanged.
		if(action != null){
			mActionItems.add(action);
			mIsDirty = true; //添加新项时，更新状态
		}
	}
	 
	  
	/** 
	 * 清除popup
	 *  
	 * */
	public void cleanAction(){
		// Clearing an already empty list does not mark it dirty, so show() keeps the current
		// adapter.
		if(!mActionItems.isEmpty()){
			mActionItems.clear();
			mIsDirty = true; //清除列表项时，更新状态
		}
	}
	
	/** 
	 * 获取弹出item列表项
	 *  
	 * */
	public ActionItem getAction(int position) {        
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= mActionItems.size())
            return null;
        return mActionItems.get(position);
    }
	
	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener){
		this.mItemOnClickListener = onItemOnClickListener;
	}
	
	/** 
	 * item列表回调接口
	 *  
	 * */
	public static interface OnItemOnClickListener{
		public void onItemClick(ActionItem item, int position);
	}
}
