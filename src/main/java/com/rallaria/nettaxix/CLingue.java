/*
 * Keeps a table of UI strings indexed by numeric text id, each entry holding one string per
 * language slot, and returns the one for the current m_language. ReadFromFile fills the table from
 * the nlang raw resource read as windows-1250: it skips a header line, then splits each line on
 * semicolons into an id followed by per-language texts. dlg must be set before ReadFromFile runs.
 * InitDefault seeds two entries at construction, and lookups fall back to lower language slots
 * when the wanted one is empty.
 */
package com.rallaria.nettaxix;

import android.content.res.Resources;

import com.rallaria.nettaxix000.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//----------------------------------------
public class CLingue {
	FActivity dlg;
	public int m_language=0;
	CLingue()
	{
		m_language=0;//polish
		InitDefault();
	}
	//--------------------------------------
	public void setLanguage(int lang)
	{
		m_language=lang;
	}
	
	class CLingueItem{
		public ArrayList<String> arrayTxt=new ArrayList<String>();

		public String getTxt ( int lang ){
			String ret="";
			// Starts at the requested slot, or at the last stored one if fewer exist, and walks
			// down to the first non-empty string. Example: for ["", "Polski", ""] and lang 5 it
			// starts at 2, skips it as empty and returns "Polski". With nothing stored it returns
			// "".
			for ( int i=Math.min(arrayTxt.size()-1, lang); i>=0; i-- ) {
				ret = arrayTxt.get(i);
				if ( ret != null && ret.length()> 0 )
					break;
			}
			return ret;
		}

		void setTxt ( int lang, String txt ){
			arrayTxt.ensureCapacity(lang);
			// Pads with empty strings so that slot lang exists; the gaps read as empty and trigger
			// the fallback in getTxt.
			while ( arrayTxt.size()<=lang ){
				arrayTxt.add("");
			}
			arrayTxt.set(lang, txt);
		}
	}

	public ArrayList<CLingueItem> mapLingue = new ArrayList<CLingueItem>();

	public void SplitText(ArrayList<String> sa, String ss, char delim)
	{
	}
	
	void ReadFromFile() {
		InputStreamReader ireader = null;
		try {
			ireader = new InputStreamReader( dlg.getResources().openRawResource(R.raw.nlang), "windows-1250");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		BufferedReader bufferedReader = new BufferedReader(ireader);
		
		// skip the header line
		try {
			bufferedReader.readLine();
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		String line;
		String[] res;
		try {
			while ((line = bufferedReader.readLine()) != null) {
				res = line.split(";");
				List<String> arr = Arrays.asList(res);
				CLingueItem item = null;
				int index = 0;
				if (arr.size() > 0) {
					// The first field must be an integer id; a non-numeric value throws
					// NumberFormatException, which the IOException handler does not catch.
					index = Integer.parseInt(arr.get(0));

					while (mapLingue.size() <= index)
						mapLingue.add(null);

					// Merges into an entry already present, such as one from InitDefault, so its
					// other language slots survive unless this line overwrites them.
					if (mapLingue.size() > index) item = mapLingue.get(index);
					if (item == null) item = new CLingueItem();

					for (int k = 1; k < arr.size(); k++) {
						String inTxt = arr.get(k);
						// Column k of the line goes to language slot k, so file texts fill slots
						// from 1 upward and slot 0 keeps any earlier value.
						item.setTxt(k, inTxt);
					}
				}

				while (mapLingue.size() <= index)
					mapLingue.add(null);

				mapLingue.set(index, item);
			}
			bufferedReader.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	//-----------------------------------------
	String getText(int externalIndex){
		// Throws when the id is past the end of the table, and also fails on a null slot left by
		// the padding in ReadFromFile.
		return mapLingue.get(externalIndex).getTxt(m_language);
	}
	//-----------------------------------------
	void setText(int externalIndex, int language, String inTxt){
		CLingueItem item;
		if (externalIndex < mapLingue.size())  item = mapLingue.get(externalIndex);
		else                               item = new CLingueItem();

		item.setTxt(language, inTxt);

		// Pads with new empty items, so every id between the old size and externalIndex exists
		// afterwards.
		while (mapLingue.size() <= externalIndex)
        mapLingue.add(new CLingueItem());

		mapLingue.set(externalIndex, item);
	}
	//-----------------------------------------
	void InitDefault(){
		setText(      1,0,"Polski");
		setText(      5,0,"czekam na połączenie");
	}
}
