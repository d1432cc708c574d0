package com.brivarel.title;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivarel.R;
import com.brivarel.define.defineCode;

/**
 * One entry of TitlePopup. mTitleID is what TitlePopup's switch matches: the title's string id,
 * except the entries handled by a defineCode value (item names, item recover).
 */
public class ActionItem {
	public int mTitleID;		//标题ID
	public CharSequence mTitle;		//显示的文字
	public Drawable mDrawable;		//显示的图标
	public int mDrawableid;		//图标ID

	public ActionItem(Context context, int titleId, int drawableId) {
		mTitleID = titleId == R.string.item_name ? defineCode.GET_NAME
				: titleId == R.string.item_recover ? defineCode.ITEM_RECOVER : titleId;
		mTitle = context.getResources().getString(titleId);
		mDrawable = context.getResources().getDrawable(drawableId);
		mDrawableid = drawableId;
	}
}
