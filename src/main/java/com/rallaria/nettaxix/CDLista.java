/*
 * Shows a selectable list of rows under a separate one-row header list, both built from static
 * data that other code fills through RemoveAll, AddHeader and AddLine. Those helpers and the row
 * click handler share lockObject. onResume binds both lists to adapters through InitList, which
 * also hides the seek bar that onCreate set up. Tapping a row returns that row's "idx" value as
 * the "return" extra with RESULT_OK and closes the screen. The exit button finishes without
 * setting a result.
 */
package com.rallaria.nettaxix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rallaria.nettaxix000.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//----------------------------------------
public class CDLista extends Activity {
	public static final String TAG = "CDLista";

	/**
	 * Static so the static helpers and listeners reach the views of the current instance; both are
	 * reassigned on every onCreate.
	 */
	public static ListView list;
	public static ListView listhead;

	static class theLock{}
	public static theLock lockObject = new theLock();
	/**
	 * Body rows, each a map with col1..col5 and an idx key read on click; the adapter holds this
	 * same list object, not a copy.
	 */
	public static ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> myhlist = new ArrayList<HashMap<String, String>>();
	/**
	 * Number of cells MyListAdapter fills in every row; the latest AddLine call sets it for all
	 * rows.
	 */
	public static int maxcolums=0;
	public int m_progress = 0;

	//----------------------------------------
	@Override
	protected void onRestart() 
	{
		super.onRestart();
	}
	//----------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
		InitList();
    }
	//----------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlista);  

		list = (ListView)findViewById(R.id.ListView01A) ;
		listhead = (ListView)findViewById(R.id.ListView01Header) ;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); //show over lock screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
		int colo1=0x2E6040;
		// 0x002E6040 minus 0x01000000 wraps in two's complement to 0xFF2E6040, the same color made
		// opaque.
		if ( colo1 > 0 ) colo1  -= 1 << 24;// sets the alpha byte to 0xFF

		Button btnExit1= ((Button)findViewById(R.id.ButtonExit1));
		btnExit1.setOnClickListener(mBExitListener1);

		btnExit1.getBackground().setColorFilter(colo1, PorterDuff.Mode.MULTIPLY);
		btnExit1.setTextColor(0xFFFFFFFF);
		btnExit1.setTextSize(15);

		m_progress = 12;
		TextView text1 = ((TextView)findViewById(R.id.editTextSeek));
		text1.setTextSize(26);
		text1.setTypeface(null, Typeface.BOLD);
		text1.setTextColor(0xFFFFFFFF);
		text1.setText(Integer.toString(m_progress));
		//-------------------------------------
		SeekBar seek=((SeekBar)findViewById(R.id.seekBar1));
		// Range 0..40 starting at 12, with m_progress following the slider.
		seek.setMax(40);
		seek.setProgress(m_progress);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override 
			public void  onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				TextView text = ((TextView)findViewById(R.id.editTextSeek));
				text.setText(Integer.toString(progress));
				m_progress=progress;
			}
			@Override public void onStartTrackingTouch(SeekBar arg0) {}
			@Override public void onStopTrackingTouch(SeekBar arg0) {}
		});
		//-------------------------------------
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id)
			{
				HashMap<String, String> map;

				synchronized ( lockObject ){
					// The adapter hands back the HashMap stored in mylist at that position, read
					// under the same lock that AddLine and RemoveAll take.
					map = (HashMap<String, String>) list.getItemAtPosition(position);
				}

				// A row added without an idx key yields null here, and that null is what goes back
				// as the extra.
				String ID = map.get("idx");

				Intent returnIntent = new Intent();
				returnIntent.putExtra("return",ID);
				setResult(RESULT_OK,returnIntent);
				finish();
			}
		});
	}
	//----------------------------------------
	View.OnClickListener mBExitListener1 = new View.OnClickListener() {
		public void onClick(View v) {
           finish();
        }
    };
	//----------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 5 from request 2 is passed straight on to this screen's caller and the
		// screen closes; every other result is ignored.
		if(requestCode==2) {
			if ( resultCode==5 ) {
				setResult(5);
				finish();
			}
		}
	}
	//----------------------------------------
	public static void RemoveAll(){
		synchronized ( lockObject ){
			// Clears body and header together, so no header is left over from an earlier fill.
			mylist.clear();
			myhlist.clear();
		}
	}
	//----------------------------------------
	public static void AddHeader(HashMap<String, String> map){
		synchronized ( lockObject ){
			// The header list holds at most one row, because each call replaces the previous
			// header.
			myhlist.clear();
			myhlist.add(map);
		}
	}
	//----------------------------------------
	public static void AddLine(HashMap<String, String> map, int max_colums){//max colums on screen, is less from line elements, display only max_colums
		synchronized ( lockObject ){
			mylist.add(map);
			// The value must be at most 5, because only five cell ids exist, and every row must
			// contain col1 up to that count, because getView trims each value it reads.
			maxcolums = max_colums;
		}
	}
	//----------------------------------------
	public void InitList () {
		((SeekBar)findViewById(R.id.seekBar1)).setVisibility(View.GONE);
		TextView text1 = ((TextView)findViewById(R.id.editTextSeek));
		text1.setVisibility(View.GONE);
		text1.setKeyListener(null);
		text1.setEnabled(false);
		//-----------------------------------------------
		SimpleAdapter mSchedule;

		// Body and header use the same row layout and the same col1..col5 to CELL1..CELL5 mapping,
		// so header cells line up with body cells.
		int row_layout = R.layout.row_adresy;
		{
			List<String> cols = new ArrayList<String>();

			cols.add("col1");
			cols.add("col2");
			cols.add("col3");
			cols.add("col4");
			cols.add("col5");

			String[] arcols = new String[cols.size()];
			cols.toArray(arcols);
			// The body uses MyListAdapter so that only maxcolums cells are filled, at size 32; the
			// header below uses a plain SimpleAdapter that binds all five keys.
			mSchedule = new MyListAdapter( 
					this,
					mylist,
					row_layout,
					arcols,											//variable names 
					new int[] {R.id.CELL1, R.id.CELL2, R.id.CELL3, R.id.CELL4, R.id.CELL5}
					);		
			list.setAdapter(mSchedule);
			list.setTextFilterEnabled(true);
		}
		//-----------------------------------------------
		SimpleAdapter mhSchedule;

		{
			List<String> hcols = new ArrayList<String>();

			hcols.add("col1");
			hcols.add("col2");
			hcols.add("col3");
			hcols.add("col4");
			hcols.add("col5");

			String[] arhcols = new String[hcols.size()];
			hcols.toArray(arhcols);

			mhSchedule = new SimpleAdapter( 
					this,
					myhlist,
					row_layout,
					arhcols,
					new int[] {R.id.CELL1, R.id.CELL2, R.id.CELL3, R.id.CELL4, R.id.CELL5}
					);		
			listhead.setAdapter(mhSchedule);
			listhead.setTextFilterEnabled(true);
		}
	}
	// ==================================================================
	// ==================================================================
	private  static class MyListAdapter extends SimpleAdapter{
		private LayoutInflater inflater;
		private int itemLayoutId;
		List<HashMap<String, String>> dataSource;
		int [] myto;
		String [] myfrom;

		public MyListAdapter(Context context,
				List<HashMap<String, String>> items,
				int resource,
				String[] from,
				int[] to) {
			super(context, items, resource, from, to);

			inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
			itemLayoutId=resource;
			dataSource=items;
			myto=to;
			myfrom=from;
		}

		public View getView( int pos, View convertView,  ViewGroup parentView) {
			View view;

			// Reuses the recycled row view when one is given; otherwise it inflates a new one
			// without attaching it to the parent, as ListView expects.
			if ( convertView==null ){
				view = inflater.inflate(itemLayoutId,parentView,false);
			}
			else {
				view = convertView;
			}

			HashMap<String,String> hmap = dataSource.get(pos) ;
			// Example: with maxcolums 3, CELL1..CELL3 get the trimmed col1..col3 values and CELL4
			// and CELL5 are not touched by this loop.
			for ( int i=0; i<maxcolums; i++ ) {
				TextView textView = (TextView) view.findViewById(myto[i]);
				textView.setTextSize(32);
				String str = hmap.get(myfrom[i]);
				str=str.trim();
				textView.setText(str);
			}

			return view;
		}
	}
}
