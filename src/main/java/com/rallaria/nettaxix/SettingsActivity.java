/*
 * Builds the settings screen in code rather than from XML: one category holding a phone-number
 * text field and a Polish/English language list, whose values the framework saves under the
 * KEY_PREFERENCE_ constants in the default shared preferences. Summaries show values read from
 * FActivity when the screen is built.
 */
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

	/**
	 * Suppresses the warnings raised by the deprecated PreferenceActivity calls used below.
	 */
	@SuppressWarnings("deprecation")
	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		final PreferenceScreen root = this.getPreferenceManager()
				.createPreferenceScreen(this);

		// Dialog based preferences
		final PreferenceCategory dialogBasedPrefCat = new PreferenceCategory(
				this);
		dialogBasedPrefCat.setTitle("Ustaw");
		// The category must be attached to the root before preferences are added to it, because
		// adding a child needs the group to belong to a preference hierarchy.
		root.addPreference(dialogBasedPrefCat);

		final EditTextPreference phonePref = new EditTextPreference(this);
		phonePref.setDialogTitle(FActivity.lang.getText(17));
		phonePref.setKey(KEY_PREFERENCE_myphone);
		phonePref.setTitle(FActivity.lang.getText(18));
		phonePref.setDefaultValue("");
		phonePref.setSummary(FActivity.strMyPhone);
		dialogBasedPrefCat.addPreference(phonePref);

		final ListPreference langPref = new ListPreference(this);
		final CharSequence langNames[] = { "Polish", "English" };
		// ListPreference stores the selected entry value string, so "1" or "2" is saved, matching
		// the 1-based language numbering.
		final CharSequence langValues[] = { "1", "2" };
		langPref.setEntries(langNames);
		langPref.setEntryValues(langValues);

		langPref.setDialogTitle("Language");
		langPref.setKey(KEY_PREFERENCE_lang);
		langPref.setTitle("Language/Jezyk");
		// language values are 1-based
		langPref.setSummary(langNames[FActivity.language - 1]);
		// With nothing stored yet, the list starts on Polish.
		langPref.setDefaultValue("1");
		dialogBasedPrefCat.addPreference(langPref);

		return root;
	}
	
}
