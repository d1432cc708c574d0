/*
 * Shows and edits a group of values held on defineCode.globalMainActivity: a speed, a main light
 * level, four more light levels, a three-way remote mode, an automatic-light switch, a date-time
 * string and a card value. On creation, setConfigStatus(false) decodes the fixed-width reply in
 * defineCode.CMD_RESPONSE into those shared fields, and the init methods then bind each widget to
 * them. Each level has an EditText and a SeekBar kept in step: typed text is clamped and stored,
 * and a bar move rewrites the text, which then follows the same path. Any edit that really changes
 * a shared value sets pass_refresh_flag on the shared activity. Once its widgets exist the
 * activity publishes itself as defineCode.globalSecondTab, so setConfigStatus(true) can later
 * reload the values and refresh the widgets.
 */
package com.brivarel.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivarel.R;
import com.brivarel.define.defineCode;
import com.brivarel.unit.DateTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Widget fields stay null until the init methods called from onCreate assign them, which is why
 * setConfigStatus only touches widgets when log_flag is true.
 */
public class SecondTabActivity extends Activity{
	/**
	 * Labels for the remote-mode Spinner; onCreate overwrites all three slots from string
	 * resources before initToggleButton hands the array to the adapter, and being static the array
	 * is refilled on every creation.
	 */
	private static final String[] modeItem = { 
		"", 
		"",
		"",
	};
	
	/**
	 * Each SeekBar pairs with the EditText of the same suffix below; the speed bar spans 0 to
	 * defineCode.SPEED_MAX and every light bar spans 0 to 100.
	 */
	private SeekBar seekbarSpeed = null; 
	private SeekBar seekbarLight = null; 
	private SeekBar seekbarLightA = null; 
	private SeekBar seekbarLightB = null; 
	private SeekBar seekbarLightC = null; 
	private SeekBar seekbarLightD = null; 
	private EditText txtSpeed = null; 
	private EditText txtLight = null; 
	private EditText txtLightA = null; 
	private EditText txtLightB = null; 
	private EditText txtLightC = null; 
	private EditText txtLightD = null; 
	/**
	 * Its selected position is stored as remoteOn on the shared activity.
	 */
	private Spinner remoteOn = null; 
	private ArrayAdapter<String> adapter = null;
	/**
	 * Mirrors the shared autoLight flag.
	 */
	private ToggleButton autoLight = null; 
	/**
	 * Shows nCurdate and opens the date-time picker when tapped.
	 */
	private EditText datetxt = null; 
	/**
	 * Display only, filled from nCurcardnumtxt.
	 */
	private TextView cardnumtxt = null; 
	
	/**
	 * Order matters here: the locale is applied before the layout is inflated, the labels are
	 * filled before the Spinner adapter is built, and setConfigStatus runs with false before any
	 * widget lookup because its true branch would dereference widget fields that are still null.
	 * The init methods then read the shared values the parse just refreshed, and the activity is
	 * published through defineCode.globalSecondTab last, once every widget exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// From Android P on, the language code saved under the key locale in the my.language
		// preferences becomes the default Locale and the resource configuration, so the layout and
		// labels loaded below use it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			String lan=getSharedPreferences("my.language", MODE_PRIVATE).getString("locale", "");
			Locale myLocale = new Locale(lan); 
			Locale.setDefault(myLocale); 
			Configuration config = new Configuration(); 
			config.locale = myLocale; 
			getResources().updateConfiguration(config, getResources().getDisplayMetrics()); 
		} 
       
		setContentView(R.layout.secondtab);
		modeItem[0] = getResources().getString(R.string.off);
		modeItem[1] = getResources().getString(R.string.on);
		modeItem[2] = getResources().getString(R.string.bypass);
	
		// With false, only the shared fields change; if the reply length does not match
		// RESPONSE_LEN, the fields keep whatever values they already held.
		setConfigStatus(false);

		initSeekBar(); 

		initToggleButton();
        
		initDate();

        //公共全局
		defineCode.globalSecondTab=SecondTabActivity.this;
        
	}
	
	/**
	 * Kept in fields so each watcher can detach and reattach itself by reference from inside its
	 * own callback.
	 */
	private TextWatcher editSpeedWatcher;
	private TextWatcher editLightWatcher;
	private TextWatcher editLightAWatcher;
	private TextWatcher editLightBWatcher;
	private TextWatcher editLightCWatcher;
	private TextWatcher editLightDWatcher;
	
	///////////////////////////速度光强///////////////////////////////////////
	private void initSeekBar(){
		// Six like blocks follow, one per level; each fills its text from the shared field,
		// attaches a clamping watcher and two cursor helpers, then sets up a SeekBar whose moves
		// rewrite the text.
		txtSpeed = (EditText)findViewById(R.id.txtSpeed);
		txtSpeed.setText(defineCode.globalMainActivity.nCurSpeed+"");
		editSpeedWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
 
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
 
        @Override
        public void afterTextChanged(Editable s) {
    		// Detaching first is needed because the setText below would otherwise call this same
    		// watcher again from inside itself, with no end.
    		txtSpeed.removeTextChangedListener(editSpeedWatcher);

            	// Empty text skips parsing, so clearing the field stores and shows 0. Worked
            	// cases: "007" parses to 7 and is shown as "7"; "12a" or a number too large for an
            	// int throws and falls back to 0; a value above SPEED_MAX is cut down to SPEED_MAX
            	// and a negative one is raised to 0.
            	int nTempSpeed=0;
           		String strTemp = txtSpeed.getText().toString();
        		if(strTemp!=null && strTemp.length()>0)
        		{
        			try{
        				nTempSpeed=Integer.parseInt(strTemp);
        			}catch(Exception ex){
        				nTempSpeed=0;
        			}
        			if(nTempSpeed>defineCode.SPEED_MAX)
        			{
        				nTempSpeed=defineCode.SPEED_MAX;       			
        			}
        			if(nTempSpeed<0)
        			{
        				nTempSpeed=0;       			
        			}
        		}
    			// The flag is raised only when the clamped value differs from the stored one, so
    			// rewriting a value that is already stored, as setConfigStatus does, leaves the
    			// flag as it is.
    			if (defineCode.globalMainActivity.nCurSpeed != nTempSpeed) {
    				defineCode.globalMainActivity.pass_refresh_flag = true;
    				Log.e("1", "3");
    				defineCode.globalMainActivity.nCurSpeed  = nTempSpeed;
    			}

        		// Writing the normalized number back shows the clamped value at once, so typing
        		// 250 into a light field leaves 100 in the box.
        		txtSpeed.setText(nTempSpeed+"");
    			
        		 //光标定位到最后        		
    			txtSpeed.setSelection(txtSpeed.getText().toString().length());        			      
    			// Reattached before the bar moves: setProgress calls the bar listener, which sets
    			// this text again; that pass parses the value just stored, so it raises no flag
    			// and only sets the bar to the progress it already has.
    			txtSpeed.addTextChangedListener(editSpeedWatcher);

        		//和进度关联
        		seekbarSpeed.setProgress(nTempSpeed);
        }
		};
		// Attached only after the initial setText above, so loading the shared value neither runs
		// the clamp nor raises the flag.
		txtSpeed.addTextChangedListener(editSpeedWatcher);
        // On the keyboard's Done action the cursor goes to the end; returning false leaves the
        // action to the default handling as well.
        txtSpeed.setOnEditorActionListener(new TextView.OnEditorActionListener(){         
        	@Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent )
        {
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
              	
          			//光标定位到最后
          			txtSpeed.setSelection(txtSpeed.getText().toString().length());

                }                
                return false;
        }

        });
        
        // The key listener runs before the field handles the key, so a delete press first moves
        // the cursor to the end and the delete then removes the last digit; returning false lets
        // the field still process the key.
        txtSpeed.setOnKeyListener(new View.OnKeyListener() {
         	
			@Override
             public boolean onKey(View v, int keyCode, KeyEvent event) {
                 if(keyCode != KeyEvent.KEYCODE_BACK) {
                     if(keyCode==KeyEvent.KEYCODE_DEL){	     
              			//光标定位到最后
              			txtSpeed.setSelection(txtSpeed.getText().toString().length());
                     }	               
                 }
                 return false;
             }
          });
		// Assigned only after the watcher exists; the watcher reaches seekbarSpeed only on later
		// edits, by which time this field is set.
		seekbarSpeed = (SeekBar)findViewById(R.id.seekbarSpeed);
		// The bar range matches the watcher's clamp range, so every value the watcher stores has a
		// bar position.
		seekbarSpeed.setMax(defineCode.SPEED_MAX);      
		seekbarSpeed.setProgress(defineCode.globalMainActivity.nCurSpeed);
		// Any progress change, by drag or by code, rewrites the text, so the watcher does the
		// storing and flagging for bar moves too.
		seekbarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				txtSpeed.setText(progress+"");
			}
			
		});
		// The main light level repeats the speed pattern with a fixed range of 0 to 100 and stores
		// into nCurLight.
		txtLight = (EditText)findViewById(R.id.txtLight);
		txtLight.setText(defineCode.globalMainActivity.nCurLight+"");
		editLightWatcher = new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        }
	 
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	 
	        @Override
	        public void afterTextChanged(Editable s) {
	    		txtLight.removeTextChangedListener(editLightWatcher);
	
	            	int nTempLight=0;
	           		String strTemp = txtLight.getText().toString();
	        		if(strTemp!=null && strTemp.length()>0)
	        		{
	        			try{
	        				nTempLight=Integer.parseInt(strTemp);
	        			}catch(Exception ex){
	        				nTempLight=0;
	        			}
	        			if(nTempLight>100)
	        			{
	        				nTempLight=100;       			
	        			}
	        			if(nTempLight<0)
	        			{
	        				nTempLight=0;       			
	        			}
	        		}
	    			// For example, dragging the bar from 40 to 60 sets the text to "60", this test
	    			// sees 40 against 60, raises the flag and stores 60.
	    			if (defineCode.globalMainActivity.nCurLight != nTempLight) {
	    				defineCode.globalMainActivity.pass_refresh_flag = true;
	    				Log.e("1", "4");
	    				defineCode.globalMainActivity.nCurLight  = nTempLight;
	    			}

	        		txtLight.setText(nTempLight+"");
	    			
	        		 //光标定位到最后        		
	    			txtLight.setSelection(txtLight.getText().toString().length());        			      
	    			txtLight.addTextChangedListener(editLightWatcher);
	
	        		//和进度关联
	        		seekbarLight.setProgress(nTempLight);
	        }
			};
			txtLight.addTextChangedListener(editLightWatcher);

	        txtLight.setOnEditorActionListener(new TextView.OnEditorActionListener(){
	        	@Override
	        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent )
	        {
	                if(actionId == EditorInfo.IME_ACTION_DONE)
	                {
	              	
	          			//光标定位到最后
	          			txtLight.setSelection(txtLight.getText().toString().length());

	                }                
	                return false;
	        }
	
	        });
	        
	        txtLight.setOnKeyListener(new View.OnKeyListener() {
	        	
				@Override
	             public boolean onKey(View v, int keyCode, KeyEvent event) {
	                 if(keyCode != KeyEvent.KEYCODE_BACK) {
	                     if(keyCode==KeyEvent.KEYCODE_DEL){	     
	              			//光标定位到最后
	              			txtLight.setSelection(txtLight.getText().toString().length());
	                     }	               
	                 }
	                 return false;
	             }
	          });
		
		seekbarLight = (SeekBar)findViewById(R.id.seekbarLight);
		seekbarLight.setMax(100);      
		seekbarLight.setProgress(defineCode.globalMainActivity.nCurLight);
		seekbarLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				txtLight.setText(progress+"");
			}
			
		});

		// Light A repeats the same block, bound to nCurLightA; B, C and D below differ only in
		// their widgets and shared field.
		txtLightA = (EditText)findViewById(R.id.txtLightA);
		txtLightA.setText(defineCode.globalMainActivity.nCurLightA+"");
	
		editLightAWatcher = new TextWatcher() {
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }
	 
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }
	 
	    @Override
	    public void afterTextChanged(Editable s) {
	txtLightA.removeTextChangedListener(editLightAWatcher);
	
	        	int nTempLight=0;
	       		String strTemp = txtLightA.getText().toString();
	    		if(strTemp!=null && strTemp.length()>0)
	    		{
	    			try{
	    				nTempLight=Integer.parseInt(strTemp);
	    			}catch(Exception ex){
	    				nTempLight=0;
	    			}
	    			if(nTempLight>100)
	    			{
	    				nTempLight=100;       			
	    			}
	    			if(nTempLight<0)
	    			{
	    				nTempLight=0;       			
	    			}
	    		}
	    		
			if (defineCode.globalMainActivity.nCurLightA != nTempLight) {
				defineCode.globalMainActivity.pass_refresh_flag = true;
				Log.e("1", "5");
				defineCode.globalMainActivity.nCurLightA  = nTempLight;
			}

	    		txtLightA.setText(nTempLight+"");
			
	    		 //光标定位到最后        		
			txtLightA.setSelection(txtLightA.getText().toString().length());        			      
			txtLightA.addTextChangedListener(editLightAWatcher);
	
	    		//和进度关联
	    		seekbarLightA.setProgress(nTempLight);

	    }
	};
	txtLightA.addTextChangedListener(editLightAWatcher);

	// Without the annotation this still implements the listener method, and behaves like the speed
	// field's Done handler.
	txtLightA.setOnEditorActionListener(new TextView.OnEditorActionListener(){

	    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent )
	{
	            if(actionId == EditorInfo.IME_ACTION_DONE)
	            {

	  			//光标定位到最后
	  			txtLightA.setSelection(txtLightA.getText().toString().length());

	        }                
	            return false;
	}

	});
	
	txtLightA.setOnKeyListener(new View.OnKeyListener() {
		
		@Override
	     public boolean onKey(View v, int keyCode, KeyEvent event) {
	         if(keyCode != KeyEvent.KEYCODE_BACK) {
	             if(keyCode==KeyEvent.KEYCODE_DEL){	     
						//光标定位到最后
	 				txtLightA.setSelection(txtLightA.getText().toString().length());
	             }	               
	         }
	         return false;
	     }
	  });
	
	seekbarLightA = (SeekBar)findViewById(R.id.seekbarLightA);
	seekbarLightA.setMax(100);      
	seekbarLightA.setProgress(defineCode.globalMainActivity.nCurLightA);
	seekbarLightA.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			txtLightA.setText(progress+"");
		}
		
	});
	
	// Bound to nCurLightB with the same 0 to 100 clamp.
	txtLightB = (EditText)findViewById(R.id.txtLightB);
	txtLightB.setText(defineCode.globalMainActivity.nCurLightB+"");
	editLightBWatcher = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
 
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
 
    @Override
    public void afterTextChanged(Editable s) {

		txtLightB.removeTextChangedListener(editLightBWatcher);

        	int nTempLight=0;
       		String strTemp = txtLightB.getText().toString();
    		if(strTemp!=null && strTemp.length()>0)
    		{
    			try{
    				nTempLight=Integer.parseInt(strTemp);
    			}catch(Exception ex){
    				nTempLight=0;
    			}
    			if(nTempLight>100)
    			{
    				nTempLight=100;       			
    			}
    			if(nTempLight<0)
    			{
    				nTempLight=0;       			
    			}
    		}
    		
    		
		if (defineCode.globalMainActivity.nCurLightB != nTempLight) {
			defineCode.globalMainActivity.pass_refresh_flag = true;
			Log.e("1", "6");
			defineCode.globalMainActivity.nCurLightB  = nTempLight;
		}

    		txtLightB.setText(nTempLight+"");
			
    		 //光标定位到最后        		
			txtLightB.setSelection(txtLightB.getText().toString().length());        			      
			txtLightB.addTextChangedListener(editLightBWatcher);

    		//和进度关联
    		seekbarLightB.setProgress(nTempLight);
    
    }
};
txtLightB.addTextChangedListener(editLightBWatcher);

txtLightB.setOnEditorActionListener(new TextView.OnEditorActionListener(){

    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent )
{
            if(actionId == EditorInfo.IME_ACTION_DONE)
            {

  			//光标定位到最后
  			txtLightB.setSelection(txtLightB.getText().toString().length());

        }                
            return false;
}

});

txtLightB.setOnKeyListener(new View.OnKeyListener() {

	@Override
     public boolean onKey(View v, int keyCode, KeyEvent event) {
         if(keyCode != KeyEvent.KEYCODE_BACK) {
             if(keyCode==KeyEvent.KEYCODE_DEL){	     
					//光标定位到最后
 				txtLightB.setSelection(txtLightB.getText().toString().length());
             }	               
         }
         return false;
     }
  });

seekbarLightB = (SeekBar)findViewById(R.id.seekbarLightB);
seekbarLightB.setMax(100);      
seekbarLightB.setProgress(defineCode.globalMainActivity.nCurLightB);
seekbarLightB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		txtLightB.setText(progress+"");
	}
	
});

		// Bound to nCurLightC with the same 0 to 100 clamp.
		txtLightC = (EditText)findViewById(R.id.txtLightC);
		txtLightC.setText(defineCode.globalMainActivity.nCurLightC+"");
		editLightCWatcher = new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        }
	 
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	 
	        @Override
	        public void afterTextChanged(Editable s) {
	    		txtLightC.removeTextChangedListener(editLightCWatcher);
	
	            	int nTempLight=0;
	           		String strTemp = txtLightC.getText().toString();
	        		if(strTemp!=null && strTemp.length()>0)
	        		{
	        			try{
	        				nTempLight=Integer.parseInt(strTemp);
	        			}catch(Exception ex){
	        				nTempLight=0;
	        			}
	        			if(nTempLight>100)
	        			{
	        				nTempLight=100;       			
	        			}
	        			if(nTempLight<0)
	        			{
	        				nTempLight=0;       			
	        			}
	        		}
	    			if (defineCode.globalMainActivity.nCurLightC != nTempLight) {
	    				defineCode.globalMainActivity.pass_refresh_flag = true;
	    				Log.e("1", "7");
	    				defineCode.globalMainActivity.nCurLightC  = nTempLight;
	    			}

	        		txtLightC.setText(nTempLight+"");
	    			
	        		 //光标定位到最后        		
	    			txtLightC.setSelection(txtLightC.getText().toString().length());        			      
	    			txtLightC.addTextChangedListener(editLightCWatcher);
	
	        		//和进度关联
	        		seekbarLightC.setProgress(nTempLight);
	        }
			};
			txtLightC.addTextChangedListener(editLightCWatcher);

	        txtLightC.setOnEditorActionListener(new TextView.OnEditorActionListener(){

	        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent )
	{
	                if(actionId == EditorInfo.IME_ACTION_DONE)
	                {

				//光标定位到最后
				txtLightC.setSelection(txtLightC.getText().toString().length());

	        }                
	                return false;
	}

	});
	
	txtLightC.setOnKeyListener(new View.OnKeyListener() {
		
		@Override
	     public boolean onKey(View v, int keyCode, KeyEvent event) {
	         if(keyCode != KeyEvent.KEYCODE_BACK) {
	             if(keyCode==KeyEvent.KEYCODE_DEL){	     
					//光标定位到最后
	 				txtLightC.setSelection(txtLightC.getText().toString().length());
	             }	               
	         }
	         return false;
	     }
	  });
	
	
	
	seekbarLightC = (SeekBar)findViewById(R.id.seekbarLightC);
	seekbarLightC.setMax(100);      
	seekbarLightC.setProgress(defineCode.globalMainActivity.nCurLightC);
	seekbarLightC.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			txtLightC.setText(progress+"");
		}
		
	});
		
		
		
		// Bound to nCurLightD, the last of the six level blocks.
		txtLightD = (EditText)findViewById(R.id.txtLightD);
		txtLightD.setText(defineCode.globalMainActivity.nCurLightD+"");
		editLightDWatcher = new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        }
	 
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	 
	        @Override
	        public void afterTextChanged(Editable s) {
	    		txtLightD.removeTextChangedListener(editLightDWatcher);
	
	            	int nTempLight=0;
	           		String strTemp = txtLightD.getText().toString();
	        		if(strTemp!=null && strTemp.length()>0)
	        		{
	        			try{
	        				nTempLight=Integer.parseInt(strTemp);
	        			}catch(Exception ex){
	        				nTempLight=0;
	        			}
	        			if(nTempLight>100)
	        			{
	        				nTempLight=100;       			
	        			}
	        			if(nTempLight<0)
	        			{
	        				nTempLight=0;       			
	        			}
	        		}
	    			if (defineCode.globalMainActivity.nCurLightD != nTempLight) {
	    				defineCode.globalMainActivity.pass_refresh_flag = true;
	    				Log.e("1", "8");
	    				defineCode.globalMainActivity.nCurLightD  = nTempLight;
	    			}

	        		txtLightD.setText(nTempLight+"");
	    			
	        		 //光标定位到最后        		
	    			txtLightD.setSelection(txtLightD.getText().toString().length());        			      
	    			txtLightD.addTextChangedListener(editLightDWatcher);
	
	        		//和进度关联
	        		seekbarLightD.setProgress(nTempLight);
	        }
			};
			txtLightD.addTextChangedListener(editLightDWatcher);

	        txtLightD.setOnEditorActionListener(new TextView.OnEditorActionListener(){

	        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent )
	{
	                if(actionId == EditorInfo.IME_ACTION_DONE)
	                {

				//光标定位到最后
				txtLightD.setSelection(txtLightD.getText().toString().length());

	        }                
	                return false;
	}

	});
	
	txtLightD.setOnKeyListener(new View.OnKeyListener() {
		
		@Override
	     public boolean onKey(View v, int keyCode, KeyEvent event) {
	         if(keyCode != KeyEvent.KEYCODE_BACK) {
	             if(keyCode==KeyEvent.KEYCODE_DEL){	     
					//光标定位到最后
	 				txtLightD.setSelection(txtLightD.getText().toString().length());
	             }	               
	         }
	         return false;
	     }
	  });
	
	
	
	seekbarLightD = (SeekBar)findViewById(R.id.seekbarLightD);
	seekbarLightD.setMax(100);      
	seekbarLightD.setProgress(defineCode.globalMainActivity.nCurLightD);
	seekbarLightD.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			txtLightD.setText(progress+"");
		}
		
	});
	}//END
	
	/**
	 * Binds the remote-mode Spinner and the automatic-light toggle to remoteOn and autoLight on
	 * the shared activity.
	 */
	private void initToggleButton(){
		remoteOn = (Spinner)findViewById(R.id.remoteOn);
		// The adapter wraps modeItem, so Spinner position 0, 1 or 2 is also the stored remoteOn
		// value.
		adapter = new ArrayAdapter<String>(this,R.layout.my_spinner_item, modeItem); 
		//设置下拉列表的风格 
		adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item); 
		//将adapter 添加到spinner中
		remoteOn.setAdapter(adapter); 
		//添加事件Spinner事件监听  
		remoteOn.setSelection(defineCode.globalMainActivity.remoteOn); 
		// A selection equal to the stored value, such as the one just set, changes nothing;
		// picking a different entry stores its position and raises the flag.
		remoteOn.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (defineCode.globalMainActivity.remoteOn != position) {
					defineCode.globalMainActivity.pass_refresh_flag = true;
					Log.e("1", "9:" + position + defineCode.globalMainActivity.remoteOn);
					defineCode.globalMainActivity.remoteOn = position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}} );
		
		autoLight = (ToggleButton)findViewById(R.id.autoLight);
		// Set from the shared flag so the toggle opens in the stored state.
		autoLight.setChecked(defineCode.globalMainActivity.autoLight);
		// The state is set before this listener is attached; each later change that differs
		// from the shared value, so not one copied from a status, raises pass_refresh_flag.
		autoLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				if (defineCode.globalMainActivity.autoLight != isChecked)
					defineCode.globalMainActivity.pass_refresh_flag = true;
				// The log call and the store run on every change; only the flag depends on a real
				// difference.
				Log.e("1", "10");
				defineCode.globalMainActivity.autoLight = isChecked;
			}
		});
	}
	
	/**
	 * Fills the date and card widgets from the shared fields decoded by setConfigStatus.
	 */
	private void initDate(){
		datetxt = (EditText)findViewById(R.id.datetxt);
		datetxt.setText(defineCode.globalMainActivity.nCurdate);
		// Tapping the field opens the picker.
		datetxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				select_date();
			}
		});
		cardnumtxt = (TextView) findViewById(R.id.cardnumtxt);
		cardnumtxt.setText(defineCode.globalMainActivity.nCurcardnumtxt+"");
	}
	
	public void select_date(){
		// A new dialog is built on each call and given the date field itself together with 0.
		DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(this);
		dateTimePicKDialog.dateTimePicKDialog(datetxt,0);

	}

    /**
     * Decodes the fixed-width reply in defineCode.CMD_RESPONSE by character position into the
     * shared fields. Nothing changes unless the reply length equals RESPONSE_LEN. Each numeric
     * part goes through Integer.parseInt, so a non-digit character throws NumberFormatException
     * out of the method after the fields before it have already been stored.
     */
    public void setConfigStatus(boolean log_flag){
		//log_flag 为 true 时同时刷新界面控件
	//保存工作状态
    	if(defineCode.CMD_RESPONSE.length() == defineCode.RESPONSE_LEN){
    		// Substring ranges, end exclusive: 23 to 25 speed, 25 to 28 main light, then three
    		// digits each for lights A to D up to 40, one digit at 40 for remote mode, one at 41
    		// for automatic light, 42 to 56 year, month, day, hour, minute and second, and 57 to
    		// 60 the card value; the first 23 characters and character 56 are not read here.
    		String txt = defineCode.CMD_RESPONSE;

    		//速度值 nCurSpeed
    		defineCode.globalMainActivity.nCurSpeed  = Integer.parseInt(txt.substring(23,25));
    		//光强
    		defineCode.globalMainActivity.nCurLight  = Integer.parseInt(txt.substring(25,28));
    		defineCode.globalMainActivity.nCurLightA  = Integer.parseInt(txt.substring(28,31));
    		defineCode.globalMainActivity.nCurLightB  = Integer.parseInt(txt.substring(31,34));
    		defineCode.globalMainActivity.nCurLightC  = Integer.parseInt(txt.substring(34,37));
    		defineCode.globalMainActivity.nCurLightD  = Integer.parseInt(txt.substring(37,40));
    		// Shared fields are written before the text, so each watcher normally sees an equal
    		// value and raises no flag. A three-digit light above 100, say 150, is clamped by the
    		// watcher to 100, which differs from the stored 150, so then the flag is raised and
    		// 100 stored.
    		if(log_flag){
    			txtSpeed.setText(defineCode.globalMainActivity.nCurSpeed+"");
    			txtLight.setText(defineCode.globalMainActivity.nCurLight+"");
    			txtLightA.setText(defineCode.globalMainActivity.nCurLightA+"");
    			txtLightB.setText(defineCode.globalMainActivity.nCurLightB+"");
    			txtLightC.setText(defineCode.globalMainActivity.nCurLightC+"");
    			txtLightD.setText(defineCode.globalMainActivity.nCurLightD+"");
    		}

    		//远程开关门
    		int tmp  = Integer.parseInt(txt.substring(40,41));
    		// The Spinner has three entries, so digits 3 to 9 fall back to position 0; a reply
    		// digit of 4 selects the first entry.
    		if(tmp < 3) {
				defineCode.globalMainActivity.remoteOn = tmp;
    		}else{
				defineCode.globalMainActivity.remoteOn = 0;
			}
    		// Only the digit 0 clears autoLight; any digit from 1 to 9 sets it.
    		if(Integer.parseInt(txt.substring(41,42)) == 0){
				defineCode.globalMainActivity.autoLight = false;
    		}else{
				defineCode.globalMainActivity.autoLight = true;
			}
			// Stored values are set first, so the Spinner and toggle listeners see no difference
			// and leave the flag alone.
			if(log_flag){
				remoteOn.setSelection(defineCode.globalMainActivity.remoteOn);
				autoLight.setChecked(defineCode.globalMainActivity.autoLight);
			}
    		//设置时间
    		int year = Integer.parseInt(txt.substring(42,46));
    		// Calendar months count from 0, so a stored 01 becomes 0 and 12 becomes 11.
    		int mon  = Integer.parseInt(txt.substring(46,48)) - 1;
    		int day  = Integer.parseInt(txt.substring(48,50));
    		int hour = Integer.parseInt(txt.substring(50,52));
    		int min  = Integer.parseInt(txt.substring(52,54));
			// Seconds stay as text because the five-argument Calendar.set leaves the seconds field
			// as it was, so they are spliced into the formatted string below instead.
			String sec  = txt.substring(54,56);
			Calendar calendar = Calendar.getInstance();
			// Calendar is lenient by default, so out-of-range parts roll over; a minute of 60
			// moves to the next hour.
			calendar.set(year, mon, day, hour, min);
			// The pattern gives 19 characters; substring(0,17) keeps everything up to the colon
			// before the seconds, the two reply characters take positions 17 and 18, and
			// substring(19) adds nothing for this pattern.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date_tmp = sdf.format(calendar.getTime());
			//记下来存入全局变量
			defineCode.globalMainActivity.nCurdate = date_tmp.substring(0,17) + sec + date_tmp.substring( 19);
    		//智能卡
    		defineCode.globalMainActivity.nCurcardnumtxt  = Integer.parseInt(txt.substring(57,60));



			// The date field has no watcher, so refreshing it and the card value only changes what
			// is shown.
			if(log_flag) {
				datetxt.setText(defineCode.globalMainActivity.nCurdate);
				cardnumtxt.setText(defineCode.globalMainActivity.nCurcardnumtxt + "");
			}
		}
	}

}
