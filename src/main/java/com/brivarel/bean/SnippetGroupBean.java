/*
 * Holds one SnippetGroup_Table row for ShortCutDao. groupID mirrors _id, and projName scopes the
 * group to one project. timerinfo and bUseTimer map to the TimerInfo and UseTimer columns, with
 * the flag stored as "1" or "0". Accessors are plain, with no checks.
 */
package com.brivarel.bean;

public class SnippetGroupBean {
	private int groupID;		// Group ID
	private String groupName;		// Group Name
	private String groupData;		// Group Data
	private String projName;	//Project Name
	/**
	 * Passed to and from the TimerInfo column as an opaque string.
	 */
	private String timerinfo;
	private boolean bUseTimer;
	public String getTimerinfo() {
		return timerinfo;
	}

	public void setTimerinfo(String timerinfo) {
		this.timerinfo = timerinfo;
	}

	public boolean isbUseTimer() {
		return bUseTimer;
	}

	public void setbUseTimer(boolean bUseTimer) {
		this.bUseTimer = bUseTimer;
	}


	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupData() {
		return groupData;
	}

	public void setGroupData(String groupData) {
		this.groupData = groupData;
	}

	public String getProjName() {
		return projName;
	}

	public void setProjName(String projName) {
		this.projName = projName;
	}


}
