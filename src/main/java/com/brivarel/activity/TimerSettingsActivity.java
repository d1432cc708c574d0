/*
 * Builds the timer screen from R.xml.timer_preference plus a footer of buttons, then fills in
 * summaries from the parsed TimerSetBean. mindecator records which date or time row was tapped,
 * and GetCurEdit turns it into the Date the shared picker edits. The pickers set fields on that
 * Date, and the multi-choice dialogs write into the bean's flag arrays. After each change,
 * initLableVal redraws the summaries and updateTimeAreaSet enables or disables rows based on the
 * date-time flags. setupSimplePreferencesScreen must run before setupPreferenceItem, because
 * findPreference only finds keys once the XML is loaded.
 */
package com.brivarel.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.brivarel.R;
import com.brivarel.bean.TimerSetBean;
import com.brivarel.define.defineCode;
import com.brivarel.title.Util;

import java.util.Calendar;
import java.util.Date;

/**
 * Edits a TimerSetBean that arrives as the "TimerInfo" string. OK returns it, with the "UseTimer"
 * flag, as RESULT_TIMER_EDITED. Changes are made in place on mTimerSetobj and leave the screen only
 * through OK.
 */
public class TimerSettingsActivity extends PreferenceActivity  {
	private static final boolean ALWAYS_SIMPLE_PREFS = false;
	private CheckBoxPreference mCheckUseTimer = null;
	private Preference mDateEnd=null;
	private Preference mDateStart=null;
	private Preference mDaysofWeek=null;
	private Preference mTimeArea=null;
	private Preference mTimeEnd=null;
	private Preference mTimeStart=null;
	private TimerSetBean  mTimerSetobj=null; 
	private boolean mbUseTimer = false;
	private Button  okBtn=null,clearBtn=null,cancelBtn=null;
	private final String TAG = "TimerSettingsActivity";
	/**
	 * Names the Date the pickers edit. Through GetCurEdit, SD maps to dtStart, ED to dtEnd, ST to
	 * tmStart and ET to tmEnd.
	 */
	public enum  TimeAreaIndecator{
		SD,
		ED,
		ST,
		ET,
	}
	TimeAreaIndecator mindecator = TimeAreaIndecator.SD;
	
	@Override
	protected void onPostCreate (Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);
		Intent i = getIntent();
		String s = i.getStringExtra("TimerInfo");		
		Log.e(TAG, s);
		// The checkbox state comes from the caller's "UseTimer" extra and defaults to false.
		mbUseTimer = i.getBooleanExtra("UseTimer", false);
		mTimerSetobj = Util.String2TimerSet(s);
		// The screen and its footer must exist before setupPreferenceItem looks up the preferences
		// and fills them in.
		setupSimplePreferencesScreen();
		setupPreferenceItem();
	}
	
	private void setupPreferenceItem(){
		mCheckUseTimer = (CheckBoxPreference) findPreference("enabled");
		mCheckUseTimer.setOnPreferenceChangeListener(new  Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Keeps mbUseTimer in step with the checkbox. Returning true lets the checkbox
				// accept the new state.
				mbUseTimer = ((Boolean)newValue).booleanValue();
				return true;
			}
		});
		mTimeArea = findPreference("timeArea");
		mDateStart = findPreference("date_start");
		mDateEnd = findPreference("date_end");
		mTimeStart = findPreference("time_start");
		mTimeEnd = findPreference("time_end");
		mDaysofWeek = findPreference("days_of_week");
		
		// The summaries are filled first, then the rows are enabled or disabled to match the
		// loaded flags.
		initLableVal();
		updateTimeAreaSet();
	}
	
 
	private void setupSimplePreferencesScreen() {
		addPreferencesFromResource(R.xml.timer_preference);
		View _v = LayoutInflater.from(this).inflate(R.layout.button_bar_layout, null);
		// The footer holds the OK and revert buttons under the preference list.
		this.setListFooter(_v);
		okBtn = (Button)_v.findViewById(R.id.timer_set_save);
		okBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The edited bean is turned back into a string with Util.TimerSet2String, the
				// counterpart of the String2TimerSet call that parsed it.
				i.putExtra("TimerInfo", Util.TimerSet2String(mTimerSetobj));
				i.putExtra("UseTimer", mbUseTimer);
				setResult(defineCode.RESULT_TIMER_EDITED,i);
				Log.e(TAG, "okBtn Clicked");
				finish();
			}
		});
		clearBtn = (Button)_v.findViewById(R.id.timer_set_revert);
		clearBtn.setOnClickListener(new  View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Revert clears the flags, then updates enabled rows, then redraws labels. The
				// stored dates and times keep their values.
				resetArgs();
				updateTimeAreaSet();
				initLableVal();
			}
			
		});
	}
  
	 private void initLableVal(){
		 mCheckUseTimer.setChecked(mbUseTimer);
		 
		 // The date and time formatters are given the date-time flag array together with the value
		 // to format.
		 String _s = Util.Date2Str(mTimerSetobj.getDtStart(), mTimerSetobj.getbUseDateTime());
		 mDateStart.setSummary(_s);
		 _s = Util.Date2Str(mTimerSetobj.getDtEnd(),mTimerSetobj.getbUseDateTime());
		 mDateEnd.setSummary(_s);
		 
		 _s = Util.Time2Str(mTimerSetobj.getTmStart(), mTimerSetobj.getbUseDateTime(),true);
		 mTimeStart.setSummary(_s);
		 _s = Util.Time2Str(mTimerSetobj.getTmEnd(), mTimerSetobj.getbUseDateTime(),false);
		 mTimeEnd.setSummary(_s);
		 
		 Resources Res = getResources();
		 _s = Util.DayWeekArray2Str(Res.getStringArray(R.array.array_dayweek), mTimerSetobj.getbUseWeekDay());
		 mDaysofWeek.setSummary(_s);
		 
		 String[] _list = Res.getStringArray(R.array.array_timearea);
		 boolean[] _logslist = mTimerSetobj.getbUseDateTime();
		 _s = "";
		 // Joins the labels of the checked flags, each followed by a space. For example, flags
		 // {true,false,false,true} give "label0 label3 ". array_timearea must have at least as
		 // many entries as there are flags.
		 for (int i=0; i<_logslist.length; i++){
			 if (_logslist[i])
				 _s += _list[i]+" ";
		 }
		 mTimeArea.setSummary(_s);
	 }
 
	 /**
	  * Sets mbUseTimer and every element of the two arrays returned by the bean to false. The
	  * checkbox only shows this after initLableVal runs.
	  */
	 private void resetArgs(){
		 mbUseTimer = false;
		 boolean[] _flagWeek = mTimerSetobj.getbUseWeekDay();
		 boolean[] _flagDateTime = mTimerSetobj.getbUseDateTime();
		 for (int i = 0; i<_flagWeek.length; i++){
			 _flagWeek[i] = false;
		 }
		 for (int i = 0; i<_flagDateTime.length; i++){
			 _flagDateTime[i] = false;
		 }
	 }
	 
	 private void updateTimeAreaSet() {
		 boolean[] _AreaSet = mTimerSetobj.getbUseDateTime();
		 // Any of flags 0 to 2 enables both date rows, and flag 3 enables both time rows. The
		 // array therefore needs at least four elements.
		 if (_AreaSet[0]||_AreaSet[1]||_AreaSet[2]){
			 mDateStart.setEnabled(true);
			 mDateEnd.setEnabled(true);
		 }else{
			 mDateStart.setEnabled(false);
			 mDateEnd.setEnabled(false);
		 }
		 
		 if (_AreaSet[3]){
			 mTimeStart.setEnabled(true);
			 mTimeEnd.setEnabled(true);
		 }else{
			 mTimeStart.setEnabled(false);
			 mTimeEnd.setEnabled(false);
		 }
	 }
	 
	 // preferenceScreen : 被点击的Preference所在的PreferenceScreen对象
	 // preference : 被点击的Preference
	@Deprecated
	 @Override
	 public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference){ 
	     if(preference==mTimeArea){
	    	 showSelectTimeArea();
	     }else if (preference==mDateStart){
	    	 mindecator = TimeAreaIndecator.SD;
	    	 showDatePicker();
	     }else if (preference==mDateEnd){
	    	 mindecator = TimeAreaIndecator.ED;
	    	 showDatePicker();
	     }else if (preference==mTimeStart){
	    	 mindecator = TimeAreaIndecator.ST;
	    	 showTimePicker();
	     }else if (preference == this.mTimeEnd){
	    	 mindecator = TimeAreaIndecator.ET;
	    	 showTimePicker();
	     }else if (preference == mDaysofWeek){
	    	 selectDaysofWeek();
	     }
	     // After opening its own dialog, the method still passes the click to the superclass and
	     // returns that result.
	     return super.onPreferenceTreeClick(preferenceScreen, preference);  
	  }

	private void showSelectTimeArea() {
		String[] mList = getResources().getStringArray(R.array.array_timearea);
		boolean[] mChoseSts = mTimerSetobj.getbUseDateTime();
		AlertDialog.Builder multiChosDia = new AlertDialog.Builder(this);
		multiChosDia.setTitle(R.string.title_timeArea);
		// The dialog starts from the current flags, and each tick writes straight into the bean.
		// OK then only refreshes which rows are enabled and the summaries.
		multiChosDia.setMultiChoiceItems(mList, mChoseSts,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						mTimerSetobj.getbUseDateTime()[which] = isChecked;
					}
				});
		multiChosDia.setPositiveButton(R.string.btnOK,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateTimeAreaSet();
						initLableVal();
					}
				});
		AlertDialog alertMultiChos = multiChosDia.create();
		alertMultiChos.show();
	}
	
	/**
	 * Returns whatever the bean holds for the chosen field, which may be null. The pickers check
	 * for that.
	 */
	private Date GetCurEdit() {
		Date dateback = null;
		switch (mindecator){
		case SD:
			dateback =  mTimerSetobj.getDtStart();;
			break;
		case ED:
			dateback = mTimerSetobj.getDtEnd();
			break;
		case ST:
			dateback = mTimerSetobj.getTmStart();
			break;
		case ET:
			dateback = mTimerSetobj.getTmEnd();
			break;
		default:
			dateback = new Date();
		}
		return dateback;
	}
	
	private void showTimePicker(){
		int nHour, nMinute;
		// Without a Date to edit, the picker opens at 12:00 in 24-hour mode, and the chosen time
		// only triggers a relabel.
		nHour = 12;
		nMinute = 00;
		final Date dt = GetCurEdit();
		
		if (dt != null){
			nHour = dt.getHours();
			nMinute = dt.getMinutes();
		}
		new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener(){  
			@Override
			public void onTimeSet(TimePicker arg0, int nh, int nm){
				Log.e(TAG, "onTimeSet");
				if (dt!=null){
					// Sets the hour and minute on the Date object from GetCurEdit. Its date part
					// stays the same.
					dt.setHours(nh);
					dt.setMinutes(nm);
					
				}
				initLableVal();
			}
		}, nHour, nMinute, true).show();
	}
	private void showDatePicker(){
		int nYear, nMounth, nDay;
		nYear = 2015;
		nMounth = 2;
		nDay = 12;
		final Date dt = GetCurEdit();
		if (dt!= null){
			Calendar cal = Calendar.getInstance();
			cal.setTime(dt);
			nYear = cal.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, which is the same month numbering DatePickerDialog
			// expects, so no conversion is needed.
			nMounth = cal.get(Calendar.MONTH);
			nDay = cal.get(Calendar.DAY_OF_MONTH);
		}
		
		new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener(){
			@Override
			@SuppressWarnings({ "deprecation" })
			public void onDateSet(DatePicker datepicker, int year, int month, int dayOfMonth){
				if (dt!=null){
					// Date.setYear takes years counted from 1900, so the picked year is reduced by
					// 1900 first.
					dt.setYear(year-1900);
					dt.setMonth(month);
					dt.setDate(dayOfMonth);
				}
				initLableVal();
			}     
		} , nYear, nMounth,nDay).show();
	}
	private void selectDaysofWeek() {
		String[] mList = getResources().getStringArray(R.array.array_dayweek);
		// Like the time-area dialog, ticks go straight into the bean's weekday flags, and OK only
		// redraws the summaries.
		boolean[] mChoseSts = mTimerSetobj.getbUseWeekDay();
		AlertDialog.Builder multiChosDia = new AlertDialog.Builder(this);
		multiChosDia.setTitle(R.string.title_timeArea);
		multiChosDia.setMultiChoiceItems(mList, mChoseSts,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						mTimerSetobj.getbUseWeekDay()[which] = isChecked;
					}
				});
		multiChosDia.setPositiveButton(R.string.btnOK,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						initLableVal();
					}
				});
		AlertDialog alertMultiChos = multiChosDia.create();
		alertMultiChos.show();
	}

}
