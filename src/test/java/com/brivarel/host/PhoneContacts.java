package com.brivarel.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Robolectric is the phone here: this stands in for its contacts (authority com.android.contacts),
 * with the columns ContactsContract names: contacts (_id, display_name; one by contacts/<_id>)
 * and their numbers under data/phones (contact_id, data1 the number, data2 its type).
 */
public class PhoneContacts extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table contacts (_id integer primary key, display_name text)");
		db.execSQL("create table data (contact_id integer, data1 text, data2 integer)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 2 && path.get(0).equals("contacts")) {
			selection = "_id=?";
			args = new String[] { path.get(1) };
		}
		return db.query(path.get(0), projection, selection, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
