/*
 * Builds the snippet grid from the "UserData" preferences and fetches the named group from
 * defineCode.globalFirstTab, turning its stored data into a list of 1-based snippet numbers.
 * Tapping a grid image adds or removes that number, and the cells in the list are highlighted. A
 * one-row timer list summarizes the group's timer and opens TimerSettingsActivity; its result is
 * written back into the group object and the row is redrawn. Save turns the number list back into
 * a string on that same group object.
 */
package com.brivarel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivarel.R;
import com.brivarel.bean.SnippetGroupBean;
import com.brivarel.bean.TimerSetBean;
import com.brivarel.define.defineCode;
import com.brivarel.title.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits which snippets belong to the group named in the "GroupName" extra, and shows that group's
 * timer. The back button returns RESULT_NOTHING. Saving through globalFirstTab returns
 * RESULT_GROUP_EDITED.
 */
public class GroupEditActivity extends Activity 
{
	private final String TAG = "GroupEditActivity";
	/**
	 * Replaced in onCreate by the "GroupName" extra; it is both the screen title and the key
	 * passed to getSnippetGroup.
	 */
	private String groupName = "";
	
	ImageButton mBtnBack = null;
	ImageButton mBtnSave = null;
	
	private String USERDATA = "UserData";
    
    /**
     * Per-snippet entries are stored under these prefixes with a 1-based suffix, e.g. ImagePath1
     * and SnippetName1, and DataCount holds how many there are.
     */
    private String KEY_COUNT = "DataCount";
    private int DEFAULT_COUNT = 6;
    
    private String KEY_IMAGEPATH = "ImagePath";
    private String KEY_SNIPPETNAME = "SnippetName";
    private String VALUE_SNIPPETNAME = "NO.";
    
	private int m_CurrentIndex = -1;
	public int m_CurrCheckedIndex = -1;
	
	private Button btnLoop = null;
	private int real_count = 0;
	
	private GridView gridview = null;
    private GridItemAdapter adapter = null;
    /**
     * Index i holds snippet number i+1, the same numbering used in snippetSelectList.
     */
    private List<SnippetData> dataList = new ArrayList<SnippetData>();  
    /**
     * Holds 1-based snippet numbers in the order they were chosen.
     */
    private List<Integer> snippetSelectList = new ArrayList<Integer>();
    /**
     * Stays null when the first tab is absent, the name is empty or no group matches; Save then
     * changes nothing and timer taps are ignored.
     */
    private SnippetGroupBean selObj = null;
    
    //Timer list view
    private List<SnippetGroupBean> groupTimerList = new ArrayList<SnippetGroupBean>();
    private ListView groupTimerView = null;
    private TimerListAdpter groupTimerListAdpter = null;
    /**
     * Parsed from selObj's timer string; while null, the timer row keeps its layout's default
     * texts.
     */
    private TimerSetBean mTimerSetobj = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_edit);

		Intent intent = getIntent();
		groupName = intent.getStringExtra("GroupName");
		
		// Must run before the listeners below, since Save reads selObj and snippetSelectList,
		// which init fills.
		init();
		
		TextView tv = (TextView)findViewById(R.id.Group_List_Title_cur);
		tv.setText(groupName);
		
		// Regist Event
		mBtnBack = (ImageButton)findViewById(R.id.btnback_edit);
		mBtnBack.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View v) 
            {
            	// 设置返回值
            	setResult(defineCode.RESULT_NOTHING, null);
            	finish();
            }
		});
		
		mBtnSave = (ImageButton)findViewById(R.id.btnSave_edit);
		mBtnSave.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View v) 
            {
            	if( selObj != null)
            	{
            		//更新Select到对象里面
            		String strVal = Util.IntArrayToString(snippetSelectList);
            		selObj.setGroupData(strVal);
            		
            		// The selection is written into selObj even when globalFirstTab is null, but it is
            		// only pushed out and reported as RESULT_GROUP_EDITED when the first tab exists.
            		if( defineCode.globalFirstTab != null )
            		{
            			defineCode.globalFirstTab.updateSnippetGroup(selObj);
            			// 设置返回值, 此处表示数据更新过了
                		setResult(defineCode.RESULT_GROUP_EDITED, null);
            		}
            	}
            	
            	finish();
            }
		});
	}

	void init()
	{
		initSnippetData();
		// Runs before initTimerList because that step reads the selObj set here.
		initSelectList();
		initGridView();
		initTimerList();
	}
	
	void initGridView()
	{
		gridview = (GridView) findViewById(R.id.gridviewGroup);
		//创建适配器 
		adapter = new GridItemAdapter(this, dataList); //创建适配器实例。  
        gridview.setAdapter(adapter);
	}
	
	/**
	 * <p>Title: initSelectList</p>
	 * <p>Description: 获取分组及其已选择的片段</p>
	 */
	void initSelectList()
	{
		if( defineCode.globalFirstTab != null && groupName.length() > 0 )
		{
			selObj = defineCode.globalFirstTab.getSnippetGroup(groupName);
			if( selObj !=null )
			{
				//选择对象
				//解释到数组
				Util.StringToIntArray(selObj.getGroupData(), snippetSelectList);
			}
		}
	}
	
	void initTimerList()
	{
		if( selObj != null )
		{
			// Parsed once here and again after each timer edit in onActivityResult.
			mTimerSetobj = Util.String2TimerSet(selObj.getTimerinfo());	
		}
		
		groupTimerView = (ListView) findViewById(R.id.timerlist);
		groupTimerListAdpter = new TimerListAdpter();
		groupTimerView.setAdapter(groupTimerListAdpter);
		groupTimerView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// no stored group, no timer to set
				if( selObj == null )
					return;
				//得到定时器信息
				Intent intent = new Intent();
				// The current timer string and use-timer flag are sent so the settings screen
				// opens with them.
				intent.putExtra("TimerInfo", selObj.getTimerinfo());
				
	    		intent.putExtra("UseTimer", selObj.isbUseTimer());
				
				// 设置Class
				intent.setClass(GroupEditActivity.this, TimerSettingsActivity.class);
				// Only RESULT_TIMER_EDITED for this request is accepted in onActivityResult.
				GroupEditActivity.this.startActivityForResult(intent, defineCode.START_TIMER_EDIT_ACTIVTY);
			}
		});
	}
	
	void initSnippetData()
    {
	    SharedPreferences perference = getSharedPreferences(USERDATA,MODE_PRIVATE);
	    SharedPreferences.Editor editor = perference.edit();
	    
	    real_count = perference.getInt(KEY_COUNT, 0);
	    
	    // First run seeds the store: with DEFAULT_COUNT 6, DataCount becomes 6 and entries 1 to 6
	    // get an empty image path and the names NO.1 to NO.6.
	    if(real_count == 0)
	    {
	    	editor.putInt(KEY_COUNT, DEFAULT_COUNT); 
	        for(int i = 0 ; i < DEFAULT_COUNT ; i++)  
	        {
	        	editor.putString(KEY_IMAGEPATH+(i+1), "");
	            editor.putString(KEY_SNIPPETNAME+(i+1), VALUE_SNIPPETNAME+(i+1));
	            // Commits inside the loop; the first commit also stores DataCount.
	            editor.commit();
	        }
	    }
	    
	    //从SharedPreferences加载数据
	    real_count = perference.getInt(KEY_COUNT, 0);
	    for(int i = 0 ; i < real_count ; i++)
	    {
	    	SnippetData sData = new SnippetData();
	    	sData.imagePath = perference.getString(KEY_IMAGEPATH+(i+1), "");
	    	// A missing name falls back to the same NO.n default that seeding writes.
	    	sData.name = perference.getString(KEY_SNIPPETNAME+(i+1), VALUE_SNIPPETNAME+(i+1));
	    	dataList.add(sData);
	    } 
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Both the request and the result code must match, so a timer screen closed any other way
        // leaves selObj untouched.
        if( defineCode.START_TIMER_EDIT_ACTIVTY == requestCode && defineCode.RESULT_TIMER_EDITED == resultCode )
        {
        	String timerInfo = data.getStringExtra("TimerInfo");
        	Log.e(TAG, timerInfo);
        	
        	boolean bUseTimer = data.getBooleanExtra("UseTimer", false);
        	Log.e(TAG, "UseTimer:" + bUseTimer);
        	
        	//重新更新定时器信息
            selObj.setbUseTimer(bUseTimer);
        	selObj.setTimerinfo(timerInfo);
        	mTimerSetobj = Util.String2TimerSet(timerInfo);
        	// Redraws the single timer row from the freshly parsed mTimerSetobj.
        	groupTimerListAdpter.notifyDataSetChanged();
        }
    }

	
	public class SnippetData 
    {    
        /**
         * Decoded lazily from imagePath on first display and reused on later redraws.
         */
        public Bitmap bitmap;  
        public String imagePath;
        public String name = "";
        private boolean isUpdate = false;
    } 
    
    public class GridItemAdapter extends BaseAdapter  
    {    
        private List<SnippetData> dataList = null; 
        private LayoutInflater inflater;  
      
        public GridItemAdapter(Context context, List<SnippetData> list)
        {    
            this.dataList = list;
            this.inflater = LayoutInflater.from(context);  
        }    
            
        @Override    
        public int getCount()  
        {    
            return dataList != null ? dataList.size() : 0;  
        }  

        @Override    
        public Object getItem(int position)  
        {
            // Returns null on an empty list; getView then leaves the cell unfilled.
            return (dataList != null && !dataList.isEmpty()) ? dataList.get(position) : null;  
        }  

        @Override    
        public long getItemId(int id)  
        {
            return id;  
        }  
        
        @SuppressLint("UseValueOf")
		@Override    
        public View getView(final int position, View convertView, ViewGroup parent)  
        {    
            // Recycled cells are reused, so every visual state below is set again on each call.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.layout_snippet_grid_item, null);
            }
            
            SnippetData sData = (SnippetData)getItem(position);
            if( sData != null )
            {
            	RelativeLayout myRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.itemBg);
            	ImageView myImageView = (ImageView) convertView.findViewById(R.id.itemImage);
            	TextView tvItemText = (TextView) convertView.findViewById(R.id.itemText);
            	
            	if( defineCode.globalFirstTab != null && defineCode.globalFirstTab.m_CurrCheckedIndex == position )
            	{
            		myRelativeLayout.setBackgroundResource(R.drawable.corners_bg); 
            	}
            	else
            	{
            		convertView.setBackgroundColor(Color.TRANSPARENT);
            	}

            	// The cell's root is the itemBg layout, so this clears any highlight set above or
            	// left on a recycled cell; only the group's chosen items get it back below.
            	convertView.setBackgroundColor(Color.TRANSPARENT);

            	for (Integer theVal : snippetSelectList) 
            	{
            		// 看看选择的索引是否存在
            		if( theVal == (position+1) )
            		{
            			Log.e(TAG, "Show background:"+position);
            			myRelativeLayout.setBackgroundResource(R.drawable.corners_bg); 
            			break;
            		}
                }
            	
            	// An empty path shows the default snippet image; otherwise the file is decoded
            	// once, and a failed decode leaves bitmap null so it is tried again on the next
            	// redraw.
            	if( sData.imagePath.equals(""))
            	{
            		myImageView.setBackgroundResource(R.drawable.led_btn_snippet2);
            	}
            	else
            	{
            		if( sData.bitmap == null )
            		{
            			sData.bitmap = BitmapFactory.decodeFile(sData.imagePath, null); 
            		}
            		
            		if( sData.bitmap != null )
            		{
            			myImageView.setBackgroundDrawable(new BitmapDrawable(sData.bitmap));
            		}
            	}
            	
            	tvItemText.setText(sData.name);
            	// A new listener is set on each call so it captures this cell's current position.
            	myImageView.setOnClickListener(new View.OnClickListener() 
                { 
                    @Override 
                    public void onClick(View view)  
                    {
                    	int nSize = snippetSelectList.size();
                    	Log.e(TAG, "Select Size:" + nSize);
                    	
                    	// Max support 20: refuses adding only, a chosen item can still be taken off
                    	if( nSize >= 20 && !snippetSelectList.contains(position+1) )
                    	{
                    		Toast.makeText(GroupEditActivity.this, R.string.msgMaxSnippet, Toast.LENGTH_LONG).show();
                    		return;
                    	}
                    	
                    	// Boxed on purpose: remove(Integer) removes by value, whereas remove(int)
                    	// would remove by index.
                    	Integer snippetNo = new Integer(position+1);
                    	// 判断是否存在
                    	if( snippetSelectList.contains(snippetNo) )
                    	{
                    		// Remove
                    		snippetSelectList.remove(snippetNo);
                    	}
                    	else
                    	{
                    		//Add
                    		snippetSelectList.add(snippetNo);
                    	}
                    	//更新适配器
                    	adapter.notifyDataSetChanged();
                    }
               });
            }
            
            return convertView;
        }
    }
    
    public class TimerListAdpter extends BaseAdapter
    {
    	@Override
        public int getCount()  
        {    
            // Always one row, even when selObj is null; getView then shows the layout's defaults.
            return 1; 
        }  

        @Override    
        public Object getItem(int position)  
        {
            return selObj;   
        }  

        @Override    
        public long getItemId(int id)  
        {
            return id;  
        }  

        public View getView(int position, View convertView, ViewGroup parent) 
        {  
    		//显示固定的布局，初始化
    		if (convertView == null) 
    		{
    			convertView = LayoutInflater.from(GroupEditActivity.this).inflate(R.layout.group_timeritem_layout, null);
    		}
    		
    		final ImageView imgView = (ImageView)convertView.findViewById( R.id.bar_onoff );  
    		CheckBox cb = (CheckBox) convertView.findViewById(R.id.clock_onoff);
    		// The checkbox only swaps the indicator image here; selObj's use-timer flag changes
    		// only through the timer screen's result.
    		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
    		{
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) 
				{
					if( isChecked )
					{
						imgView.setBackgroundResource(R.drawable.ic_indicator_on);
					}
					else
					{
						imgView.setBackgroundResource(R.drawable.ic_indicator_off); 
					}
				}
			});
    		
    		TextView tvTime = (TextView)convertView.findViewById(R.id.timeDisplay);
    		TextView tvWeekLabel = (TextView)convertView.findViewById(R.id.weekLabel);
    		// mTimerSetobj is only set while selObj is non-null, so selObj can be read inside this
    		// block.
    		if( mTimerSetobj != null )
    		{
    			if( selObj.isbUseTimer() )
    			{
    				imgView.setBackgroundResource(R.drawable.ic_indicator_on); 
    			}
    			else
    			{
    				imgView.setBackgroundResource(R.drawable.ic_indicator_off); 
    			}
    			
    			// Builds "startDate startTime TO endDate endTime"; Time2Str gets true for the
    			// start time and false for the end time.
    			tvTime.setText(Util.Date2Str(mTimerSetobj.getDtStart(), mTimerSetobj.getbUseDateTime())+" "
    					+Util.Time2Str(mTimerSetobj.getTmStart(), mTimerSetobj.getbUseDateTime(), true)
    					+" TO "
    					+Util.Date2Str(mTimerSetobj.getDtEnd(), mTimerSetobj.getbUseDateTime())+" "
    					+Util.Time2Str(mTimerSetobj.getTmEnd(), mTimerSetobj.getbUseDateTime(), false));
    			
    			// Week label is built from the day names in array_dayweek and the timer's weekday
    			// selection.
    			tvWeekLabel.setText(Util.DayWeekArray2Str(
    					getResources().getStringArray(R.array.array_dayweek),
    					mTimerSetobj.getbUseWeekDay()));
    		}
    		
    		return convertView;
        }  
    }
}
