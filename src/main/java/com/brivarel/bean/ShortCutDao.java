/*
 * Reads and writes two tables through the helper's shared db handle. Shortcut colour rows are
 * keyed by buttonIndex. Snippet groups are keyed by _id and filtered by ProjName. Colours travel
 * as strings, and a group's timer flag is stored as "1" or "0". The snippet-group methods catch
 * any exception and only log its message, so a failure leaves the caller with no error. The
 * shortcut methods let exceptions through.
 */
package com.brivarel.bean;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.brivarel.define.defineCode;

import java.util.ArrayList;
import java.util.List;

public class ShortCutDao {
	private ShortCutDBOpenHelper helper=null;
	private Context instance=null;
	public final String TAG="ShortCutDao";
	public ShortCutDao(Context context){
		helper=new ShortCutDBOpenHelper(context);
		instance=context;
	}
	
	/**
	 * Returns null when no row has this index. If several rows share it, only the first is read.
	 * The bean's buttonIndex is copied from the argument rather than from the row.
	 */
	public ShortCutBean select(String buttonIndex){
		ShortCutBean shortCutBean=null;
		if(helper.db==null)
			helper.establishDb();
		Cursor cursor=helper.db.rawQuery("select * from shortcut where buttonIndex=?", 
										new String[]{buttonIndex});
		
		if(cursor.moveToNext()){
			shortCutBean=new ShortCutBean();
			shortCutBean.buttonIndex=buttonIndex;
			shortCutBean.colourR=cursor.getString(cursor.getColumnIndex("colourR"));
			shortCutBean.colourG=cursor.getString(cursor.getColumnIndex("colourG"));
			shortCutBean.colourB=cursor.getString(cursor.getColumnIndex("colourB"));
		}
		cursor.close();
		return shortCutBean;
	}
	
	/**
	 * Inserts without checking for an existing index, so calling it twice adds two rows with the
	 * same buttonIndex.
	 */
	public void insert(ShortCutBean bean){
		Object[] bindArgs={
				bean.buttonIndex,
				bean.colourR,
				bean.colourG,
				bean.colourB
		};
		helper.db.execSQL("insert into shortcut (buttonIndex," +
												"colourR," +
												"colourG," +
												"colourB)" +
						" values (?,?,?,?)", bindArgs);
	}
	
	/**
	 * Changes every row with this buttonIndex. If none match, nothing happens and no row is added.
	 */
	public void update(ShortCutBean bean){
		Object[] args={
				 bean.colourR,
				 bean.colourG,
				 bean.colourB,
				 bean.buttonIndex};
		helper.db.execSQL("update shortcut set "+
				 "colourR=?,colourG=?,colourB=?"+
				 " where buttonIndex=?", args);
	}
	
	/**
	 * Returns an empty list, not null, when the table has no rows.
	 */
	public List<ShortCutBean> selectAll() {
		List<ShortCutBean> shortCutBeans=new ArrayList<ShortCutBean>();
		if(helper.db==null)
			helper.establishDb();
		Cursor cursor = helper.db.rawQuery(
		            "select * from shortcut", null);
		while (cursor.moveToNext()) {
			ShortCutBean shortCutBean=new ShortCutBean();

			shortCutBean.buttonIndex=cursor.getString(cursor
			            .getColumnIndex("buttonIndex"));		
			shortCutBean.colourR=cursor.getString(cursor
		                .getColumnIndex("colourR"));	
			shortCutBean.colourG=cursor.getString(cursor
	                .getColumnIndex("colourG"));
			shortCutBean.colourB=cursor.getString(cursor
	                .getColumnIndex("colourB"));
		    shortCutBeans.add(shortCutBean);
		}
		cursor.close();
		return shortCutBeans;
	}
	
	
	/**
	 * insert, update, deleteAll and saveData use helper.db without the null check, relying on the
	 * handle the constructor opened.
	 */
	public void deleteAll(){
		helper.db.execSQL("delete from shortcut");
	}
	
	/**
	 * Updates or inserts each bean by buttonIndex. For example, with rows "1" and "2" stored and
	 * beans "2" and "3" passed, "2" is updated, "3" is inserted and "1" is left alone.
	 */
	public void saveData(List<ShortCutBean> shortCutBeans){
		List<String> indexs=new ArrayList<String>();
		Cursor cursor = helper.db.rawQuery("select * from shortcut", null);
		// An empty table skips collecting indexes and inserts every bean directly.
		if(cursor.getCount()==0){
			for(ShortCutBean bean:shortCutBeans){				
			    Object[] bindArgs={
						bean.buttonIndex,
						bean.colourR,
						bean.colourG,
						bean.colourB
				};
				helper.db.execSQL("insert into shortcut (buttonIndex," +
														"colourR," +
														"colourG," +
														"colourB)" +
								" values (?,?,?,?)", bindArgs);
			}
		}
		else{
			while (cursor.moveToNext()) {								
				// The index list is built once before the loop and is not extended as rows are
				// inserted. Two beans with the same new index therefore both become inserts.
				indexs.add(cursor.getString(cursor.getColumnIndex("buttonIndex")));
			}
			for(ShortCutBean bean:shortCutBeans){
				if(indexs.contains(bean.buttonIndex)){
					Object[] bindArgs={
							 bean.colourR,
							 bean.colourG,
							 bean.colourB,
							 bean.buttonIndex};
					helper.db.execSQL("update shortcut set "+
							 "colourR=?,colourG=?,colourB=?"+
							 " where buttonIndex=?", bindArgs);
				}
				else{
					Object[] bindArgs={
							bean.buttonIndex,
							bean.colourR,
							bean.colourG,
							bean.colourB
					};
					helper.db.execSQL("insert into shortcut (buttonIndex," +
															"colourR," +
															"colourG," +
															"colourB)" +
									" values (?,?,?,?)", bindArgs);
				}
						
			}
		}
		cursor.close();
	}

	// Update Snippet Group
	public void updateSnippetGroup(SnippetGroupBean group) {
		try {
			if (helper.db == null)
				helper.establishDb();
			String strSQLCommand = "update SnippetGroup_Table set GroupName=?,GroupData=?,TimerInfo=?,UseTimer=? where _id=?";

			String strUseTimer="0";
			if (group.isbUseTimer())
				strUseTimer = "1";

			String[] args = {group.getGroupName(), group.getGroupData(),group.getTimerinfo(), strUseTimer, String.valueOf(group.getGroupID())};
			helper.db.execSQL(strSQLCommand, args);
		} catch (Exception err) {
			Log.e(TAG, err.getMessage());
		}
	}

	// delete Snippet Group
	public void deleteSnippetGroup(SnippetGroupBean group) {
		try {
			if (helper.db == null)
				helper.establishDb();
			String strSQLCommand = "delete from SnippetGroup_Table where _id=?";
			String[] args = { String.valueOf(group.getGroupID()) };
			helper.db.execSQL(strSQLCommand, args);
		} catch (Exception err) {
			Log.e(TAG, err.getMessage());
		}
	}

	// add Snippet Group
	public void addSnippedGroup(SnippetGroupBean group) {
		try {
			if (helper.db == null)
				helper.establishDb();
			String strSQLCommand = "insert into SnippetGroup_Table (GroupName,GroupData,ProjName,TimerInfo,UseTimer) values(?,?,?,?,?)";

			String strUseTimer="0";
			if (group.isbUseTimer())
				strUseTimer = "1";

			String[] args = { group.getGroupName(), group.getGroupData(),group.getProjName(),group.getTimerinfo(), strUseTimer };
			helper.db.execSQL(strSQLCommand, args);
		} catch (Exception err) {
			Log.e(TAG, err.getMessage());
		}

	}
	// get Snippet Group List
	public List<SnippetGroupBean> getSnippetGroupList(String strProjName) {
		List<SnippetGroupBean> SnippetGroupBeans = new ArrayList<SnippetGroupBean>();
		try {
			if (helper.db == null)
				helper.establishDb();
			String[] args = {strProjName};
			Cursor cursor = helper.db.rawQuery("select * from SnippetGroup_Table where ProjName=?", args);
			while (cursor.moveToNext()) {
				SnippetGroupBean sgb = new SnippetGroupBean();
				// The defineCode column constants must name the SnippetGroup_Table columns.
				// getColumnIndex returns -1 for a name that is not in the result.
				sgb.setGroupID(cursor.getInt(cursor
						.getColumnIndex("_id")));
				sgb.setGroupName(cursor.getString(cursor
						.getColumnIndex(defineCode.GROUP_NAME_COLUMN)));

				sgb.setGroupData(cursor.getString(cursor
						.getColumnIndex(defineCode.GROUP_DATA_COLUMN)));
				sgb.setProjName(cursor.getString(cursor
						.getColumnIndex(defineCode.PROJ_NAME_COLUMN)));

				sgb.setTimerinfo(cursor.getString(cursor
						.getColumnIndex(defineCode.GROUP_TIMER_COLUMN)));
				String strTemp=cursor.getString(cursor
						.getColumnIndex(defineCode.GROUP_USE_TIMER_COLUMN));
				// Any value other than "1" reads as false. A null UseTimer makes equals throw, and
				// the catch then returns the groups collected so far.
				if ( strTemp.equals("1")  ) {
					sgb.setbUseTimer(true);
				}
				else
					sgb.setbUseTimer(false);
				SnippetGroupBeans.add(sgb);
			}
			cursor.close();
		} catch (Exception err) {
			Log.e(TAG, err.getMessage());
		}
		return SnippetGroupBeans;
	}
}
