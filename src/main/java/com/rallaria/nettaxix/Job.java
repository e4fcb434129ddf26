/*
 * Shows an order form for a pickup: pickup city, street and number, an optional drop-off address,
 * a description, a name, a phone number and a pickup date and time. The form is prefilled from
 * shared preferences, from the launching intent's address and coordinate extras, and from
 * FActivity.strMyPhone. Send returns a HashMap of the fields with RESULT_OK, and cancel returns
 * RESULT_CANCELED; both save the name and pickup city for the next launch. The addresses button
 * fills a CDLista list from FActivity.listAdresy, and onActivityResult copies the chosen entry
 * into the fields. The static b_show flag decides whether a resume keeps the form open.
 */
package com.rallaria.nettaxix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.rallaria.nettaxix000.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class Job extends Activity 
{
    /**
     * The launching intent, kept so both send and cancel return it as the result intent, carrying
     * along any extras it arrived with.
     */
    Intent intent;
    /**
     * Static gate read by onResume: a resume finds it true only right after onCreate or after the
     * addresses button set it, and otherwise closes the form.
     */
    static boolean b_show = false;
    String f_pseudo_name;
    String f_pick_city;
    String f_nek;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zlec);
        // Lets the first onResume after creation pass; onResume clears the flag again straight
        // away.
        b_show = true;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()); 
        // Read here but not used elsewhere in this class.
        f_nek = sharedPref.getString("nek", "");
        f_pseudo_name = sharedPref.getString("f_pseudo_name", "");
        // Both keys are written by the send and cancel listeners, so a missing key (first run)
        // yields an empty string and empty fields.
        f_pick_city = sharedPref.getString("f_pick_city", "");
        ((EditText) findViewById(R.id.edit_pick_city)).setText(f_pick_city);
        ((TextView) findViewById(R.id.edit_pseudo_name)).setText(f_pseudo_name);
            
        String city = null;
        String road = null;
        String house_number = null;

        intent = getIntent();
        // Missing extras give null for the strings and 0 for the coordinates, so a bare launch
        // shows empty fields and +0.000000.
        city = intent.getStringExtra("city");
        road = intent.getStringExtra("road");
        house_number = intent.getStringExtra("house_number");
        
        double dbl_longitude = intent.getDoubleExtra("gps_longitude", 0);
        double dbl_lattitude = intent.getDoubleExtra("gps_lattitude", 0);
     
        // A city from the intent replaces the saved pick city only when it is longer than one
        // character; otherwise the stored value stays.
        if(city!=null && city.length()>1) ((EditText) findViewById(R.id.edit_pick_city)).setText(city);
        ((EditText) findViewById(R.id.edit_pick_address)).setText(road);
        ((EditText) findViewById(R.id.edit_pick_address_no)).setText(house_number);

        // The sign is always printed and six decimals are kept, e.g. 52.2297 becomes "+52.229700";
        // the width of 3 is smaller than any such output, so it pads nothing.
        String slatt = String.format("%+3.6f", dbl_lattitude); 
        String slong = String.format("%+3.6f", dbl_longitude); 
        ((TextView) findViewById(R.id.TextViewLattitude)).setText(slatt);
        ((TextView) findViewById(R.id.TextViewLongitude)).setText(slong);
        
        ((TextView)this.findViewById(R.id.textViewHead)).setTextColor(0xffffffff);   
        
        Button button = (Button) findViewById(R.id.buttonWysylaj);
        button.getBackground().setColorFilter(0xFF00A000, PorterDuff.Mode.MULTIPLY);
        button.setTextColor(0xffffffff);	
        button.setTextSize(25);

        Button button2 = (Button) findViewById(R.id.buttonAnuluj);
        button2.getBackground().setColorFilter(0xFF960000, PorterDuff.Mode.MULTIPLY);
        button2.setTextColor(0xffffffff);	

        Button button3 = (Button) findViewById(R.id.buttonWiecej);
        button3.getBackground().setColorFilter(0xFF000062, PorterDuff.Mode.MULTIPLY);
        button3.setTextColor(0xffffffff);	

        Button button4 = (Button) findViewById(R.id.buttonAdresy);
        button4.getBackground().setColorFilter(0xFF000062, PorterDuff.Mode.MULTIPLY);
        button4.setTextColor(0xffffffff);	
        
    	((Button) findViewById(R.id.buttonWysylaj)).setOnClickListener(mBWysylaj);
		((Button) findViewById(R.id.buttonAnuluj)).setOnClickListener(mBAnuluj);
		((Button) findViewById(R.id.buttonWiecej)).setOnClickListener(mBWiecej);
		((Button) findViewById(R.id.buttonAdresy)).setOnClickListener(mBAdresy);
		
		// The drop-off row starts hidden; only mBWiecej makes it visible, yet its text is still
		// sent either way.
		findViewById(R.id.textView11).setVisibility(View.GONE);
		findViewById(R.id.edit_drop_city).setVisibility(View.GONE);
		findViewById(R.id.edit_drop_address).setVisibility(View.GONE);
		findViewById(R.id.edit_drop_address_no).setVisibility(View.GONE);		
    	
		TimePicker tpic = (TimePicker) findViewById(R.id.timePicker1);
    	tpic.setIs24HourView(true);
		tpic.setOnClickListener(mBFocusTime);
    	
		DatePicker dpic = (DatePicker) findViewById(R.id.datePicker1);
		dpic.setOnClickListener(mBFocusDate);
		
		String mPhoneNumber = FActivity.strMyPhone;
		if(mPhoneNumber!=null)
		{
			// Numbers of two characters or fewer are not copied into the phone field.
			if(mPhoneNumber.length()>2) ((EditText) findViewById(R.id.edit_phone)).setText(mPhoneNumber);			
		}		
    	
		// The date and time pickers start hidden too, but send still reads them, so an untouched
		// form sends the current time set in onResume.
		findViewById(R.id.textView8).setVisibility(View.GONE);
		findViewById(R.id.timePicker1).setVisibility(View.GONE);
		findViewById(R.id.datePicker1).setVisibility(View.GONE);
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        // Runs on every resume, so labels and hints follow whatever FActivity.lang returns at that
        // moment.
        ResetMenu();
        TimePicker tpic = (TimePicker) findViewById(R.id.timePicker1);
        if(tpic != null)
        {
	        tpic.setIs24HourView(true);
			
	        // Get the current time
	        Calendar c = Calendar.getInstance();
	        
	    	TimeZone tz = TimeZone.getDefault();
	    	c.setTimeZone(tz );
			
	        // Fills the time picker with the device's current local hour and minute; this is why a
	        // form sent without opening the pickers carries the current time.
	        tpic.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
	        tpic.setCurrentMinute(c.get(Calendar.MINUTE));
        }
		// Any resume not preceded by onCreate or the addresses button finishes the activity, for
		// example a return from another app. No result is set in that case.
		if(b_show==false)
		{
	        Job.this.finish();
		}
		// Cleared so the next resume closes the form unless something sets the flag again first.
		b_show = false;
	
		tpic.setIs24HourView(true);
		tpic.setOnClickListener(mBFocusTime);
		tpic.setFocusable(true);
				
		DatePicker dpic = (DatePicker) findViewById(R.id.datePicker1);
		dpic.setOnClickListener(mBFocusDate);
    }
    
    /**
     * Request code for the addresses list started in mBAdresy and checked in onActivityResult.
     */
    static public final int GET_RESULT_funcListaAdresow = 11;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            case GET_RESULT_funcListaAdresow:
            {
                if (resultCode == RESULT_OK) 
                {
                    // The list is expected to return the entry's position in FActivity.listAdresy
                    // as a decimal string.
                    String stridx = data.getStringExtra("return");
                    int idx = -1;
                    try
                    {
                        idx = Integer.parseInt(stridx);
                    } 
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                    // A missing or non-numeric "return" leaves idx at -1, so the form is left
                    // unchanged.
                    if(idx>-1)
                    {
                        // The drop-off fields are filled even while hidden, and they are sent with
                        // the form.
                        Adresy old = FActivity.listAdresy.get(idx);
                        ((EditText) findViewById(R.id.edit_pick_city)).setText(old.pick_city);
                        ((EditText) findViewById(R.id.edit_pick_address)).setText(old.pick_address);
                        ((EditText) findViewById(R.id.edit_pick_address_no)).setText(old.pick_address_no);
                        ((EditText) findViewById(R.id.edit_drop_city)).setText(old.drop_city);
                        ((EditText) findViewById(R.id.edit_drop_address)).setText(old.drop_address);
                        ((EditText) findViewById(R.id.edit_drop_address_no)).setText(old.drop_address_no);
                        ((EditText) findViewById(R.id.edit_descr)).setText(old.descr);
                    }
                }
                break;
            }
        }
    }
    
    View.OnClickListener mBWysylaj = new View.OnClickListener() 
	{
        @Override
        public void onClick(View v) 
        {
    		// Cleared before finishing, although finish() closes the form anyway.
    		b_show = false; 
		    String f_pick_city = ((EditText) findViewById(R.id.edit_pick_city)).getText().toString();
		    String f_pick_address = ((EditText) findViewById(R.id.edit_pick_address)).getText().toString();
		    String f_pick_address_no = ((EditText) findViewById(R.id.edit_pick_address_no)).getText().toString();
		    String f_drop_address = ((EditText) findViewById(R.id.edit_drop_address)).getText().toString();
		    String f_drop_address_no = ((EditText) findViewById(R.id.edit_drop_address_no)).getText().toString(); 
	    	String f_drop_city = ((EditText) findViewById(R.id.edit_drop_city)).getText().toString();
	    	String f_descr = ((EditText) findViewById(R.id.edit_descr)).getText().toString();
	    	String f_pseudo_name = ((EditText) findViewById(R.id.edit_pseudo_name)).getText().toString();
	    	String f_phone = ((EditText)   findViewById(R.id.edit_phone)).getText().toString(); 
	    	
			TimePicker tpic = (TimePicker) findViewById(R.id.timePicker1);
			DatePicker dpic = (DatePicker) findViewById(R.id.datePicker1);
			
			Calendar calendar = Calendar.getInstance();

			// Calendar and DatePicker both count months from 0, so the month passes through
			// unchanged. Seconds are forced to 0; the milliseconds keep their current value but
			// are not part of the format below.
			calendar.set(	dpic.getYear(), 
							dpic.getMonth(), 
							dpic.getDayOfMonth(), 
							tpic.getCurrentHour(),
							tpic.getCurrentMinute(),
							0);

			// Formats in the device's default time zone, e.g. day 5 of the month at 14:05 gives
			// "...-05 14:05:00".
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dta = df.format(calendar.getTime());
	    	
	    	HashMap<String, String> alist = new HashMap<String, String>();
	    	// A fixed extra entry placed in every map alongside the form fields.
	    	alist.put("aa", "bb");
	    	alist.put("pick_city", f_pick_city);
	    	alist.put("pick_address", f_pick_address);
	    	alist.put("pick_address_no", f_pick_address_no);
	    	alist.put("drop_city", f_drop_city);
	    	alist.put("drop_address", f_drop_address);
	    	alist.put("drop_address_no", f_drop_address_no);
	    	alist.put("descr", f_descr);
	    	// Sent as a formatted string rather than as a Calendar.
	    	alist.put("pickup_date", dta);
	    	alist.put("pseudo_name", f_pseudo_name);
	    	alist.put("phone", f_phone);
	   
	       	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Job.this.getBaseContext()); 
        	SharedPreferences.Editor editor = sharedPref.edit();
	        editor.putString("f_pseudo_name", f_pseudo_name);
		    editor.putString("f_pick_city", f_pick_city);
	        // commit() writes synchronously before finish, so the next onCreate sees these values.
	        editor.commit();
	    	
	    	Bundle extras = new Bundle();
	
	    	// HashMap is Serializable, so the whole map travels under the single "HashMap" key.
	    	extras.putSerializable("HashMap", alist);

	    	// The extras are added to the launching intent itself, so its original extras, such as
	    	// city and coordinates, are returned with the map.
	    	intent.putExtras(extras);
	        setResult(RESULT_OK, intent);
	        Job.this.finish(); 
		}
	};	// mBWysylaj   

    View.OnClickListener mBAnuluj = new View.OnClickListener() 
	{
        @Override
        public void onClick(View v) 
        { 
    		// Cancel saves the same two fields as send, so whatever is typed survives a cancel as
    		// well.
    		b_show = false; 
	    	String f_pick_city = ((EditText) findViewById(R.id.edit_pick_city)).getText().toString();
	    	String f_pseudo_name = ((EditText) findViewById(R.id.edit_pseudo_name)).getText().toString();
	    	
	      	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Job.this.getBaseContext()); 
        	SharedPreferences.Editor editor = sharedPref.edit();
	        editor.putString("f_pseudo_name", f_pseudo_name);
		    editor.putString("f_pick_city", f_pick_city);
	        editor.commit();
        	
        	// The launching intent is returned unchanged, apart from any extras it already held.
        	setResult(RESULT_CANCELED, intent);
        	Job.this.finish(); 
		}
	};	// mBAnuluj    
    
   View.OnClickListener mBWiecej = new View.OnClickListener() 
	{
        @Override
        public void onClick(View v) 
        {
        	// Shows all seven hidden views at once; there is no listener that hides them again.
        	findViewById(R.id.textView11).setVisibility(View.VISIBLE);
        	findViewById(R.id.edit_drop_city).setVisibility(View.VISIBLE);
        	findViewById(R.id.edit_drop_address).setVisibility(View.VISIBLE);
        	findViewById(R.id.edit_drop_address_no).setVisibility(View.VISIBLE);
        	findViewById(R.id.textView8).setVisibility(View.VISIBLE);
        	findViewById(R.id.timePicker1).setVisibility(View.VISIBLE);
        	findViewById(R.id.datePicker1).setVisibility(View.VISIBLE);
		}        
   };	// mBWiecej  
   
    View.OnClickListener mBFocusTime  = new View.OnClickListener() 
	{
        @Override
        public void onClick(View v) 
        {
        	// Shows the listener's name as a short toast before moving focus to the time picker.
        	Toast.makeText(getApplicationContext(), " mBFocusTime ", Toast.LENGTH_SHORT ).show();

			TimePicker tpic = (TimePicker) findViewById(R.id.timePicker1);
        	tpic.requestFocus();
		}        
   };	// mBFocusTime  
   
    View.OnClickListener mBFocusDate  = new View.OnClickListener() 
	{
        @Override
        public void onClick(View v) 
        {
        	Toast.makeText(getApplicationContext(), " mBFocusDate ", Toast.LENGTH_SHORT ).show();

			DatePicker dpic = (DatePicker) findViewById(R.id.datePicker1);
        	// Focus is then requested for textView11 as well, straight after the date picker.
        	dpic.requestFocus();
        	
            ((TextView) findViewById(R.id.textView11)).requestFocus();
		}        
   };	// mBFocusDate  
   
    View.OnClickListener mBGPS = new View.OnClickListener() 
	{
        @Override
        public void onClick(View v) 
        { 
        	// Reads the secure setting that allows mock locations. A value of "0" means it is off,
        	// and any other value shows the warning.
        	String mock = Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        	
			if(mock.equals("0")==false)
			{
     		    Toast.makeText(getApplicationContext(), " GPS MOCK LOCATION ENABLED - wylacz pozorowanie/udawanie GPS w ustawieniach Android !!!!! ", Toast.LENGTH_SHORT).show();
			}
        }        
   };	// mBGPS

    /**
     * Sets every button text, hint and heading from FActivity.lang by fixed index. Hint 33 is
     * shared by both house-number fields, and textView11 gets a literal ". . .".
     */
    void ResetMenu()
    {
    	Button button = (Button)findViewById(R.id.buttonWysylaj);
    	button.setText(FActivity.lang.getText(29));
    	
    	button = (Button)findViewById(R.id.buttonAnuluj);
    	button.setText(FActivity.lang.getText(30));
    	
    	button = (Button)findViewById(R.id.buttonWiecej);
    	button.setText(FActivity.lang.getText(31));

    	button = (Button)findViewById(R.id.buttonAdresy);
    	button.setText(FActivity.lang.getText(47));
    	
    	EditText ed = (EditText)findViewById(R.id.edit_pick_city);
    	ed.setHint(FActivity.lang.getText(34));
    	
    	 ed = (EditText)findViewById(R.id.edit_pick_address);
    	ed.setHint(FActivity.lang.getText(32));
    	
    	 ed = (EditText)findViewById(R.id.edit_pick_address_no);
    	ed.setHint(FActivity.lang.getText(33));
    	
 	   	EditText ed2 = (EditText) findViewById(R.id.edit_drop_address);
 	   	ed2.setHint(FActivity.lang.getText(38));
 	   	
 	   	 ed2 = (EditText) findViewById(R.id.edit_drop_address_no);
        ed2.setHint(FActivity.lang.getText(33));
        
        ed2 = (EditText) findViewById(R.id.edit_drop_city);
        ed2.setHint(FActivity.lang.getText(39));
 	    
 	   	ed = (EditText)findViewById(R.id.edit_descr);
 	   	ed.setHint(FActivity.lang.getText(36));
 	   	
 	   	ed2 = (EditText) findViewById(R.id.edit_pseudo_name);
 	    ed2.setHint(FActivity.lang.getText(35));
 	   	
 	    ed2 = (EditText) findViewById(R.id.edit_phone);
 	    ed2.setHint(FActivity.lang.getText(37));
 	    
 	   	TextView tv = (TextView) findViewById(R.id.textViewHead);
    	tv.setText(FActivity.lang.getText(40));
    	
    	tv = (TextView) findViewById(R.id.textView8);
    	tv.setText(FActivity.lang.getText(41));
    	
    	tv = (TextView) findViewById(R.id.textView11);
    	tv.setText(". . .");
    }

    View.OnClickListener mBAdresy = new View.OnClickListener() 
	{
        @Override
        public void onClick(View v) 
        {  
        	// Set before leaving, so the onResume that follows the list's return keeps the form
        	// open.
        	Job.b_show = true; 
			// Clears the list's previous contents; the header and lines below are then added
			// before it starts.
			CDLista.RemoveAll();

			// dodajemy naglowek
	    	HashMap<String, String> alist = new HashMap<String, String>();
	    	// Header row: only col1 carries text, and the other three columns are empty.
	    	alist.put("col1", "adres");
	    	
	    	alist.put("col2", "");
	    	alist.put("col3", "");
	    	alist.put("col4", "");

	    	CDLista.AddHeader(alist);
			
			for(int i=0; i<FActivity.listAdresy.size(); i++)
			{
				Adresy old = FActivity.listAdresy.get(i);
    			HashMap<String, String> alist2 = new HashMap<String, String>();
    			// Summary row built by concatenation, e.g. pick_address "A", number "1", city "B"
    			// and drop_address "C" give "A 1 B ->C".
    			alist2.put("col1", 	old.pick_address + " " + old.pick_address_no + " " + old.pick_city + " ->" + old.drop_address );
    			alist2.put("col2", "");
    			alist2.put("col3", "");
    			alist2.put("col4", "");
    			// Holds the entry's position in FActivity.listAdresy, which onActivityResult
    			// expects back in the "return" extra.
    			alist2.put("idx", 		Integer.toString(i) );

    			CDLista.AddLine(alist2, 2);
			}	// for i
			
	    	Intent intent = new Intent(Job.this, CDLista.class);
	        Job.this.startActivityForResult( intent, GET_RESULT_funcListaAdresow );
        }        
   };	// mBAdresy     
    
}	// Job
