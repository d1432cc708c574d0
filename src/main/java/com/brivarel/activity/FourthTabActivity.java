/*
 * Shows the fourthtab layout and copies the lockPasswd field's text into
 * defineCode.globalMainActivity.lockPasswd after every edit, so that shared field holds the whole
 * current text rather than single changes.
 */
package com.brivarel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.brivarel.R;
import com.brivarel.define.defineCode;

public class FourthTabActivity extends Activity 
{
	/**
	 * Kept in a field so afterTextChanged can detach and reattach this same watcher instance.
	 */
	private TextWatcher editlockPasswdWatcher;
	private EditText lockPasswd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fourthtab);
		
		initEditText();
	}
	
	private void initEditText() 
	{  
        lockPasswd = (EditText) findViewById(R.id.lockPasswd);
        //设置编辑框文本变化监听器
        editlockPasswdWatcher = new TextWatcher() 
        {    
            public void onTextChanged(CharSequence s, int start, int before,int count) 
            {    
            }    
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{    
            }    
            // Runs after each edit and needs defineCode.globalMainActivity to be set before the
            // user types.
            public void afterTextChanged(Editable s) 
            {    
            	// The watcher is detached for the copy and reattached after it, so it stays
            	// registered once on the field.
            	lockPasswd.removeTextChangedListener(editlockPasswdWatcher);
            	defineCode.globalMainActivity.lockPasswd = lockPasswd.getText().toString();
            	lockPasswd.addTextChangedListener(editlockPasswdWatcher);
            }    
        };  
        
        lockPasswd.addTextChangedListener(editlockPasswdWatcher); 
    }   
}
