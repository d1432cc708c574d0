/*
 * Opens "shortcut.db" at schema version 3 and keeps one writable handle in the public db field,
 * which ShortCutDao uses directly. onCreate builds three tables. onUpgrade drops all of them and
 * rebuilds them, so any version increase discards the stored shortcuts, users and snippet groups.
 */
package com.brivarel.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ShortCutDBOpenHelper extends SQLiteOpenHelper{
	public static final String USER_TABLE_NAME = "user_table";	//用户表
	public static final String[] USER_COLS = {DBUser.User.USERNAME, DBUser.User.PASSWORD, DBUser.User.ISSAVED};
	public SQLiteDatabase db = null;
    public ShortCutDBOpenHelper(Context context) {
        super(context, "shortcut.db", null, 3);
        // Opening here runs onCreate or onUpgrade as soon as the helper is constructed, not on
        // first query.
        establishDb();
    }

    public void establishDb() {
    	// The guard reuses one handle instead of opening a new one on each call.
    	if(db==null){
    		db=getWritableDatabase();
    	}
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table shortcut (_id integer primary key autoincrement," +
        		"buttonIndex varchar(2)," +
        		"colourR varchar(5)," +
        		"colourG varchar(5)," +
        		"colourB varchar(5))");
        
        // Unlike the other two tables, this _id has no autoincrement, so SQLite may reuse the id
        // of a deleted row.
        db.execSQL("create table " + USER_TABLE_NAME + " (_id integer primary key," + 
            	DBUser.User.USERNAME + " text, " +
            	DBUser.User.PASSWORD + " text, " +
            	DBUser.User.ISSAVED + " INTEGER)");


		// extended table SnippetGroup_Table
		db.execSQL("create table SnippetGroup_Table(_id integer primary key autoincrement,GroupName text,GroupData text,ProjName text,TimerInfo text,UseTimer text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS shortcut");
        db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS SnippetGroup_Table");
        // Recreating the tables after the drops keeps the schema the same as on a fresh install.
        onCreate(db);
    }
}
