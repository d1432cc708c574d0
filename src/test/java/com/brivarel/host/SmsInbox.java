package com.brivarel.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.SmsManager;

import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import controller.ControllerStub;

/**
 * Robolectric is the phone here, and it has no SMS inbox: this stands in for content://sms/inbox
 * (register it for authority "sms"). When the app reads it, the controller stand-in answers the
 * last text the app sent (Robolectric's SmsManager shadow keeps it), once, and the reply arrives
 * from "+86" and the number, dated now. By SMS a status is its 60 characters, without the
 * frame's 4-character tail (PROTOCOL.md).
 */
public class SmsInbox extends ContentProvider {
	public ControllerStub controller;
	private SQLiteDatabase db;
	private TextSmsParams answered;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table inbox (thread_id integer, address text, body text, date integer)");
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (sent != null && sent != answered) {
			answered = sent;
			String reply = controller.answer(sent.getText());
			if (reply != null) {
				ContentValues sms = new ContentValues();
				sms.put("thread_id", 1);
				sms.put("address", "+86" + sent.getDestinationAddress());
				sms.put("body", reply.startsWith("CS") ? reply.substring(0, 60) : reply);
				sms.put("date", System.currentTimeMillis());
				db.insert("inbox", null, sms);
			}
		}
		return db.query("inbox", projection, selection, args, null, null, sort);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
