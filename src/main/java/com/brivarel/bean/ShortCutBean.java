/*
 * Carries one shortcut row. All values are strings, and a new bean defaults to index "0" and
 * white.
 */
package com.brivarel.bean;

public class ShortCutBean {	// 用类来改变颜色和传到数据库的行号
	public String buttonIndex;		//按钮序号
	public String colourR;		//R颜色
	public String colourG;		//G颜色
	public String colourB;		//B颜色
	public ShortCutBean(){
		buttonIndex="0";
		colourR="255";
		colourG="255";
		colourB="255";
	}
}
