package com.brivarel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivarel.R;
import com.brivarel.bean.ShortCutDao;
import com.brivarel.bean.SnippetGroupBean;
import com.brivarel.bean.TimerSetBean;
import com.brivarel.define.defineCode;
import com.brivarel.title.Util;
import com.brivarel.unit.Waitmsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The items tab: one cell per item of the controller, read from the same "UserData" store that
 * GroupEditActivity reads. Tapping a cell chooses the item to play. Also keeps the snippet groups
 * of the current project for GroupManage, GroupEditActivity and MainActivity.
 */
public class FirstTabActivity extends Activity
{
	private String USERDATA = "UserData";
	
	private String KEY_COUNT = "DataCount";
	private int DEFAULT_COUNT = 6;
	
	private String KEY_IMAGEPATH = "ImagePath";
	private String KEY_SNIPPETNAME = "SnippetName";
	private String VALUE_SNIPPETNAME = "NO.";
	
	// 当前选中的节目, -1 表示没有
	public int m_CurrCheckedIndex = -1;
	
	private GridView gridview = null;
	private GridItemAdapter adapter = null;
	private List<SnippetData> dataList = new ArrayList<SnippetData>();
	
	// 当前项目的分组
	private ShortCutDao dao = null;
	private List<SnippetGroupBean> groupList = new ArrayList<SnippetGroupBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firsttab);
		
		initSnippetData();
		
		gridview = (GridView) findViewById(R.id.gridview);
		adapter = new GridItemAdapter(this);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				m_CurrCheckedIndex = position;
				defineCode.globalMainActivity.nCurSnippet = position;
				// A network link saves by itself: the auto-save loop sends what is queued here.
				// Otherwise the Save button sends nCurSnippet.
				if(defineCode.bLinkByNet)
				{
					defineCode.globalMainActivity.lockForSave();
					if(!defineCode.globalMainActivity.sendList.contains((Integer)position))
						defineCode.globalMainActivity.sendList.add(position);
					defineCode.globalMainActivity.unLockForSave();
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		dao = new ShortCutDao(this);
		upDateSnippetGroup();
		
		//公共全局
		defineCode.globalFirstTab = FirstTabActivity.this;
	}
	
	/**
	 * Same store and first-run seeding as GroupEditActivity: keys numbered from 1.
	 */
	void initSnippetData()
	{
		SharedPreferences perference = getSharedPreferences(USERDATA, MODE_PRIVATE);
		SharedPreferences.Editor editor = perference.edit();
		
		if(perference.getInt(KEY_COUNT, 0) == 0)
		{
			editor.putInt(KEY_COUNT, DEFAULT_COUNT);
			for(int i = 0 ; i < DEFAULT_COUNT ; i++)
			{
				editor.putString(KEY_IMAGEPATH+(i+1), "");
				editor.putString(KEY_SNIPPETNAME+(i+1), VALUE_SNIPPETNAME+(i+1));
			}
			editor.commit();
		}
		
		//从SharedPreferences加载数据
		int real_count = perference.getInt(KEY_COUNT, 0);
		dataList.clear();
		for(int i = 0 ; i < real_count ; i++)
		{
			SnippetData sData = new SnippetData();
			sData.imagePath = perference.getString(KEY_IMAGEPATH+(i+1), "");
			sData.name = perference.getString(KEY_SNIPPETNAME+(i+1), VALUE_SNIPPETNAME+(i+1));
			dataList.add(sData);
		}
	}
	
	/**
	 * Called by MainActivity.setStatus on the main thread. Chars 4-6 are the controller's item
	 * count, chars 7-9 the playing item counted from 1. play_mode does not change the grid.
	 */
	public void setListStatus(int play_mode)
	{
		String txt = defineCode.CMD_RESPONSE;
		if(txt.length() != defineCode.RESPONSE_LEN)
			return;
		
		int item_cnt = Integer.parseInt(txt.substring(4, 7));
		int item_play = Integer.parseInt(txt.substring(7, 10));
		defineCode.ITEM_CNT = item_cnt;
		
		// 控制器的节目比本地多时, 增加 "NO.<n>"
		if(item_cnt > dataList.size())
		{
			SharedPreferences.Editor editor = getSharedPreferences(USERDATA, MODE_PRIVATE).edit();
			editor.putInt(KEY_COUNT, item_cnt);
			for(int i = dataList.size() ; i < item_cnt ; i++)
			{
				editor.putString(KEY_IMAGEPATH+(i+1), "");
				editor.putString(KEY_SNIPPETNAME+(i+1), VALUE_SNIPPETNAME+(i+1));
				SnippetData sData = new SnippetData();
				sData.imagePath = "";
				sData.name = VALUE_SNIPPETNAME+(i+1);
				dataList.add(sData);
			}
			editor.commit();
		}
		
		// 正在播放的节目, 从0开始
		m_CurrCheckedIndex = item_play - 1;
		defineCode.globalMainActivity.nCurSnippet = item_play - 1;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Called from TitlePopup's worker thread. The wait screen belongs to MainActivity, as its own
	 * (request MSG_START_WAIT), so finishActivity(MSG_START_WAIT) there closes it.
	 */
	public void updateItemnameWait(final boolean bWait)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				MainActivity main = defineCode.globalMainActivity;
				if(bWait)
				{
					Intent intent = new Intent();
					intent.setClass(main, Waitmsg.class);
					main.startActivityForResult(intent, defineCode.MSG_START_WAIT);
				}
				else
				{
					main.finishActivity(defineCode.MSG_START_WAIT);
				}
			}
		});
	}
	
	/**
	 * Items start..end-1 (from 0) take one file's name. Called from a worker thread.
	 */
	public void updateItemname(final int start, final int end, final String name)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				SharedPreferences.Editor editor = getSharedPreferences(USERDATA, MODE_PRIVATE).edit();
				for(int i = start ; i < end && i < dataList.size() ; i++)
				{
					dataList.get(i).name = name;
					editor.putString(KEY_SNIPPETNAME+(i+1), name);
				}
				editor.commit();
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Every item's name goes back to "NO.<n>".
	 */
	public void item_recover()
	{
		SharedPreferences.Editor editor = getSharedPreferences(USERDATA, MODE_PRIVATE).edit();
		for(int i = 0 ; i < dataList.size() ; i++)
		{
			dataList.get(i).name = VALUE_SNIPPETNAME+(i+1);
			editor.putString(KEY_SNIPPETNAME+(i+1), VALUE_SNIPPETNAME+(i+1));
		}
		editor.commit();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Reloads the groups of the current project and adds the missing ones up to GROUP_MAX:
	 * no items, timer off.
	 */
	public void upDateSnippetGroup()
	{
		groupList = dao.getSnippetGroupList(defineCode.CUR_PROJ_ID);
		if(groupList.size() < defineCode.GROUP_MAX)
		{
			String strName = getResources().getString(R.string.msgSnippetGroup);
			for(int i = groupList.size() ; i < defineCode.GROUP_MAX ; i++)
			{
				SnippetGroupBean bean = new SnippetGroupBean();
				bean.setGroupName(strName + (i+1));
				bean.setGroupData("");
				bean.setProjName(defineCode.CUR_PROJ_ID);
				bean.setbUseTimer(false);
				bean.setTimerinfo(Util.TimerSet2String(new TimerSetBean()));
				dao.addSnippedGroup(bean);
			}
			groupList = dao.getSnippetGroupList(defineCode.CUR_PROJ_ID);
		}
	}
	
	public List<SnippetGroupBean> getSnippetGroupList()
	{
		return groupList;
	}
	
	// null when no group has that name
	public SnippetGroupBean getSnippetGroup(String name)
	{
		for(SnippetGroupBean bean : groupList)
		{
			if(bean.getGroupName().equals(name))
				return bean;
		}
		return null;
	}
	
	public void updateSnippetGroup(SnippetGroupBean bean)
	{
		dao.updateSnippetGroup(bean);
		upDateSnippetGroup();
	}
	
	/**
	 * The group's items, stored from 1, as the controller counts them: two digits each from 0.
	 */
	public String genSnippetGroupData(SnippetGroupBean bean)
	{
		List<Integer> snippetList = new ArrayList<Integer>();
		Util.StringToIntArray(bean.getGroupData(), snippetList);
		String sDatas = "";
		for(Integer theVal : snippetList)
		{
			sDatas += String.format("%02d", theVal.intValue() - 1);
		}
		return sDatas;
	}
	
	/**
	 * bitmap caches the decoded imagePath.
	 */
	public class SnippetData
	{
		public Bitmap bitmap;
		public String imagePath;
		public String name = "";
	}
	
	public class GridItemAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		
		public GridItemAdapter(Context context)
		{
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			return dataList.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return dataList.get(position);
		}
		
		@Override
		public long getItemId(int id)
		{
			return id;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.layout_snippet_grid_item, null);
			}
			
			SnippetData sData = dataList.get(position);
			RelativeLayout myRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.itemBg);
			ImageView myImageView = (ImageView) convertView.findViewById(R.id.itemImage);
			TextView tvItemText = (TextView) convertView.findViewById(R.id.itemText);
			
			// 选中的节目画背景, 重用的格子清除背景
			if( m_CurrCheckedIndex == position )
				myRelativeLayout.setBackgroundResource(R.drawable.corners_bg);
			else
				myRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
			
			// An empty path shows the default snippet image, as in GroupEditActivity.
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
			return convertView;
		}
	}
}
