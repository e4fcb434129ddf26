/*
 * Lets the user write a text message, pick its recipient and hand both back to the calling screen.
 * The recipient starts as "centrala" with index 0 and can be changed through a single-choice
 * dialog opened by the ButtonDO button. Confirming puts adresat, n_adresat, str_Msg and an empty
 * returnedData into the launch intent and returns it with RESULT_OK. Cancelling finishes without
 * setting a result. Button captions and the input hint come from the shared FActivity.lang table.
 */
package com.rallaria.nettaxix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallaria.nettaxix000.R;

//----------------------------------------
public class CDMessage extends Activity {
	public static final String TAG = "CDMessage";
	Intent intent;
	public String m_adresat;
	public int m_n_adresat=0;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.dmessage);

		m_adresat="centrala";
		TextView text2 = (TextView)findViewById(R.id.TextView01);	
		text2.setText(m_adresat);

		intent = getIntent();
		// The caller's "Header" extra becomes the title text shown in textViewHead.
		String header = intent.getStringExtra("Header");
		//-------------------------
		((Button)findViewById(R.id.ButtonTAK)).setOnClickListener(mBTAKListener1);
		((Button)findViewById(R.id.ButtonNIE)).setOnClickListener(mBNIEListener1);
		((Button)findViewById(R.id.ButtonDO)).setOnClickListener(mBDOListener1);
		
		((TextView)findViewById(R.id.textViewHead)).setText(header);
		((TextView)findViewById(R.id.textViewHead)).setTextSize(25);
		((TextView)findViewById(R.id.textViewHead)).setTextColor(0xFFFFFFFF);

		{
		Button button = (Button) findViewById(R.id.ButtonTAK);
		button.getBackground().setColorFilter(0xFF00A000, PorterDuff.Mode.MULTIPLY);
		button.setTextColor(0xFFFFFFFF);
		button.setTextSize(15);
		// These literal captions are temporary: ResetMenu at the end of onCreate replaces them.
		button.setText("TAK - wyslij");
		}
		
		{
		Button button = (Button) findViewById(R.id.ButtonNIE);
		button.getBackground().setColorFilter(0xFF960000, PorterDuff.Mode.MULTIPLY);
		button.setTextColor(0xFFFFFFFF);
		button.setTextSize(15);
		button.setText("Anuluj");
		}
		
		{
			Button button = (Button) findViewById(R.id.ButtonDO);
			button.getBackground().setColorFilter(0xFF05379E, PorterDuff.Mode.MULTIPLY);
			button.setTextColor(0xFFFFFFFF);
			button.setTextSize(15);
		}
		// Must come after the button setup above, since it overwrites those captions with entries
		// 29 and 30 and sets the hint from entry 43 of the language table.
		ResetMenu();
	}
	//----------------------------------------
	View.OnClickListener mBTAKListener1 = new View.OnClickListener() {
		public void onClick(View v) {
			EditText ed = (EditText)findViewById(R.id.EditText01);
			Editable str = ed.getText();
			String str_Msg = str.toString();
			//----
			intent.putExtra("adresat", m_adresat);
			// The result reuses the Intent this screen was started with, so the caller's own
			// extras, such as Header, come back alongside these.
			intent.putExtra("n_adresat", m_n_adresat);
			intent.putExtra("str_Msg", str_Msg);
           //------------------
           intent.putExtra("returnedData","");
           setResult(RESULT_OK,intent);
           finish();
        }
    };
//----------------------------------------
	View.OnClickListener mBNIEListener1 = new View.OnClickListener() {
		public void onClick(View v) {
           finish();
        }
    };
	//----------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	//----------------------------------------
	View.OnClickListener mBDOListener1 = new View.OnClickListener() {
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(CDMessage.this);
			builder.setTitle("Do kogo wysylasz wiadomosc ?");
             final CharSequence[] choiceList = {
            	     "centrala", "kierowca" };
             int selected = -1; // does not select anything
             builder.setSingleChoiceItems(choiceList, selected, 
            	     new DialogInterface.OnClickListener() {
            	         @Override
            	         public void onClick(DialogInterface dialog, int which) {
            	         // which is the tapped row index: 0 is centrala and 1 is kierowca, and
            	         // that index is what n_adresat reports.
            	         if (which >= 0) {
            	        	 m_n_adresat = which;
            	             m_adresat = choiceList[which].toString();
            	             TextView text2 = (TextView)findViewById(R.id.TextView01);	
            	     		 text2.setText(m_adresat);
            	     		}
            	         // Dismissing after the first tap makes the dialog a one-tap chooser.
            	         dialog.dismiss();
            	         }
            	     }
            	 );
			
		  AlertDialog alert = builder.create();
		  alert.show();
        }
    };
    //----------------------------------------
    void ResetMenu(){
    	// FActivity.lang must already hold entries 29, 30 and 43, because getText indexes its
    	// table directly.
    	Button buttonB = (Button)findViewById(R.id.ButtonTAK);
		buttonB.setText(FActivity.lang.getText(29));
		//-------------
		Button buttonE = (Button)findViewById(R.id.ButtonNIE);
		buttonE.setText(FActivity.lang.getText(30));
		//-------------
		EditText ed = ((EditText)findViewById(R.id.EditText01));
		ed.setHint(FActivity.lang.getText(43));
    }
}
