/*
 * Runs the main screen of a taxi-ordering client: a map with a draggable pickup marker, a row of
 * buttons and a scrolling text area. Each button builds a key/value request, and putCommonRequest
 * stamps it with the client code, phone, session key and GPS position. An HTTPPostTask or
 * HTTPRevGeoTask then sends it through WebCaller off the UI thread. Replies carry display text
 * under "MSG" and a new session key under "NK", which is persisted before the text is shown in
 * TxtView. The order and message screens (Job, CDMessage) come back through onActivityResult,
 * keyed by the GET_RESULT codes, while programHandler reacts to pushed commands by moving the car
 * marker, opening a reply screen or installing an update. Static fields (dlg, gps_*, listAdresy,
 * lang, listenerGPS) are shared state, and onCreate must set dlg and context before any task or
 * GCM call runs.
 */
package com.rallaria.nettaxix;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.rallaria.nettaxix.util.SystemUiHider;
import com.rallaria.nettaxix000.BuildConfig;
import com.rallaria.nettaxix000.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Odpowiada za mapke, buttony i wysylanie informacji do dispatchera.
 */
public class FActivity extends Activity {

    /**
     * Whether the system UI is hidden automatically after {@link #AUTO_HIDE_DELAY_MILLIS}.
     */
    private static final boolean AUTO_HIDE = true;

    /**
     * Created lazily from the application context by registerInBackground or TestGCM on their
     * first call, then reused by both.
     */
    GoogleCloudMessaging gcm;
    /**
     * The delay in milliseconds after which the system UI is hidden. There is no reason you can't have a zero delay, but this can be useful when you want the system UI to time out shortly after the last interaction so that
     * the UI can cooperate with the screen timeout.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 9000;
    /**
     * Log tag used by the GCM helpers and by the install branch of programHandler.
     */
    public static final String TAG = "FActivity NETTAXI";



    /**
     * Key under which storeRegistrationId saves the versionCode. getRegistrationId compares that
     * value with the running version to decide whether a stored id is still usable.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final boolean TOGGLE_ON_CLICK = true;
    /**
     * Passed unchanged to SystemUiHider.getInstance in onCreate; its meaning is defined by
     * SystemUiHider.
     */
    private static final int HIDER_FLAGS = 6;

    final boolean b_gcm_messaging_isActive = true;
    //ostatnie zmienne
    static public FActivity dlg=null;
    /**
     * Consent flags read by onCreate and by the settings branch of onActivityResult. GetPrefs sets
     * both to true every time it runs, so once it has run the consent checks pass.
     */
    static public boolean prefs_b_zgoda_gps=false;
    static public boolean prefs_b_zgoda_tel=false;
    /**
     * Mirrors the stored update preference. When GetPrefs finds it set, it clears the flag in
     * storage first and then starts one package download, so a single tick in settings triggers
     * exactly one download.
     */
    static public boolean prefs_b_aktualizuj=false;

    /**
     * Client code sent as "in1", used by WypiszInfoStart to pick display text and used to build
     * the update package name. onCreate replaces this initial value with BuildConfig.KLIE before
     * any of those run.
     */
    String STR_KLIENT = "090575";

    /**
     * Phone number shared statically with other classes. GetPrefs reloads it from preferences
     * keeping only digits and dots, so whatever onCreate put here earlier ends up replaced by the
     * filtered stored value.
     */
    static public String strMyPhone ="";
    final String   STR_SRV  = "http://www.dispatch-service.example/p/app.php";
    /**
     * Channel, version and protocol values, sent unchanged as "chn", "ver" and "pro" with every
     * request built by putCommonRequest.
     */
    final String   STR_CHNL = "1";
    final String   STR_VER  = "1";
    final String   STR_PRO  = "1";
    /**
     * Session key sent as "kkk". UpdateNek replaces it whenever a reply carries an "NK" value of
     * at least two characters, and onCreate and onResume reload it from default preferences.
     */
    String f_nek = "";


    /**
     * Dispatch phone numbers dialled by the Dzwon button. They are filled from the "CALLCEN" and
     * "CALLCEN2" fields of a status reply and persisted, and the button refuses to dial until the
     * first holds at least three characters.
     */
    public String strCallcen = "";
    public String strCallcen2 = "";
    /**
     * Greeting text taken from the "hello" field of a status reply and appended to the Info screen
     * text.
     */
    public String strHello = "";

    /**
     * Last car coordinates from a status reply, kept as text. Each holds "0" when the reply
     * omitted the field, which the distance code then treats as unknown.
     */
    String car_long="";
    String car_latt="";


    /**
     * The instance of the {@link SystemUiHider} for this activity.
     */
    private SystemUiHider mSystemUiHider;

    /**
     * Language number parsed in GetPrefs from the language preference and handed to
     * lang.setLanguage.
     */
    static public int language=1;

    /**
     * Text table shared across the app. lang.getText(n) supplies button labels and screen headers,
     * and onCreate points lang.dlg at this activity before reading the table's file.
     */
    static public CLingue lang = new CLingue();

    /**
     * Saved address history. Because it is static, a second onCreate in the same process skips
     * reloading the file. SaveAdr(request) changes it in memory only, and SaveAdr() writes it out.
     */
    static public ArrayList<Adresy> listAdresy = new ArrayList<Adresy>();

    /**
     * Pickup marker the user can drag. When present, its position replaces the GPS position for
     * new orders and is included when the camera is fitted by the GPS button or by car updates.
     */
    Marker marker_start; //marker na mapie
    /**
     * Car marker created by the first "cmd_car_toast" message and moved by each later one.
     */
    Marker marker_car;


    /**
     * Latest GPS values. Nothing in this class assigns them, so they stay 0 until another class
     * writes them. Several checks here treat a latitude or longitude of exactly 0 as no position.
     */
    static public float     gps_speed        = 0;
    static public float     gps_speed_knot   = 0;
    static public float     gps_bearing      = 0;
    static public float     gps_accuracy     = 0;
    static public double    gps_longitude    = 0;
    static public double    gps_lattitude    = 0;
    /**
     * Single GPS listener for the process. onCreate starts it only when permissions are granted;
     * onDestroy stops and clears it so the next onCreate starts a new one.
     */
    static public ListenerGPS listenerGPS = null;

    /**
     * Application context, set at the start of onCreate. getIMEI, the GCM helpers and the status
     * reply use it, so none of them may run before onCreate.
     */
    Context context;
    /**
     * Gives each upstream test message a distinct id. It is incremented atomically because the
     * send runs on a background thread.
     */
    AtomicInteger msgId = new AtomicInteger();
    /**
     * Current GCM registration id, "" when there is none. It is sent as "andregid" with new orders
     * and status requests, so those may carry an empty value.
     */
    String regid = "";
    /**
     * Sender id used both to register and as the prefix of the upstream address in TestGCM.
     */
    String SENDER_ID="YOUR_GCM_SENDER_ID";

    /**
     * Request code linking the requestPermissions call in checkPermissions to the matching case in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * Path the downloaded package is written to. It is set before each download so the
     * "cmd_install" branch of programHandler opens the same file.
     */
    public String m_strUpdFolder="";  //full file name downloaded from web


    //zmienne do zoomowania tekstu po dwoch kliknieciach
    int nCenteFontNo  = 3;
    /**
     * Text size derived from nCenteFontNo as n*6+2. onCreate and onResume recompute it from the
     * stored step (default 3 gives 20), so this initial 17 is replaced before first use.
     */
    int nCenteFontNoSize  = 17;

    //zmeinne do obslugi mapy google
    GoogleMap mMap=null;

    public final static String EXTRA_MESSAGE = "message";


    static class theLock {

    }

    static public theLock            cs = new  FActivity.theLock();


    /**
     * Command string compared in programHandler.
     */
    static public final String cmd_handler = "cmd_upd";

    public static final String PROPERTY_REG_ID     = "registration_id";
    /**
     * Request code handed to the Play Services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request codes for startActivityForResult. Each value selects one branch of onActivityResult,
     * so they must stay distinct from each other and from the permission code.
     */
    public final static int GET_REQUEST_CODE_PREFERENCES = 14;
    public final static int GET_RESULT_funcZlecenie = 1;
    public final static int GET_RESULT_funcWiadomo = 15;
    public final static int GET_RESULT_funcOpinia = 16;

    /**
     * Reverse-geocodes one point off the UI thread while a cancelable spinner is shown. execute
     * takes longitude first and latitude second, and the result map stays empty when either is
     * exactly 0.
     */
    private class HTTPRevGeoTask extends AsyncTask<Double, Integer, Map<String,String>> {
        /**
         * Built in the field initializer from the static dlg, so dlg must already point at a live
         * activity whenever a task is constructed; onCreate and onResume set it.
         */
        protected ProgressDialog progressDialog = new ProgressDialog(dlg);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCancelable(true);
            progressDialog.setTitle("waiting...");
            progressDialog.setMessage("czekaj");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();
        }
        @Override
        protected Map<String , String> doInBackground(Double... request) {
            Map<String, String> response = new HashMap<String , String>();
            double gps_longitude=request[0];
            double gps_lattitude=request[1];
            // A zero in either coordinate means no position, so the lookup is skipped and the
            // caller receives an empty map rather than null.
            if (gps_longitude != 0 && gps_lattitude != 0) {
                WebCaller wc = new WebCaller();
                // WebCaller fills response with address parts. The new-order listener reads
                // "city", "road", "construction" and "house_number" and turns absent ones into "".
                wc.procRevGeo(getApplicationContext(), response, gps_longitude, gps_lattitude);
            }
            return response;
        }
        @Override
        protected void onPostExecute(Map<String, String> response) {
            // Callers override onPostExecute without calling super, so every override dismisses
            // the dialog itself.
            progressDialog.dismiss();
        }
    }

    /**
     * Sends one request map to the server off the UI thread. Only the first map passed to execute
     * is used. The reply map reaches onPostExecute, which each caller overrides to show or store
     * the fields.
     */
    private class HTTPPostTask extends AsyncTask<Map<String, String> , Integer, Map<String, String> > {
        protected ProgressDialog progressDialog = new ProgressDialog(dlg);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCancelable(true);
            progressDialog.setTitle("waiting...");
            progressDialog.setMessage("czekaj");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();
        }
        @Override
        protected Map<String , String> doInBackground(Map<String, String>... request) {
            Map<String, String> response = new HashMap<String , String>();
            WebCaller wc = new WebCaller();
            // procCmd receives the request and an empty map to populate with reply fields such as
            // "MSG", "NK" and the status coordinates.
            wc.procCmd(getApplicationContext(),request[0],response);
            return response;
        }
        @Override
        protected void onPostExecute(Map<String ,String> response) {
            progressDialog.dismiss();
        }
    }

    /**
     * Adds the identity and position fields every command carries, overwriting any same-named keys
     * already present. Callers add "cmd" before or after this, which works either way because none
     * of these keys is "cmd".
     */
    void putCommonRequest(Map<String, String> request) {
        request.put("in1", STR_KLIENT);
        request.put("phone", strMyPhone);
        request.put("kkk", f_nek);
        request.put("chn", STR_CHNL);
        request.put("ver", STR_VER);
        request.put("pro", STR_PRO);
        // "%+3.6f" always prints a sign and six decimals, so 50.061234 becomes "+50.061234". The
        // decimal separator follows the device's default locale.
        request.put("GPS_latt", String.format("%+3.6f", gps_lattitude));
        request.put("GPS_long", String.format("%+3.6f", gps_longitude));
        // Accuracy gets one decimal with a sign, so 4.2 becomes "+4.2".
        request.put("GPS_dop",  String.format("%+3.1f", gps_accuracy));
        // Device description from getPDAInfo, sent with every request.
        request.put("device", getPDAInfo());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GET_REQUEST_CODE_PREFERENCES) {
            // After settings close, preferences are reloaded. Settings reopen when the filtered
            // phone has fewer than three characters, so "12" loops back. ResetMenu then relabels
            // buttons in case the language changed.
            GetPrefs();
            if (!(prefs_b_zgoda_tel && prefs_b_zgoda_gps)) {
                Toast.makeText(getApplicationContext(), "Aby używać tego programu wyraź zgodę na wysyłanie Twojego nr telefonu oraz Twojej pozycji GPS", Toast.LENGTH_SHORT).show();
                StartSett();
            }

            if (strMyPhone == null) {
                Toast.makeText(getApplicationContext(), "Wpisz swój nr telefonu", Toast.LENGTH_SHORT).show();
                StartSett();
            } else if (strMyPhone.length()<3) {
                Toast.makeText(getApplicationContext(), "Wpisz swój nr telefonu", Toast.LENGTH_SHORT).show();
                StartSett();
            }
            ResetMenu();
        }
        if (requestCode == GET_RESULT_funcZlecenie && resultCode == Activity.RESULT_OK) {
            WypiszPoczekaj();
            // The order screen returns its fields as a serialized HashMap under "HashMap"; without
            // that bundle nothing is sent.
            Bundle bundle = data.getExtras();
            if(bundle != null)
            {
                HashMap<String, String> request = (HashMap<String, String>)bundle.getSerializable("HashMap");
                // Addresses are copied into the history, and the file is rewritten, before
                // request-only keys are added. As a result "cmd", "andregid" and the common fields
                // never reach the saved entry.
                SaveAdr(request);
                SaveAdr();
                request.put("cmd", "ncz1");
                request.put("andregid", regid);
                // Common fields go in last, so they override any same-named keys that came from
                // the order screen.
                putCommonRequest(request);
                new HTTPPostTask() {
                    @Override
                    protected void onPostExecute(Map<String ,String> response) {
                        progressDialog.dismiss();
                        String out = response.get("MSG");
                        String newk = response.get("NK");
                        // The new key is persisted before the message is displayed, so the next
                        // request already carries it.
                        UpdateNek(newk);
                        Intent myintent = new Intent(FActivity.this, TxtView.class);
                        myintent.putExtra("display", out);
                        startActivity(myintent);
                    }
                }.execute(request);
            }
        }
        if (requestCode == GET_RESULT_funcWiadomo && resultCode == Activity.RESULT_OK) {
            WypiszPoczekaj();
            Map<String, String> request = new HashMap<String, String>();
            // The composer returns the recipient number and text; a missing recipient is sent as
            // "0".
            Integer m_n_adresat = data.getIntExtra("n_adresat",0);
            String str_Msg = data.getStringExtra("str_Msg");
            putCommonRequest(request);
            request.put("cmd", "messgb");
            request.put("where", m_n_adresat.toString());
            request.put("descr", str_Msg);
            // The same "tst" value is sent unchanged with both message kinds.
            request.put("tst", "spec111");
            new HTTPPostTask() {
                @Override
                protected void onPostExecute(Map<String ,String> response_in) {
                    progressDialog.dismiss();
                    String out = response_in.get("MSG");
                    String newk = response_in.get("NK");
                    UpdateNek(newk);
                    // The hint points the user to Status, the only button that fetches pending
                    // replies.
                    out += "\nNaciśnij Status aby sprawdzić wiadomości lub stan zlecenia.";
                    Toast.makeText(getApplicationContext(),out,Toast.LENGTH_LONG).show();
                }
            }.execute(request);

        }
        // Mirrors the message branch but sends "messgop", so the server can tell a review from a
        // plain message.
        if (requestCode == GET_RESULT_funcOpinia && resultCode == Activity.RESULT_OK) {
            WypiszPoczekaj();
            Map<String, String> request = new HashMap<String, String>();
            Integer m_n_adresat = data.getIntExtra("n_adresat",0);
            String str_Msg = data.getStringExtra("str_Msg");
            putCommonRequest(request);
            request.put("cmd", "messgop");
            request.put("where", m_n_adresat.toString());
            request.put("descr", str_Msg);
            request.put("tst", "spec111");
            new HTTPPostTask() {
                @Override
                protected void onPostExecute(Map<String ,String> response_in) {
                    progressDialog.dismiss();
                    String out = response_in.get("MSG");
                    String newk = response_in.get("NK");
                    UpdateNek(newk);
                    out += "\nNaciśnij Status aby sprawdzić wiadomości lub stan zlecenia.";
                    Toast.makeText(getApplicationContext(),out,Toast.LENGTH_LONG).show();
                }
            }.execute(request);

        }
    }

    /**
     * Stores a new session key in default preferences and in f_nek. Null or one-character values
     * are ignored, so a reply without "NK" keeps the current key. commit writes synchronously
     * before returning.
     */
    void UpdateNek(String new_nek) {
        if (new_nek ==null) return;
        if (new_nek.length()>1) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("nek", new_nek);
            editor.commit();
            f_nek= new_nek;
        }
    }

    /**
     * Same pattern for the first dispatch number. Values shorter than two characters leave both
     * the stored and the in-memory number as they were.
     */
    void UpdateCallcen(String callcen) {
        if (callcen ==null) return;
        if (callcen.length()>1) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("callcen", callcen);
            editor.commit();
            strCallcen = callcen;
        }
    }

    /**
     * Same pattern for the second dispatch number, which decides whether Dzwon dials directly or
     * offers a choice.
     */
    void UpdateCallcen2(String callcen2) {
        if (callcen2 ==null) return;
        if (callcen2.length()>1) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("callcen2", callcen2);
            editor.commit();
            strCallcen2 = callcen2;
        }
    }

    /**
     * Writes the phone under the settings key, so the settings screen shows it and GetPrefs reads
     * it back. onCreate uses it when the SIM reports a line number.
     */
    void UpdateMyPhone(String mytel) {
        if (mytel ==null) return;
        if (mytel.length()>1) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(SettingsActivity.KEY_PREFERENCE_myphone, mytel);
            editor.commit();
            strMyPhone = mytel;
        }
    }

    /**
     * Persists the greeting only when it has at least two characters; callers may already have
     * placed a shorter value in strHello.
     */
    void UpdateHello(String myhello) {
        if (myhello ==null) return;
        if (myhello.length()>1) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("hello", myhello);
            editor.commit();
            strHello = myhello;
        }
    }

    /**
     * Opens SettingsActivity for a result, so the settings branch of onActivityResult re-validates
     * the phone when it closes.
     */
    void StartSett() {
        Intent launchPreferencesIntent = new Intent().setClass(this, SettingsActivity.class);
        startActivityForResult(launchPreferencesIntent,GET_REQUEST_CODE_PREFERENCES);
    }

    /**
     * Reloads the language, update flag and phone from default preferences. The language value
     * must parse as an integer, otherwise parseInt throws NumberFormatException.
     */
    void GetPrefs() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        prefs_b_zgoda_gps= true;
        prefs_b_zgoda_tel =true;
        String s_langmode	= sharedPref.getString(SettingsActivity.KEY_PREFERENCE_lang, "1");
        language = Integer.parseInt(s_langmode);
        lang.setLanguage(language);
        prefs_b_aktualizuj	= sharedPref.getBoolean(SettingsActivity.KEY_PREFERENCE_aktualizuj,false);
        strMyPhone =sharedPref.getString(SettingsActivity.KEY_PREFERENCE_myphone, "");
        if (strMyPhone == null) strMyPhone = "";
        // Keeps only digits and dots: "+48 600-100-200" becomes "48600100200".
        strMyPhone =strMyPhone.replaceAll("[^0-9.]","");
        // One-shot update: the flag is cleared in storage before the download starts, so the later
        // GetPrefs calls from onCreate, onResume and the settings result do not repeat it.
        if  (prefs_b_aktualizuj) {
            prefs_b_aktualizuj = false;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(SettingsActivity.KEY_PREFERENCE_aktualizuj, false);
            editor.commit();
            // The package name is built from the client code, and the file goes to the app's
            // external files directory as nt.apk.
            String adress="http://www.dispatch-service.example/nt" + STR_KLIENT + ".apk";
            DownloadFile df=  new DownloadFile();
            df.m_strUpdFolder= getExternalFilesDir(null) + "/nt.apk";
            m_strUpdFolder= df.m_strUpdFolder;
            df.execute(adress);
        }
    }

    /**
     * Great-circle distance in whole metres, truncated toward zero. It returns 0 whenever any
     * coordinate lies within ±0.0001 of zero, treating that point as missing. For example, 2.2225
     * km becomes 2222.
     */
    long get_odleglosc_m(double start_dlattit,double start_dlongit,double dlattit,double dlongit) {
        double odl1 = haversine_km(start_dlattit, start_dlongit, dlattit, dlongit) * 1000;
        if ((start_dlattit <0.0001 && start_dlattit > -0.0001) || (start_dlongit <0.0001 && start_dlongit > -0.0001)) odl1 = 0; //zwroc 0 jesli blad danych
        if ((dlattit < 0.0001 && dlattit > -0.0001) || (dlongit < 0.0001 && dlongit > -0.0001)) odl1 = 0;
        return (long) odl1;
    }

    /**
     * Haversine formula with a degrees-to-radians factor of π/180 and a radius of 6367 km. For
     * (50.00, 19.00) to (50.02, 19.00): dlat=0.00034907, a≈3.046e-8, c≈0.00034907, result ≈2.2225
     * km.
     */
    static double haversine_km(double lat1, double long1, double lat2, double long2) {
        double d2r = 0.017453292519943295769236907684886;
        double dlong = (long2 - long1) * d2r;
        double dlat = (lat2 - lat1) * d2r;
        double a = Math.pow(Math.sin(dlat/2.0), 2) + Math.cos(lat1*d2r) * Math.cos(lat2*d2r) * Math.pow(Math.sin(dlong/2.0), 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        // c is the central angle in radians; multiplying by the radius gives kilometres.
        return 6367 * c;
    }

    /**
     * Shows a wait notice in the text area at the current font size before a network call. The
     * buttons are not disabled meanwhile, hence the notice asks the user not to press them.
     */
    void WypiszPoczekaj () {
        String out="\n\nTransmisja - poczekaj na odpowiedź z internetu.\n\nNie naciskaj przycisków, aż pojawi się nowy komunikat.";
        TextView contentTxt = (TextView) findViewById(R.id.textScroll);
        contentTxt.setTextSize(nCenteFontNoSize);
        contentTxt.setText(out);
    }

    /**
     * Empties the text area after a reverse-geocode reply, resizing it to the current font size.
     */
    void WypiszCLS () {
        String out="";
        TextView contentTxt = (TextView) findViewById(R.id.textScroll);
        contentTxt.setTextSize(nCenteFontNoSize);
        contentTxt.setText(out);
    }

    /**
     * Returns a device identifier: the telephony device id, else ANDROID_ID, else the literal
     * "imei unknown". It also shows the value in a toast. It needs context, which onCreate sets.
     */
    String getIMEI() {
        String identifier = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
            identifier = tm.getDeviceId();
        if (identifier == null || identifier .length() == 0)
            identifier = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (identifier == null || identifier.length() == 0) {
            identifier = "imei unknown";
        }
        Toast.makeText(this,identifier,Toast.LENGTH_SHORT).show();
        return identifier;
    }

    /**
     * Joins six Build fields with ", " into one description string.
     */
    String getPDAInfo() {
        return Build.MODEL+", "+Build.PRODUCT+", "+Build.MANUFACTURER+", "+Build.DISPLAY+", "+Build.DEVICE+", "+Build.ID;
    }

    /**
     * Picks a display name and city line from the first three characters of STR_KLIENT, defaulting
     * to "Taxi" and no cities when none match. It builds name, newline, lang text 46, name again,
     * cities, then writes this to the text area and returns it. substring throws if the code is
     * shorter than three characters.
     */
    String WypiszInfoStart() {
        String nazwafprompt ="Taxi";
        String miasta="";
        if (STR_KLIENT.substring(0,3).equals("019")) {
            nazwafprompt ="Alpha Cars";
            miasta+="\n\nChorzów, Świetochłowice, Siemianowice i okolice";
        }
        if (STR_KLIENT.substring(0,3).equals("021")) {
            nazwafprompt ="Beta Cars";
            miasta+="\nGdańsk, Tczew";
        }
        if (STR_KLIENT.substring(0,3).equals("042")) {
            nazwafprompt ="Gamma Cars";
            miasta+="\nRybnik, Żory, Jastrzębie Zdrój, Wodzisław Śląski oraz Racibórz";
        }
        if (STR_KLIENT.substring(0,3).equals("034")) {
            nazwafprompt ="Delta Cars";
            miasta+="\nGdańsk Sopot Gdynia";
        }
        if (STR_KLIENT.substring(0,3).equals("054")) {
            nazwafprompt ="Epsilon Cars";
            miasta+="\nGdańsk Sopot Gdynia";
        }
        if (STR_KLIENT.substring(0,3).equals("055")) {
            nazwafprompt ="Zeta Cars";
            miasta+="\nElbląg";
        }
        if (STR_KLIENT.substring(0,3).equals("056")) {
            nazwafprompt ="Eta Cars";
            miasta+="\nZamość";
        }
        if (STR_KLIENT.substring(0,3).equals("079")) {
            nazwafprompt ="Theta Cars";
            miasta+="\nGliwice, Zabrze, okolice";
        }
        String prompt ="";
        prompt+= nazwafprompt;
        prompt+="\n"+lang.getText(46);
        prompt+=nazwafprompt;
        prompt+=miasta;
        ((TextView) findViewById(R.id.textScroll)).setText(prompt);
        return prompt;
    }


    /**
     * Placeholder; the registration ID is not sent anywhere.
     */
    private void sendRegistrationIdToBackend() {}

    /**
     * Stores the registration ID and the app versionCode in the application's {@code SharedPreferences}.
     *@param context
     *            application's context.
     * @param regId
     *            registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        // The version is stored next to the id so getRegistrationId can discard the id after an
        // app update.
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // Null and "" both count as no registration.
        if (registrationId==null || registrationId.equals("")) {
            Log.i(TAG, "Registration not found.");
            registrationId = "";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            // An id saved without a version reads back as Integer.MIN_VALUE, which never matches a
            // real versionCode, so it is discarded. The stored entry stays until the next store
            // overwrites it.
            if (registeredVersion != currentVersion) {
                Log.i(TAG, "App version changed.");
                registrationId = "";
            }
        }
        return registrationId;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's shared preferences.
     */
    private void registerInBackground() {
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // Created on first use so that both this task and TestGCM share one instance.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // Cleared first so that if register throws, regid stays "" rather than keeping
                    // an older value.
                    regid = "";
                    regid = gcm.register(SENDER_ID);

                    sendRegistrationIdToBackend();

                    // The id is saved with the current version only when register succeeded; an
                    // IOException skips this line.
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // Success returns "", so only errors produce a toast.
                if (msg.length() > 0) Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
            }
        }.execute(null, null, null);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it doesn't, display a dialog that allows users to download the APK from the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // A user-recoverable problem shows the Play Services dialog; anything else finishes the
        // activity. Both cases return false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is what storeRegistrationId saves and getRegistrationId compares.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        // Uses a private preferences file named after this class's simple name, kept apart from
        // the default preferences. The context argument is not consulted.
        return getSharedPreferences(FActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Ensures a registration id once the phone is known; with an empty phone it does nothing. It
     * loads the stored id and starts background registration when there is none. Because
     * registration is asynchronous, regid is still "" at the final check on that first pass, so
     * the toast appears even if registration later succeeds.
     */
    void RefreshRegid() {
        if (strMyPhone.length()>0) {
            // G o o g l e   C l o u d   M e s s a g e  potrzebny numer tel abysmy wiedzial kto ma wiadomosci

            // Check device for Play Services APK. If check succeeds, proceed with GCM registration.
            if (checkPlayServices()) {
                regid = getRegistrationId(context);
                if (regid == null || regid.equals("")) {
                    registerInBackground();
                }
            } else {
                Toast.makeText(getApplicationContext(),"No valid Google Play Services ",Toast.LENGTH_SHORT).show();
                Log.i(TAG, "No valid Google Play Services APK found.");
            }

            if (regid==null || regid.equals("") ) {
                Toast.makeText(getApplicationContext(),"No valid regid for messaging",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a test upstream message through GCM and shows the result.
     */
    public void TestGCM() {
        // Sends one upstream message with a fixed payload through GCM on a background thread and
        // toasts the outcome or the IOException text.
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    Bundle data = new Bundle();
                    data.putString("message", "Hello World aaaa123");
                    data.putString("action", "com.google.android.gcm.demo.app.ECHO_NOW");
                    // Each call gets the next counter value as its message id, starting at 1.
                    String id = Integer.toString(msgId.incrementAndGet());
                    if (gcm == null) gcm = GoogleCloudMessaging.getInstance(context);
                    gcm.send(SENDER_ID + "@gcm.googleapis.com", id, data);
                    msg = "Sent message aaaaaa";
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
            @Override
            protected void onPostExecute(String msg) {
                Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
            }

        }.execute(null, null, null);
    }

    /**
     * A double tap on the text area steps the font index and stores it under "nCenteFontNo" in
     * default preferences, so onCreate and onResume restore the size.
     */
    final GestureDetector gestureDetector = new GestureDetector(dlg, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            nCenteFontNo++;
            // The index cycles 3,4,…,8 then wraps to 2, giving sizes from 14 (2*6+2) up to 50
            // (8*6+2).
            if (nCenteFontNo>8) nCenteFontNo=2;
            TextView text2 =(TextView)findViewById(R.id.textScroll);
            nCenteFontNoSize = nCenteFontNo*6+2;
            text2.setTextSize(nCenteFontNoSize);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("nCenteFontNo", nCenteFontNo);
            editor.commit();
            return true;
        }
    });

    private float scale = 1f;
    private ScaleGestureDetector SGD;

    /**
     * Adds the pickup marker once, at the current GPS position, which is (0,0) when there is none
     * yet. Later calls do nothing while the marker exists.
     */
    void setUpMarkers() {
        if (mMap != null && marker_start==null) {
            LatLng gpsPosition = new LatLng(gps_lattitude, gps_longitude);
            marker_start = mMap.addMarker(new MarkerOptions().position(gpsPosition).draggable(true).
                    title("Pozycja startowa").snippet("Przytrzymaj znacznik aby zmienić pozycję"));
            marker_start.showInfoWindow();
        }
    }

    /**
     * Fetches the map once from the R.id.map fragment and wires its listeners. getMap can return
     * null, which is why each block checks mMap again.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

            if (mMap != null) {
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {
                        // Returning true consumes the click, so the map skips its default of
                        // centering on the marker and opening its info window.
                        return true;
                    }
                });
            }

            if (mMap != null) {
                mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDragEnd(Marker marker) {
                        String title="start";
                        // Keeps the dragged marker as pickup only when "start" occurs after the
                        // title's first character. The pickup title has it at index 8, so it
                        // matches; a title beginning with "start" would give 0 and not match.
                        if (marker.getTitle().indexOf(title) >0 ) {
                            marker_start = marker;
                        }
                    }
                    @Override
                    public void onMarkerDrag(Marker arg0) {
                    }
                    @Override
                    public void onMarkerDragStart(Marker arg0) {
                    }
                });
            }

            if (mMap != null) {
                mMap.getUiSettings().setZoomControlsEnabled(false);
                // Without either location permission the method returns here. That also skips the
                // setUpMarkers call at the end, so no pickup marker is added on this path.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mMap.setMyLocationEnabled(true);
                // The camera moves only for a positive latitude, so an absent position leaves the
                // default view.
                if (gps_lattitude > 0) {
                    LatLng gpsPosition = new LatLng(gps_lattitude, gps_longitude);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gpsPosition, 15f));
                }
            }
        }

        // Reached when the map already existed or its setup completed, so the pickup marker is
        // added as soon as a map is available.
        setUpMarkers();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Handles only the request made by checkPermissions; other codes go to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                boolean b_exit= true;
                Map <String,Integer> perms = new HashMap<String, Integer>();
                // Both entries start as granted, so a permission that was not requested because it
                // was already held counts as granted. Only entries present in the result override
                // them.
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                Boolean location = perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                Boolean phone = perms.get(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                // When both are granted, a new FActivity is started so its onCreate runs with
                // permissions and starts GPS. Any other outcome shows a toast and finishes this
                // instance.
                if (location && phone) {
                    Toast.makeText(FActivity.this, "All permissions granted", Toast.LENGTH_SHORT).show();
                    b_exit = false;
                    Intent it = new Intent(getBaseContext(),FActivity.class);
                    startActivity(it);
                }
                else {
                    if (phone) {
                        Toast.makeText(this, "Phone permission is required to call taxi base.", Toast.LENGTH_LONG).show();
                    }
                    else if (location) {
                        Toast.makeText(this, "Location permission is required to show the user's location on map.", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(this, "Phone permission is required to call taxi base.\nLocation permission is required to show the user's location on map.", Toast.LENGTH_SHORT).show();
                    }
                }
                if (b_exit) {
                    finish();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private int checkPermissions(boolean b_start_ask) {
        int res=0;
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<String> permissions = new ArrayList<String>();
            String message = "permissions (wymagane uprawnienia):";
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                message += "\nLocation to show user location.\n Lokalizacja GPS";
                res++;
            }
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.CALL_PHONE);
                message += "\ncall to taxi base. \nTelefonowanie do bazy taxi." ;
                res++;
            }
            // Only a true argument triggers the system prompt; onResume passes false to count
            // without asking again.
            if (b_start_ask) {
                if (!permissions.isEmpty()) {
                    Toast.makeText(FActivity.this, message, Toast.LENGTH_LONG).show();
                    String[] params = permissions.toArray(new String[permissions.size()]);
                    // the result arrives in onRequestPermissionsResult
                    requestPermissions(params, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }
            }
        }
        return res;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        STR_KLIENT = BuildConfig.KLIE;
        setContentView(R.layout.activity_f);
        context = getApplicationContext();
        setUpMapIfNeeded();
        dlg = this;


        // The history is loaded only when the static list is empty. Any failure, such as no file
        // on first run, is logged and leaves an empty list.
        if (listAdresy == null || listAdresy.size() == 0) {
            try {
                listAdresy = new ArrayList<Adresy>();
                FileInputStream fis = this.getApplicationContext().openFileInput("UserData.data");
                ObjectInputStream  is = new ObjectInputStream(fis);
                listAdresy = (ArrayList<Adresy>) is.readObject();
                is.close();
                fis.close();
            } catch (Exception e) {
                Log.e("MainActivity", "Error: loading from the internal storage failed - " + "\n" + e.toString());
            }
            if (listAdresy == null) {
                listAdresy = new ArrayList<Adresy>();
            }
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Restores persisted values; a missing "nCenteFontNo" defaults to 3, which gives size 20.
        f_nek =sharedPref.getString("nek", "");
        strCallcen =sharedPref.getString("callcen", "");
        strCallcen2 =sharedPref.getString("callcen2", "");
        strHello =sharedPref.getString("hello", "");
        nCenteFontNo  = sharedPref.getInt("nCenteFontNo", 3);
        nCenteFontNoSize = nCenteFontNo*6+2;
        // Takes the SIM line number when it is longer than two characters and persists it; a null
        // number falls back to the stored preference. Exceptions from telephony are swallowed,
        // leaving the previous value.
        try {
            TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String mPhoneNumber = tMgr.getLine1Number();
            if (mPhoneNumber != null) {
                if (mPhoneNumber.length()>2) {
                    strMyPhone = mPhoneNumber;
                    UpdateMyPhone(mPhoneNumber);
                }
            }
            else {
                strMyPhone = sharedPref.getString(SettingsActivity.KEY_PREFERENCE_myphone, "");
            }
        } catch (Exception e) {}
        if (strMyPhone ==null) strMyPhone ="";
        // GetPrefs then overwrites strMyPhone with the filtered stored value, which UpdateMyPhone
        // may have just written.
        GetPrefs();
        lang.dlg = this;
        // The text file is read before anything asks lang for labels or prompts.
        lang.ReadFromFile();
        lang.setLanguage(language);
        // A phone shorter than three characters opens settings; the settings result repeats the
        // check until it passes.
        if (prefs_b_zgoda_tel && prefs_b_zgoda_gps) {
            if(strMyPhone==null) {
                Toast.makeText(getApplicationContext(), "Wpisz swój nr telefonu", Toast.LENGTH_SHORT).show();
                StartSett();
            }
            else if (strMyPhone.length()<3) {
                Toast.makeText(getApplicationContext(), "Wpisz swój nr telefonu", Toast.LENGTH_SHORT).show();
                StartSett();
            }
        }
        else {
            Toast.makeText(getApplicationContext(), "Aby używać tego programu wyraź zgodę na wysyłanie Twojego nr telefonu oraz Twojej pozycji GPS", Toast.LENGTH_SHORT).show();
            StartSett();
        }
        // Starts or reuses GCM registration now that the phone is known.
        RefreshRegid();


        final View controlsView = findViewById(R.id.fullscreen_content_controls);
        final View contentView = findViewById(R.id.fullscreen_content);
        final View scrollView = findViewById(R.id.textScroll);

        // Set up before the click listeners below, because they call mSystemUiHider.
        mSystemUiHider = SystemUiHider.getInstance(this, contentView, HIDER_FLAGS);
        mSystemUiHider.setup();
        mSystemUiHider.setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
            // Cached values.
            int mControlsHeight;
            int mShortAnimTime;

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
            public void onVisibilityChange(boolean visible) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    // If the ViewPropertyAnimator API is available (Honeycomb MR2 and later), use it to animate the in-layout UI controls at the bottom of the screen.
                    if (mControlsHeight == 0) {
                        // The height is read lazily on a visibility change, after layout, and
                        // re-read while still 0.
                        mControlsHeight = controlsView.getHeight();
                    }
                    if (mShortAnimTime == 0) {
                        mShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
                    }
                    // When hidden, the controls slide down by their own height; when visible they
                    // return to offset 0.
                    controlsView.animate().translationY(visible ? 0 : mControlsHeight).setDuration(mShortAnimTime);
                } else {
                    // If the ViewPropertyAnimator APIs aren't available, simply show or hide the in-layout UI controls.
                    controlsView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }

                // Every show schedules an automatic hide after 9000 ms.
                if (visible && AUTO_HIDE) {
                    delayedHide(AUTO_HIDE_DELAY_MILLIS);
                }
            }
        });

        // Tapping the content clears fullscreen_content and toggles the system UI.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView contentTxt = (TextView) findViewById(R.id.fullscreen_content);
                contentTxt.setText("");
                if (TOGGLE_ON_CLICK) {
                    mSystemUiHider.toggle();
                } else {
                    mSystemUiHider.show();
                }
            }

        });



        // The text area gets the same tap behaviour as the content view.
        scrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView contentTxt = (TextView) findViewById(R.id.fullscreen_content);
                contentTxt.setText("");
                if (TOGGLE_ON_CLICK) {
                    mSystemUiHider.toggle();
                } else {
                    mSystemUiHider.show();
                }
            }
        });


        //dotyk przycisku Odwolaj opoznia zamykanie toolbar
        findViewById(R.id.ButtonOdwolaj).setOnTouchListener(mDelayHideTouchListener);

        Button button=(Button) findViewById(R.id.ButtonOpinia);
        // A MULTIPLY filter tints the existing button background toward the given colour. All
        // secondary buttons share this green; the large order button has its own colours and text,
        // which ResetMenu later replaces.
        button.getBackground().setColorFilter(Color.argb(255, 53, 130, 98), PorterDuff.Mode.MULTIPLY);
        button.setTextColor(Color.WHITE);
        button.setOnClickListener(mListenerButtonOpinia);

        //jak wybrano Nowe Zlecenie
        Button buttonDuzy=(Button) findViewById(R.id.ButtonNoweDuzy);
        buttonDuzy.getBackground().setColorFilter(Color.argb(255, 5, 158, 55), PorterDuff.Mode.MULTIPLY);
        buttonDuzy.setTextColor(Color.YELLOW);
        buttonDuzy.setTextSize(23);
        buttonDuzy.setText("ZAMÓW TAXI PRZEZ INTERNET");
        // The large button starts the reverse-geocode and order flow.
        buttonDuzy.setOnClickListener(mListenerButtonNowe);

        Button buttonStatus =(Button) findViewById(R.id.ButtonStatus);
        buttonStatus.getBackground().setColorFilter(Color.argb(255, 53, 130, 98), PorterDuff.Mode.MULTIPLY);
        buttonStatus.setTextColor(Color.WHITE);
        buttonStatus.setOnClickListener(mListenerButtonStatus);

        Button buttonOdwolaj =(Button) findViewById(R.id.ButtonOdwolaj);
        buttonOdwolaj.getBackground().setColorFilter(Color.argb(255, 53, 130, 98), PorterDuff.Mode.MULTIPLY);
        buttonOdwolaj.setTextColor(Color.WHITE);
        buttonOdwolaj.setOnClickListener(mListenerButtonOdwolaj);

        Button buttonDzwon =(Button) findViewById(R.id.ButtonDzwon);
        buttonDzwon.getBackground().setColorFilter(Color.argb(255, 53, 130, 98), PorterDuff.Mode.MULTIPLY);
        buttonDzwon.setTextColor(Color.WHITE);
        buttonDzwon.setOnClickListener(mListenerButtonDzwon);


        Button buttonSetting =(Button) findViewById(R.id.ButtonSetting);
        buttonSetting.getBackground().setColorFilter(Color.argb(255, 53, 130, 98), PorterDuff.Mode.MULTIPLY);
        buttonSetting.setTextColor(Color.WHITE);
        buttonSetting.setOnClickListener(mListenerButtonSetting);

        Button buttonTerminowe =(Button) findViewById(R.id.ButtonTerminowe);
        buttonTerminowe.getBackground().setColorFilter(Color.argb(255, 53, 130, 98), PorterDuff.Mode.MULTIPLY);
        buttonTerminowe.setTextColor(Color.WHITE);
        buttonTerminowe.setOnClickListener(mListenerButtonTerminowe);

        Button buttonGPS =(Button) findViewById(R.id.ButtonGPS);
        buttonGPS.getBackground().setColorFilter(Color.argb(255, 53, 130, 98), PorterDuff.Mode.MULTIPLY);
        buttonGPS.setTextColor(Color.WHITE);
        buttonGPS.setOnClickListener(mListenerButtonGPS);

        Button buttonZapiszAdres =(Button) findViewById(R.id.buttonZapiszAdres);
        buttonZapiszAdres.getBackground().setColorFilter(Color.argb(255, 53, 130, 98), PorterDuff.Mode.MULTIPLY);
        buttonZapiszAdres.setTextColor(Color.WHITE);
        // This button opens the message composer, whose result is sent as "messgb".
        buttonZapiszAdres.setOnClickListener(mListenerButtonWiadomosc);

        Button buttonTest =(Button) findViewById(R.id.ButtonTest);
        buttonTest.getBackground().setColorFilter(Color.argb(255, 53, 130, 98), PorterDuff.Mode.MULTIPLY);
        buttonTest.setTextColor(Color.WHITE);
        buttonTest.setOnClickListener(mListenerButtonTest);

        Button buttonInfo =(Button) findViewById(R.id.ButtonInfo);
        buttonInfo.getBackground().setColorFilter(Color.argb(255, 53, 130, 98), PorterDuff.Mode.MULTIPLY);
        buttonInfo.setTextColor(Color.WHITE);
        buttonInfo.setOnClickListener(mListenerButtonInfo);

        //zmiana rozmiaru czcionki
        ((TextView) findViewById(R.id.textScroll)).setTextSize(nCenteFontNoSize);
        ((TextView) findViewById(R.id.textScroll)).setTextColor(Color.WHITE);


        ((TextView) findViewById(R.id.fullscreen_content)).setText("");
        // Zoom buttons animate the camera by one zoom step and do nothing when no map is
        // available.
        ZoomControls zoomControls = (ZoomControls) findViewById(R.id.zoomControls1);
        zoomControls.setIsZoomInEnabled(true);
        zoomControls.setIsZoomOutEnabled(true);
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraUpdate cu = CameraUpdateFactory.zoomIn();
                if (mMap != null) mMap.animateCamera(cu);
            }
        });
        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraUpdate cu = CameraUpdateFactory.zoomOut();
                if (mMap != null) mMap.animateCamera(cu);
            }
        });
        // Fills the text area with the introductory prompt.
        WypiszInfoStart();
        TextView tv = (TextView)findViewById(R.id.textScroll);
        tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the text area go to gestureDetector, and its result decides whether
                // the touch is consumed.
                return gestureDetector.onTouchEvent(event);
            }
        });

        // With any permission missing, the request is made and onCreate returns before starting
        // GPS. onRequestPermissionsResult then either launches a new instance or finishes.
        if(checkPermissions(true) > 0) {
            Toast.makeText(getApplicationContext(),
                    "Po ustawieniu uprawnień w Android Uruchom program ponownie. Allow Android permission and Start program again please.", Toast.LENGTH_LONG).show();
            return;
        }
        if(listenerGPS == null) {
            listenerGPS = new ListenerGPS();
            listenerGPS.startListening(this);
        }
    }

    @Override
    protected void onResume() {
        // Returns early while permissions are missing, then reloads values other screens may have
        // changed. It also makes this instance dlg for new tasks.
        super.onResume();

        if (checkPermissions(false) > 0)
            return;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        f_nek = sharedPref.getString("nek", "");
        strCallcen = sharedPref.getString("callcen", "");
        strCallcen2 = sharedPref.getString("callcen2", "");
        strHello = sharedPref.getString("hello", "");
        nCenteFontNo = sharedPref.getInt("nCenteFontNo", 3);
        nCenteFontNoSize = nCenteFontNo * 6 + 2;
        dlg = this;
        GetPrefs();
        ResetMenu();
        if (listenerGPS == null) {
            Toast.makeText(getApplicationContext(), "gps null", Toast.LENGTH_LONG).show();
        }
        // Re-checks Play Services, which may show the resolution dialog or finish the activity.
        checkPlayServices();

        Button buttonGPS = (Button) findViewById(R.id.ButtonGPS);
        buttonGPS.setText("GPS");
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // When the GPS provider is off, the label asks the user to enable it, overriding the
            // label ResetMenu just set. Any exception leaves "GPS".
            if (lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
                buttonGPS.setText("włącz GPS");
        } catch (Exception e) {
        }

        if (mMap != null) {
            mMap.getUiSettings().setZoomControlsEnabled(false);
            // Without location permission the method returns here, which also skips RefreshRegid.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mMap.setMyLocationEnabled(true);
            LatLng gpsPosition = new LatLng(gps_lattitude, gps_longitude);
            // There is no latitude check here, so with no position the camera goes to (0,0) at
            // zoom 15.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gpsPosition, 15f));
        }
        RefreshRegid();
    }

    @Override
    protected void onDestroy() {
        // Stops and clears the static listener so a later onCreate starts a fresh one, then writes
        // the address history.
        super.onDestroy();
        if (listenerGPS != null) {
            listenerGPS.stopListening();
            listenerGPS = null;
        }
        SaveAdr();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The first hide comes 10 s after creation, slightly later than the 9 s used after each
        // show.
        super.onPostCreate(savedInstanceState);
        // Trigger the initial hide() shortly after the activity has been created, to briefly hint to the user that UI controls are available.
        delayedHide(10000);
    }






    public void onClick(View view) {
    }

    /**
     * Touch listener to use for in-layout UI controls to delay hiding the system UI. This is to prevent the jarring behavior of controls going away while interacting with activity UI.
     */
    View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Each touch on the cancel button restarts the hide timer. Returning false lets the
            // click still reach its click listener.
            delayedHide(AUTO_HIDE_DELAY_MILLIS);
            return false;
        }
    };

    /**
     * Created during field initialization on the UI thread, so hide runs on the main looper.
     */
    Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mSystemUiHider.hide();
        }
    };

    /**
     * Schedules a call to hide() in [delay] milliseconds, canceling any previously scheduled calls.
     */
    private void delayedHide(int delayMillis) {
        // Removing first keeps at most one pending hide, so only the latest interaction counts.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }



    /**
     * New order: reverse-geocodes the pickup point, then opens Job with the address parts and
     * coordinates. Job's result comes back as GET_RESULT_funcZlecenie.
     */
    View.OnClickListener mListenerButtonNowe = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            WypiszPoczekaj();
            // Longitude first, latitude second, matching what HTTPRevGeoTask reads. The pickup
            // marker's position replaces the GPS values when the marker exists.
            Double[] gps = {gps_longitude,gps_lattitude};
            if (marker_start != null) {
                gps[0] = marker_start.getPosition().longitude;
                gps[1] = marker_start.getPosition().latitude;
            }
            new HTTPRevGeoTask() {
                @Override
                protected void onPostExecute(Map<String, String> response_inn) {
                    progressDialog.dismiss();
                    WypiszCLS();
                    String city = response_inn.get("city");
                    String road = response_inn.get("road");
                    String construction = response_inn.get("construction");
                    String house_number = response_inn.get("house_number");
                    if (city==null) city="";
                    if (road==null) road="";
                    if (construction==null) construction="";
                    if (house_number==null) house_number="";

                    // A short road falls back to the building name: road "" with construction
                    // "Block 7" becomes "Block 7".
                    if (road.length()<2 && construction.length()>1) road = construction;
                    Intent intent = new Intent(FActivity.this, Job.class);
                    intent.putExtra("city", city);
                    intent.putExtra("road", road);
                    intent.putExtra("house_number", house_number);
                    if (marker_start!=null) {
                        intent.putExtra("gps_lattitude", marker_start.getPosition().latitude);
                        intent.putExtra("gps_longitude", marker_start.getPosition().longitude);
                    } else {
                        intent.putExtra("gps_lattitude", gps_lattitude);
                        intent.putExtra("gps_longitude", gps_longitude);
                    }

                    // The same coordinates sent to the geocoder go to Job, so the form's address
                    // and point agree.
                    startActivityForResult(intent,GET_RESULT_funcZlecenie);
                }
            }.execute(gps);
        }
    };

    /**
     * Sends a status request without "andregid" and only closes the dialog when the reply arrives.
     */
    View.OnClickListener mListenerButtonStatus2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Map<String, String> request = new HashMap<String, String>();
            request.put("cmd", "getstatus");
            putCommonRequest(request);
            new HTTPPostTask() {
                @Override
                protected void onPostExecute(Map<String ,String> response) {
                    progressDialog.dismiss();
                }
            }.execute(request);
        }
    };

    /**
     * Status: refreshes the registration, sends "getstatus", then stores the key, dispatch numbers
     * and greeting from the reply and appends distances before showing the message.
     */
    View.OnClickListener mListenerButtonStatus = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RefreshRegid();
            Map<String, String> request = new HashMap<String, String>();
            request.put("cmd", "getstatus");
            // regid can still be "" here on a first press, because registration finishes in the
            // background.
            request.put("andregid", regid);
            putCommonRequest(request);
            new HTTPPostTask() {
                @Override
                protected void onPostExecute(Map<String ,String> response) {
                    progressDialog.dismiss();
                    String out = response.get("MSG");
                    if (out == null) out = "";
                    final String newk = response.get("NK");
                    UpdateNek(newk);
                    final String callcen = response.get("CALLCEN");
                    UpdateCallcen(callcen);
                    final String callcen2 = response.get("CALLCEN2");
                    UpdateCallcen2(callcen2);
                    // strHello keeps even a short value, but UpdateHello only persists values of
                    // two or more characters.
                    strHello = response.get("hello");
                    if (strHello == null) strHello = "";
                    UpdateHello(strHello);

                    String initregid = response.get("initregid");
                    // The server asks for re-registration. The stored id is cleared (saved with
                    // the current version), and RefreshRegid then starts a new background
                    // registration.
                    if (initregid !=null && initregid.equals("initregid")) {
                        regid = "";
                        storeRegistrationId(context, regid);
                        RefreshRegid();
                    }

                    String c_long = response.get("C_LONG");
                    String c_latt = response.get("C_LATT");
                    String a_long = response.get("A_LONG");
                    String a_latt = response.get("A_LATT");

                    // Missing coordinates become "0", which parses to 0 and is skipped by the zero
                    // checks below.
                    if (c_long == null) c_long = "0";
                    if (c_latt == null) c_latt = "0";
                    if (a_long == null) a_long = "0";
                    if (a_latt == null) a_latt = "0";
                    car_long = c_long;
                    car_latt = c_latt;

                    double dbl_latt;
                    double dbl_long;

                    try {
                        dbl_latt = Double.parseDouble(car_latt);
                        dbl_long = Double.parseDouble(car_long);
                        if (dbl_long != 0 && dbl_latt != 0 && gps_lattitude!=0 && gps_longitude!=0) {
                            // Example: car at 50.00/19.00, user at 50.02/19.00 gives 2222 m, which
                            // integer division by 1000 turns into 2 km.
                            long odleglosc = get_odleglosc_m(dbl_latt, dbl_long, gps_lattitude, gps_longitude) / 1000;
                            // Only distances below 100 km are shown, so a result of 0 from missing
                            // data still prints as 0 km.
                            if (odleglosc >= 0 && odleglosc < 100)
                                out += "\nTwoja odległość od auta : " + Long.toString(odleglosc) + " km";
                        }
                    } catch (NumberFormatException e) {
                    }
                    try {
                        dbl_latt = Double.parseDouble(car_latt);
                        dbl_long = Double.parseDouble(car_long);
                        double adr_latt  = Double.parseDouble(a_latt);
                        double adr_long  = Double.parseDouble(a_long);
                        // Same calculation between the car and the order address returned by the
                        // server.
                        if (dbl_long != 0 && dbl_latt != 0 && adr_latt!=0 && adr_long!=0) {
                            long odleglosc = get_odleglosc_m(dbl_latt, dbl_long, adr_latt, adr_long) / 1000;
                            if (odleglosc >= 0 && odleglosc < 100)
                                out += "\nOdległość adresu od auta : " + Long.toString(odleglosc) + " km";
                        }
                    } catch (NumberFormatException e) {
                    }
                    // The assembled text, with any distance lines, is shown in TxtView.
                    Intent myintent = new Intent(FActivity.this, TxtView.class);
                    myintent.putExtra("display", out);
                    startActivity(myintent);
                }
            }.execute(request);
        }
    };


    /**
     * Sends a cancel with a fixed "descr" value and shows the server's answer.
     */
    View.OnClickListener mListenerButtonOdwolaj = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            WypiszPoczekaj();
            Map<String, String> request = new HashMap<String, String>();
            request.put("cmd", "cancel");
            request.put("descr","dlatego");
            putCommonRequest(request);
            new HTTPPostTask() {
                @Override
                protected void onPostExecute(Map<String ,String> response) {
                    progressDialog.dismiss();
                    String out = response.get("MSG");
                    String newk = response.get("NK");
                    UpdateNek(newk);
                    Intent myintent = new Intent(FActivity.this, TxtView.class);
                    myintent.putExtra("display", out);
                    startActivity(myintent);
                }
            }.execute(request);
        }
    };

    View.OnClickListener mListenerButtonDzwon = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dialling needs a dispatch number of at least three characters, which only a status
            // reply provides.
            if(strCallcen.length()<3) { Toast.makeText(getApplicationContext(), "Naciśnij przycisk STATUS aby zainicjować aplikację", Toast.LENGTH_SHORT).show(); return; }
            if(strCallcen2.length()<3) {

                final String uri = "tel:" + strCallcen.trim();
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                // Check if permission is granted
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                    return;
                // ACTION_CALL dials directly; without CALL_PHONE the listener returns silently
                // instead of calling.
                startActivity(intent);
            }
            else {
                AlertDialog.Builder builder  = new AlertDialog.Builder(FActivity.this);
                builder.setTitle("wybierz telefon");
                // Index 0 dials the first number and index 1 the second. An early return on
                // missing permission also leaves the dialog open.
                CharSequence items[] = new CharSequence[]{strCallcen,strCallcen2};
                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener (){
                    public void onClick(DialogInterface dialog, int item) {
                        switch(item){
                            case 0:{
                                final String uri = "tel:" + strCallcen.trim();
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse(uri));
                                // Check if permission is granted
                                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                                    return;
                                startActivity(intent);
                                break;
                            }
                            case 1:{
                                final String uri = "tel:" + strCallcen2.trim();
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse(uri));
                                // Check if permission is granted
                                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                                    return;
                                startActivity(intent);
                                break;
                            }
                        }
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    View.OnClickListener mListenerButtonSetting = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            StartSett();
        }
    };

    /**
     * Requests the scheduled orders list with the "terminy" command.
     */
    View.OnClickListener mListenerButtonTerminowe = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            WypiszPoczekaj();
            Map<String, String> request = new HashMap<String, String>();
            request.put("cmd", "terminy");
            putCommonRequest(request);
            new HTTPPostTask() {
                @Override
                protected void onPostExecute(Map<String ,String> response) {
                    progressDialog.dismiss();
                    String out = response.get("MSG");
                    String newk = response.get("NK");
                    UpdateNek(newk);
                    Intent myintent = new Intent(FActivity.this, TxtView.class);
                    myintent.putExtra("display", out);
                    startActivity(myintent);
                }
            }.execute(request);
        }
    };

    View.OnClickListener mListenerButtonInfo = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // WypiszInfoStart also rewrites the text area as a side effect; the greeting is
            // appended before showing TxtView.
            String txt = WypiszInfoStart();
            txt +="\n"+ strHello+"\n";

            Intent myintent = new Intent(FActivity.this, TxtView.class);
            myintent.putExtra("display", txt);
            startActivity(myintent);
        }
    };

    View.OnClickListener mListenerButtonTest = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView contentTxt = (TextView) findViewById(R.id.textScroll);
            contentTxt.setTextSize(nCenteFontNoSize);
            // Downloads the test package to the same nt.apk path the update flow uses and shows
            // that path in the text area.
            String adress="http://www.dispatch-service.example/nt1.apk";
            DownloadFile df=  new DownloadFile();
            df.m_strUpdFolder= getExternalFilesDir(null) + "/nt.apk";
            m_strUpdFolder= df.m_strUpdFolder;
            // DownloadFile receives the target path before execute, and m_strUpdFolder keeps the
            // same path for "cmd_install".
            df.execute(adress);
            contentTxt.setText(df.m_strUpdFolder);

        }
    };

    View.OnClickListener mListenerButtonGPS = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // When the GPS provider is off, a dialog that cannot be dismissed by touching
                // outside offers the location settings screen.
                if (lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FActivity.this);
                    builder.setTitle("Lokalizacja jest nieaktywna");
                    builder.setMessage("Zalecane jest załączenie usług lokalizacji z satelitów GPS");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
                    Dialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            } catch (Exception ex) {
            }
            // Formats values such as "lat=+50.061234". A latitude of exactly 0 replaces the text
            // with the no-position notice.
            String out = String.format("lat=%+3.6f \nlon=%+3.6f \ndokładność=%+3.1f metr.", gps_lattitude, gps_longitude, gps_accuracy);
            if (gps_lattitude == 0) out = "\nNieustalona pozycja GPS. \nWłącz GPS i wyjdź na zewnątrz.";
            Toast.makeText(getApplicationContext(), out, Toast.LENGTH_SHORT).show();
            if (mMap != null && marker_start != null) {
                List<Marker> markers = new ArrayList<Marker>();
                markers.add(marker_start);
                // The car is included only when it has a nonzero latitude, so the bounds may hold
                // just the pickup.
                if (marker_car != null && marker_car.getPosition().latitude != 0) markers.add(marker_car);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker m : markers) {
                    builder.include(m.getPosition());
                }
                LatLngBounds bounds = builder.build();
                // 100 px padding keeps both markers away from the map edges.
                int padding = 100; // offset from edges of the map in pixels
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                mMap.animateCamera(cu);
            }
        }
    };

    View.OnClickListener mListenerButtonOpinia = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the composer with lang text 45 as the header; its result is sent as "messgop".
            Intent intent = new Intent(FActivity.this, CDMessage.class);
            intent.putExtra("Header", lang.getText(45));
            intent.putExtra("display", "napisz");
            intent.putExtra("pwd", true);
            startActivityForResult(intent, GET_RESULT_funcOpinia);
        }
    };

    View.OnClickListener mListenerButtonWiadomosc = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the composer with lang text 44 as the header; its result is sent as "messgb".
            Intent intent = new Intent(FActivity.this, CDMessage.class);
            intent.putExtra("Header", lang.getText(44));
            intent.putExtra("display", "napisz");
            intent.putExtra("pwd", true);
            startActivityForResult(intent, GET_RESULT_funcWiadomo);
        }
    };


    // co sie dzieje gdy przyjdzie cos na programHandler
    Handler programHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message names its command under "command" in its data bundle. The branches are
            // independent ifs that compare against distinct strings.
            Bundle stats = msg.getData();
            String command = stats.getString("command");

            if (command.equals("cmd_car_toast")) {
                Bundle extras  = msg.getData();
                String display = extras.getString("display");
                String text    = "error decode";
                try {
                    // The display text arrives Base64-encoded and is decoded as UTF-8; "error
                    // decode" remains only if UTF-8 is unsupported.
                    byte[] data = Base64.decode(display, Base64.DEFAULT);
                    text        = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                display = text;
                String str_lon = "";
                String str_lat = "";
                // Missing or unparsable coordinates leave 0, because parseDouble("") throws
                // NumberFormatException.
                if (extras.containsKey("lon")) str_lon = extras.getString("lon");
                if (extras.containsKey("lat")) str_lat = extras.getString("lat");
                double dbl_lat=0;
                double dbl_lon=0;
                try  {
                    dbl_lat = Double.parseDouble(str_lat);
                    dbl_lon = Double.parseDouble(str_lon);
                } catch(NumberFormatException e) { }

                if (mMap != null) {
                    if (marker_car == null) {
                        BitmapFactory.Options o2 = new BitmapFactory.Options();
                        Bitmap b= BitmapFactory.decodeResource(getResources(),R.drawable.poz3, o2);
                        // The icon is scaled to 20 percent with truncation, so a 200x150 image
                        // becomes 40x30.
                        Bitmap resized = Bitmap.createScaledBitmap(b, (int)(b.getWidth()*.2), (int)(b.getHeight()*.2), true);
                        LatLng carPosition = new LatLng(dbl_lat, dbl_lon);
                        marker_car = mMap.addMarker(new MarkerOptions().position(carPosition).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(resized)).
                                title("Taxi").snippet(display));
                    }
                    LatLng carPosition = new LatLng(dbl_lat, dbl_lon);
                    // The position is set on every message, so the marker follows later updates.
                    // The first message also sets it at creation.
                    marker_car.setPosition(carPosition);
                    marker_car.showInfoWindow();

                    List<Marker> markers = new ArrayList<Marker>();
                    if (marker_start != null) markers.add(marker_start);
                    // The camera fits the pickup and the car, the car only with a nonzero
                    // latitude.
                    if (marker_car != null && marker_car.getPosition().latitude != 0) markers.add(marker_car);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker m : markers) {
                        builder.include(m.getPosition());
                    }
                    LatLngBounds bounds = builder.build();
                    int padding = 100; // offset from edges of the map in pixels
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    mMap.animateCamera(cu);
                }
            }

            if (command.equals("cmd_toast")) {
                Bundle extras = msg.getData();
                String display = extras.getString("display");
                //kopiuj text do Textview na dole ekranu
                TextView contentTxt = (TextView) findViewById(R.id.textScroll);
                contentTxt.setTextSize(nCenteFontNoSize);

                contentTxt.setText(display);

                Intent intent = new Intent(FActivity.this, CDMessage.class);
                String text = "error decode";
                try {
                    byte[] data = Base64.decode(display, Base64.DEFAULT);
                    text = new String(data, "UTF-8");
                    contentTxt.setText(text);
                } catch (UnsupportedEncodingException | IllegalArgumentException e1) {
                    e1.printStackTrace();
                }
                display = text;
                // The decoded text becomes the reply screen's header. Its result arrives as
                // GET_RESULT_funcWiadomo, so the reply is sent as "messgb".
                display      = "Dyspozytor napisał:\n\n"+display+"\n";
                intent.putExtra("Header", display );
                intent.putExtra("display", "Wpisz wiadomość do centrali");
                intent.putExtra("pwd", true);
                startActivityForResult(intent, GET_RESULT_funcWiadomo);
            }

            if (command.equals("gps_first")) {
                // On the first position the camera zooms to 17 and the pickup marker moves there,
                // but only for a positive latitude and an available map.
                if (gps_lattitude>0) {
                    LatLng gpsPosition = new LatLng(gps_lattitude, gps_longitude);
                    if (mMap != null) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gpsPosition, 17f));
                        marker_start.setPosition(gpsPosition);
                    }
                }
            }

            if (command.equals("cmd_install")) {
                File apkFile = new File(m_strUpdFolder);
                // The package is handed to the installer only when isSignedLikeThisApp accepts it;
                // otherwise the branch logs and returns.
                if (!isSignedLikeThisApp(apkFile)) {
                    Log.e(TAG, "Update package signature does not match the installed application.");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A file URI with the package-archive MIME type opens the system package
                // installer.
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                startActivity(intent);
            }

            if (command.equals(cmd_handler)) {
                Bundle extras = msg.getData();
                String nmea = extras.getString("nmea");
            }

            if (command.equals("cmd_25")) {
                Bundle extras = msg.getData();
                String nmea = extras.getString("nmea");
            }

            if (command.equals("cmd_errortoast")) {
                Bundle extras = msg.getData();
                String display = extras.getString("display");
                // Shows the given text as a long toast without decoding it.
                Toast.makeText(getApplicationContext(),display,Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Returns true only when the file parses as a package with at least one signature, has this
     * app's package name, and carries the same signatures as the installed app.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element in order, so a
            // different count or order gives false.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Relabels the buttons from lang texts 20 to 28. It is called after GetPrefs so a language
     * change shows at once, and it overwrites the fixed text onCreate gave the large button.
     */
    void ResetMenu() {
        Button button=(Button) findViewById(R.id.ButtonOpinia);
        button.setText( lang.getText(20));
        //jak wybrano Nowe Zlecenie
        Button buttonDuzy=(Button) findViewById(R.id.ButtonNoweDuzy);
        buttonDuzy.setText( lang.getText(21));
        Button buttonStatus =(Button) findViewById(R.id.ButtonStatus);
        buttonStatus.setText( lang.getText(22));
        Button buttonOdwolaj =(Button) findViewById(R.id.ButtonOdwolaj);
        buttonOdwolaj.setText( lang.getText(23));
        Button buttonDzwon =(Button) findViewById(R.id.ButtonDzwon);
        buttonDzwon.setText( lang.getText(24));
        Button buttonSetting =(Button) findViewById(R.id.ButtonSetting);
        buttonSetting.setText( lang.getText(25));
        Button buttonTerminowe =(Button) findViewById(R.id.ButtonTerminowe);
        buttonTerminowe.setText( lang.getText(26));
        Button buttonGPS =(Button) findViewById(R.id.ButtonGPS);
        buttonGPS.setText(lang.getText(27));
        Button buttonZapiszAdres =(Button) findViewById(R.id.buttonZapiszAdres);
        buttonZapiszAdres.setText(lang.getText(28));
    }

    /**
     * Builds an address entry from the order fields plus a "yyyy-MM-dd HH:mm:ss" timestamp in the
     * default time zone. Matching entries are replaced, otherwise the entry goes to the front.
     * Only memory changes.
     */
    void SaveAdr(HashMap<String, String>request) {
        boolean jest=false;
        Adresy ard = new Adresy();
        ard.pick_city = request.get("pick_city");
        ard.pick_address = request.get("pick_address");
        ard.pick_address_no = request.get("pick_address_no");
        ard.drop_city = request.get("drop_city");
        ard.drop_address = request.get("drop_address");
        ard.drop_address_no = request.get("drop_address_no");
        ard.descr = request.get("descr");

        Calendar c = Calendar.getInstance();

        TimeZone tz = TimeZone.getDefault();
        // set time zone in calendar instance
        c.setTimeZone(tz);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ard.timeStamp = df.format(c.getTime());

        //listAdresy przechowuje adresy pobrane z pliku na starcie
        for(int i=0;i<listAdresy.size();i++) {
            Adresy old = listAdresy.get(i);
            // Every entry that Compare matches is replaced by the same new object, so matches keep
            // their positions with fresh timestamps.
            if (old.Compare(ard)) {
               jest=true;
               listAdresy.set(i,ard);
            }
        }
        // New addresses go to index 0, keeping the newest first.
        if (!jest) listAdresy.add(0, ard);
    }

    /**
     * Serializes the whole list over the private file "UserData.data", which onCreate reads back.
     * Errors are only printed, and the list in memory is unaffected.
     */
    void SaveAdr() {
        try {
            FileOutputStream fos = this.getApplicationContext().openFileOutput("UserData.data", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(listAdresy);
            os.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
