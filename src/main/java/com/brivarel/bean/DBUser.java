/*
 * Holds the column names of the user table that ShortCutDBOpenHelper creates, plus the _id name
 * from BaseColumns.
 */
package com.brivarel.bean;

import android.provider.BaseColumns;

public final class DBUser {

	public static final class User implements BaseColumns {
		public static final String USERNAME = "username";	//用户名
		public static final String PASSWORD = "password";	//密码
		public static final String ISSAVED = "issaved";  //是否保存密码
	}

}
