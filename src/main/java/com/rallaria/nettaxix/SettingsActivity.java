package com.rallaria.nettaxix;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public class SettingsActivity extends PreferenceActivity {

	public static final String KEY_PREFERENCE_zgoda_tel = "zgodatel";
	public static final String KEY_PREFERENCE_zgoda_gps = "zgodagps";
	public static final String KEY_PREFERENCE_aktualizuj = "aktu";

	public static final String KEY_PREFERENCE_lang = "lang";
	public static final String KEY_PREFERENCE_myphone = "myphone";
	public static final String KEY_PREFERENCE_klucz1 = "klucz1";
	public static final String KEY_PREFERENCE_klucz2 = "klucz2";
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPreferenceScreen(createPreferenceHierarchy());
	}

	@SuppressWarnings("deprecation")
	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		final PreferenceScreen root = this.getPreferenceManager()
				.createPreferenceScreen(this);

		// Dialog based preferences
		final PreferenceCategory dialogBasedPrefCat = new PreferenceCategory(
				this);
		dialogBasedPrefCat.setTitle("Ustaw");
		root.addPreference(dialogBasedPrefCat);

		final EditTextPreference editTextPref1 = new EditTextPreference(this);
		editTextPref1.setDialogTitle(FActivity.lang.getText(17));
		editTextPref1.setKey(KEY_PREFERENCE_myphone);
		editTextPref1.setTitle(FActivity.lang.getText(18));
		editTextPref1.setDefaultValue("");
		editTextPref1.setSummary(FActivity.strMyPhone);
		dialogBasedPrefCat.addPreference(editTextPref1);

		final ListPreference listPref4 = new ListPreference(this);
		final CharSequence vv41[] = { "Polish", "English" };
		final CharSequence vv42[] = { "1", "2" };
		listPref4.setEntries(vv41);
		listPref4.setEntryValues(vv42);

		listPref4.setDialogTitle("Language");
		listPref4.setKey(KEY_PREFERENCE_lang);
		listPref4.setTitle("Language/Jezyk");
		// language values are 1-based
		listPref4.setSummary((CharSequence) vv41[FActivity.language - 1]);
		listPref4.setDefaultValue("1");
		dialogBasedPrefCat.addPreference(listPref4);

		return root;
	}
	
}
