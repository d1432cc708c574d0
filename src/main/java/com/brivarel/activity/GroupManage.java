/*
 * Lists snippet groups from defineCode.globalFirstTab in an expandable list and returns the group
 * the user picks to the calling screen. updateListData rebuilds two parallel lists: groupData
 * holds the names, and childData holds each group's members. Index 0 is a fixed default entry with
 * no members. ExAdapter renders straight from those lists, and a long press opens a context menu
 * that sends, renames or edits a group. Sending ends the activity with the name as its result.
 * Editing starts GroupEditActivity and reloads when it reports a change. Renaming writes through
 * globalFirstTab and then reloads.
 */
package com.brivarel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivarel.R;
import com.brivarel.bean.SnippetGroupBean;
import com.brivarel.define.defineCode;
import com.brivarel.title.Util;

import java.util.ArrayList;
import java.util.List;

public class GroupManage extends Activity {
	/**
	 * Menu item ids, created in onCreateContextMenu and matched by the switch in
	 * onContextItemSelected.
	 */
	private final int action_send_group = 1;
	private final int action_rename_group =2;
	private final int action_edit_group = 3;
	/**
	 * Prefix for each member label, so member 5 is shown as "NO.5".
	 */
	private String VALUE_SNIPPETNAME = "NO.";
	private final String TAG = "GroupManage";
	ExpandableListView exList;
	ExAdapter adapter;
	/**
	 * groupData.get(i) and childData.get(i) always describe the same group, because updateListData
	 * adds to both in step.
	 */
	List<String> groupData = new ArrayList<String>();
	List<List<String>> childData = new ArrayList<List<String>>();
	ImageButton mBtnBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_manage);
		// Fills the lists before the adapter exists. The adapter reads them on demand, so later
		// reloads only need notifyDataSetChanged.
		updateListData();
		adapter = new ExAdapter(this);
		exList = (ExpandableListView) findViewById(R.id.grouplist);
		
		exList.setAdapter(adapter);
		// Turns off the built-in arrow, because getGroupView sets its own expand or collapse
		// image.
		exList.setGroupIndicator(null);
		exList.setDivider(null);
		// Makes long presses on both group and member rows reach onCreateContextMenu.
		registerForContextMenu(exList);
		mBtnBack = (ImageButton)findViewById(R.id.btnback);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_NOTHING returns to the caller without a chosen group.
				setResult(defineCode.RESULT_NOTHING, null);
				finish();
			}
		});
	}
	
	/**
	 * With no globalFirstTab it returns at once and leaves both lists as they were, which is empty
	 * on the first call. Otherwise it asks for a fresh group list and rebuilds both lists from
	 * scratch.
	 */
	private void updateListData(){
		if (defineCode.globalFirstTab!=null){
			defineCode.globalFirstTab.upDateSnippetGroup();
		}else{
			return;
		}
		this.groupData.clear();
		this.childData.clear();
		
		List<SnippetGroupBean> groupList =	defineCode.globalFirstTab.getSnippetGroupList();
		// The default entry takes position 0 with an empty member list. Its title is the only one
		// that getGroupView shows without a count.
		this.groupData.add(getResources().getString(R.string.msgBackNomal));
		List<String> _list = new ArrayList<String>();
		this.childData.add(_list);
		for (SnippetGroupBean  gbean : groupList){
			 this.groupData.add(gbean.getGroupName());
			List<Integer>  snippetList = new ArrayList<Integer>();
			// Util.StringToIntArray fills snippetList from the group's stored data string. Each
			// number becomes one member row, so numbers 3 and 7 give "NO.3" and "NO.7".
			Util.StringToIntArray(gbean.getGroupData(), snippetList);
			List<String> children = new ArrayList<String>();
			for (Integer theVal : snippetList){
				 children.add(VALUE_SNIPPETNAME+theVal.intValue());
				 Log.e(TAG, gbean.getGroupName()+":"+VALUE_SNIPPETNAME+theVal.intValue());
			}
			this.childData.add(children);
		}
		return;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		// The cast holds because exList is the only view registered for context menus.
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) { // 长按是Group Item才进入
			final String strMonmal = getResources().getString(R.string.msgBackNomal);
			// The title is read from the row as shown, so the "[count]" suffix has to be cut off
			// before the name can be used.
			TextView gt = (TextView) info.targetView.findViewById(R.id.group_title);
			String title = gt.getText().toString();
			// getGroupView appends "[count]" to every title but position 0. Cutting at the last
			// '[' gives back the bare group name, which may hold a '[' of its own.
			if (title.indexOf('[')>=0){
				title = title.substring(0, title.lastIndexOf('['));
			}
			menu.setHeaderTitle(title);
			// The default entry offers only send. Named groups also get rename and edit.
			if (title.equals(strMonmal)){
				menu.add(Menu.NONE, this.action_send_group, Menu.NONE, R.string.actionSendCurGroup);
			}else{
				menu.add(Menu.NONE, this.action_send_group, Menu.NONE, R.string.actionSendCurGroup);
				menu.add(Menu.NONE, this.action_rename_group, Menu.NONE, R.string.actionRename);
				menu.add(Menu.NONE, this.action_edit_group, Menu.NONE, R.string.actionEditGroup);
			}
			
		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			// A member row uses its parent group's name from groupData, which has no count suffix.
			// The title falls back to empty if the position is past the end of the list.
			int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			String title="";
			if (groupPos<this.groupData.size())
					title = this.groupData.get(groupPos);
			menu.setHeaderTitle(title);
			menu.add(Menu.NONE, this.action_send_group, Menu.NONE, R.string.actionSendCurGroup);
			menu.add(Menu.NONE, this.action_rename_group, Menu.NONE, R.string.actionRename);
			menu.add(Menu.NONE, this.action_edit_group, Menu.NONE, R.string.actionEditGroup);
			Log.e(TAG, "ContentMenu Child Item");
		}
 
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		// The title is taken the same way as when the menu was built, so every handler gets the
		// bare group name.
		if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) { // 长按是Group Item才进入
			TextView gt = (TextView) info.targetView.findViewById(R.id.group_title);
			String title = gt.getText().toString();
			if (title.indexOf('[')>=0){
				title = title.substring(0, title.lastIndexOf('['));
			}
			switch (item.getItemId()) {
			case action_send_group: // 发送该分组
				sendGroup(title);
				break;
			case action_rename_group: // 重命名
				renameGroup(title);
				break;
			case action_edit_group: // 编辑该分组
				editGroup(title);
				break;
			default:
				break;
			}
		}else if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			String title = "";
			// For a member row the action applies to the whole parent group, not to the single
			// member.
			int groupPos = ExpandableListView .getPackedPositionGroup(info.packedPosition);
			if (groupPos<this.groupData.size())
				title = this.groupData.get(groupPos);
			else
				title = "";
			switch (item.getItemId()) {
			case action_send_group: // 发送该分组
				sendGroup(title);
				break;
			case action_rename_group: // 重命名
				renameGroup(title);
				break;
			case action_edit_group: // 编辑该分组
				editGroup(title);
				break;
			default:
				break;
			}
 
		}
		// Returns true for every item, which marks the selection as handled even for unknown ids.
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a finished edit (START_GROUP_EDIT_ACTIVTY answered with RESULT_GROUP_EDITED)
		// reloads the lists. Other results leave them unchanged.
		if ((requestCode == defineCode.START_GROUP_EDIT_ACTIVTY)&&(resultCode==defineCode.RESULT_GROUP_EDITED)){
			updateListData();
			adapter.notifyDataSetChanged();
		}
	}
	
	private void sendGroup(String groupName){
		// The default-name test comes first. For that name the short-circuit keeps group from being
		// dereferenced, whatever the lookup returned.
		SnippetGroupBean group = defineCode.globalFirstTab.getSnippetGroup(groupName);
		if (groupName.equals(getResources().getString(R.string.msgBackNomal))||
			group.getGroupData().length()>=2){
			Intent intent = new Intent();
			intent.putExtra("GroupName", groupName);
			// RESULT_GROUPNAME carries the chosen name under "GroupName".
			setResult(defineCode.RESULT_GROUPNAME,intent);
			finish();
		}else{
			showToast(R.string.msgNoSnippet);
		}
	}
	
	private void editGroup(String groupName){
		Intent intent = new Intent();
		// GroupEditActivity receives the group to edit under the same "GroupName" key that
		// sendGroup uses.
		intent.putExtra("GroupName", groupName);
		intent.setClass(this, GroupEditActivity.class);
		// START_GROUP_EDIT_ACTIVTY is matched in onActivityResult to refresh the lists after editing.
		startActivityForResult(intent, defineCode.START_GROUP_EDIT_ACTIVTY);
	}
	
	private void renameGroup(final  String oldName){
		AlertDialog.Builder  builder = new AlertDialog.Builder(this);;  
		// The input starts out holding the old name, so the user edits it rather than typing from
		// nothing.
		final EditText content = new EditText(this);
		content.setText(oldName);
        builder.setTitle(R.string.msgInputGroupName);  
        builder.setView(content);
        builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener(){  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            	String groupName = content.getText().toString().trim();
            	// The trimmed new name is checked against groupData, which includes the default
            	// label. Keeping the old name unchanged therefore also shows msgNameExisted.
            	if (!groupData.contains(groupName)) {
            		List<SnippetGroupBean> groupList;
            		groupList = defineCode.globalFirstTab.getSnippetGroupList();
            		SnippetGroupBean bean = null;
            		// Only the first group whose name equals oldName is renamed. If none matches,
            		// the dialog closes and nothing changes.
            		for (SnippetGroupBean gbean : groupList){
            			if (gbean.getGroupName().equals(oldName)) {
            				bean = gbean;
            				break;
            			}
            		}
            		if (bean!=null) {
            			bean.setGroupName(groupName);
            			// The new name is stored first, then the lists are rebuilt from
            			// globalFirstTab, so the list only shows what was actually saved.
            			defineCode.globalFirstTab.updateSnippetGroup(bean);
            			updateListData();
            			adapter.notifyDataSetChanged();
            		}
            	} else {
            		showToast(R.string.msgNameExisted);
            	}
            }  
        });  
        builder.setNeutralButton(R.string.btnCancel, new DialogInterface.OnClickListener(){  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            	dialog.dismiss();
            } 
         });
		Dialog dialog=builder.create();  
        dialog.show();   
	}

	/**
	 * Reads the outer activity's groupData and childData directly, so every reload of those lists
	 * shows up after notifyDataSetChanged.
	 */
	class ExAdapter extends BaseExpandableListAdapter {
		Context context;
 
		public ExAdapter(Context context) {
			this.context = context;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {
			// Layout inflater
			View v = convertView;
			// A recycled row is reused as it is, and only its text and indicator image are reset
			// below.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.group_member_listview, null);
			}
			 
			TextView gt = (TextView) v.findViewById(R.id.group_title);
			String title = this.getGroup(groupPosition).toString();
			// For example, a group "Work" with two members is shown as "Work[2]". The context menu
			// code cuts at the last '[' to undo this.
			if (groupPosition!=0)
				title += "["+childData.get(groupPosition).size()+"]";
			gt.setText(title);
			ImageView indicator = (ImageView) v .findViewById(R.id.Indicator);
			
			// Set expand and collapse image
			if (isExpanded)
				indicator .setBackgroundResource(R.drawable.expand);
			else
				indicator .setBackgroundResource(R.drawable.normal);
			return v;
		}
		@Override
		public long getGroupId(int groupPosition) {
			// Ids are simply positions, as are the member ids from getChildId.
			return groupPosition;
		}
		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}
		@Override
		public int getGroupCount() {
			return groupData.size();
		}
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
 			View v = convertView;
			// Member rows are inflated through the stored context, while group rows use the
			// activity's system service.
			if (v == null) {
				LayoutInflater infalInflater = LayoutInflater.from(context);
				v = infalInflater.inflate(R.layout.group_member_childitem, null);
			}
			TextView tv = (TextView) v.findViewById(R.id.child_text);
			String childText = childData.get(groupPosition).get(childPosition);;
			tv.setText(childText);
			return v;
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}
	
	//初始化一个带有公共参数的Toast


	public void showToast(String msg){
		// A short toast with the given text. The int overload below shows a string resource
		// instead.
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void showToast(int rid){
		Toast.makeText(this, rid, Toast.LENGTH_SHORT).show();
	}

}
