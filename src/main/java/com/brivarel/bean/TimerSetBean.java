/*
 * Mutable holder for a timer schedule: a date range, a time-of-day range, and week-day selection
 * flags with a switch for using them. Plain accessors with no validation.
 */
package com.brivarel.bean;

import java.util.Date;

public class TimerSetBean {

	// Date Part USED or NOT
	private boolean [] bUseDateTime;
	// Start Date
	private Date dtStart;
	// End Date
	private Date dtEnd;

	// Start Time
	private Date tmStart;
	// End Time
	private Date tmEnd;

	// Week Day USED or NOT
	private boolean bUseWeek;

	/**
	 * Nothing here fixes the array length or ties it to the days of the week.
	 */
	private boolean [] bUseWeekDay;

	/**
	 * Arrays are stored and returned by reference, so a caller changing an array it passed in or
	 * got back also changes this bean.
	 */
	public boolean[] getbUseDateTime() {
		return bUseDateTime;
	}

	public void setbUseDateTime(boolean[] bUseDateTime) {
		this.bUseDateTime = bUseDateTime;
	}

	public Date getDtStart() {
		return dtStart;
	}

	public void setDtStart(Date dtStart) {
		this.dtStart = dtStart;
	}

	public Date getDtEnd() {
		return dtEnd;
	}

	public void setDtEnd(Date dtEnd) {
		this.dtEnd = dtEnd;
	}

	public Date getTmStart() {
		return tmStart;
	}

	public void setTmStart(Date tmStart) {
		this.tmStart = tmStart;
	}

	public Date getTmEnd() {
		return tmEnd;
	}

	public void setTmEnd(Date tmEnd) {
		this.tmEnd = tmEnd;
	}

	public boolean isbUseWeek() {
		return bUseWeek;
	}

	public void setbUseWeek(boolean bUseWeek) {
		this.bUseWeek = bUseWeek;
	}

	public boolean[] getbUseWeekDay() {
		return bUseWeekDay;
	}

	public void setbUseWeekDay(boolean[] bUseWeekDay) {
		this.bUseWeekDay = bUseWeekDay;
	}



}
