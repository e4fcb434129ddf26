/*
 * Registers a location listener for both the GPS and the network providers and a GPS status
 * listener, and publishes each fix into the static FActivity fields under the FActivity.cs lock.
 * Status changes are posted to FActivity's programHandler as bundles carrying a "command" and an
 * "nmea" text; the first non-zero longitude is posted as "gps_first". CzyGPSAktualny judges
 * freshness by whether a fix arrived within the last 5 seconds. startListening must run before
 * stopListening, because it creates LM, locationListener and the background thread that
 * stopListening uses.
 */
package com.rallaria.nettaxix;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

public class ListenerGPS implements GpsStatus.Listener,  GpsStatus.NmeaListener 
{
	public FActivity dlg;
	boolean raz =false;
	
	/**
	 * True after a non-null fix; cleared by a null location and by CzyGPSAktualny when fixes go
	 * stale.
	 */
	public boolean g_b_good_fix = false;
	public boolean g_b_good_nmea = true;
	public double g_latt = 0;
	public double g_lon = 0;
	public double g_accur = 0;
	/**
	 * Whole seconds between the last fix and the start of listening, since sat_time_prev_GPS is
	 * only set in startListening.
	 */
	public long g_diff =0;
	public long g_counter=0;

	LocationManager LM;
	String jakosc = "";
	
	LocationListener locationListener;
  		
	public final int gps_mnoznik = 10000000;			// 1*10^7
	public final int MAX_PUNKTY_NA_REGION = 300;

	Location mLastLocation = null;
	long mLastLocationMillis = 0;			// funkcja CzyGPSAktualny()
	boolean m_isGPSFix_inTime = false;		// funkcja CzyGPSAktualny()
	
	// Reports a change of the fix state when no location arrived within 5 s
    boolean CzyGPSAktualny() 
    {
       	boolean isGPSFix = m_isGPSFix_inTime ;
    	
        // A fix counts as current if it came under 5000 ms ago by the elapsed-realtime clock. A
        // message is posted only when this state flips, e.g. a fix 3 s ago after an earlier stale
        // check posts "gps OK".
        m_isGPSFix_inTime = (SystemClock.elapsedRealtime() - mLastLocationMillis) < 5000;
        if (m_isGPSFix_inTime == isGPSFix) 
        {
            return m_isGPSFix_inTime;
        }

        String txt;
        if (m_isGPSFix_inTime) 
        {
        	txt = "gps OK";
        } 
        else 
        {
        	txt = "gps ??";
        	g_b_good_fix = false;
        }
		Bundle stats = new Bundle();
		stats.putString("command", FActivity.cmd_handler);
		stats.putString("nmea", txt);
		Message msg = new Message();
		msg.setData(stats);
		synchronized(FActivity.cs) 
		{
			// When fixes are stale, the published speed and knots drop to 0, so old motion does
			// not linger.
			if(g_b_good_fix==false)
			{
				FActivity.gps_speed = 0;
				FActivity.gps_speed_knot = 0;
			}
			this.dlg.programHandler.sendMessage(msg);
		}
        
        return m_isGPSFix_inTime;
    } 
	
	public void startListening(FActivity context) 
	{
		dlg = context;

		// A repeat call while listening skips registration and only replaces the background
		// thread.
		if (!mListening) 
		{
			mListening = true;
			
			sat_time = SystemClock.elapsedRealtime();
			sat_time_prev_GPS = SystemClock.elapsedRealtime();
	
			locationListener = new LocationListener() 
			{
				@Override
				public void	onLocationChanged(Location loc) 
				{
					synchronized(FActivity.cs) 
				{
					
					// A null location clears the fix and zeroes the stored position without
					// touching the FActivity fields.
					if(loc==null) 
					{
						g_b_good_fix = false;
						g_latt = 0;
						g_lon = 0;
						g_accur = 0;
						return;
					}
					// Fixes from both providers reach this listener, so a network fix also
					// refreshes the 5 s freshness window.
					mLastLocationMillis = SystemClock.elapsedRealtime();
			        mLastLocation = loc;
					float acc = loc.getAccuracy();
					
					double lattitude = loc.getLatitude();
					double longitude = loc.getLongitude();
					g_counter++;
					jakosc = "GPS OK ";
					
			    	g_b_good_fix = true;
			    	
			    	g_latt = lattitude;
					g_lon = longitude;
					g_accur = acc;
			    	
					float bearing;
					float speed;

					bearing = loc.getBearing();
					// For example, 10 m/s becomes 36 km/h, and below that gives 36 / 1.852 ≈ 19.44
					// knots.
					speed = (float) (loc.getSpeed() * 3.6);		// m/s => km/h

						if(g_b_good_fix)											
						{
						    	boolean b_odpal = false;   
						    	
						        	// first valid position after start
						        	if(FActivity.gps_longitude == 0 && longitude!=0)
						        	{
						        		b_odpal = true;
						        	}
									FActivity.gps_longitude = longitude;
						        	FActivity.gps_lattitude = lattitude;
						        	FActivity.gps_bearing = bearing;
						        	FActivity.gps_speed = speed;
						        	FActivity.gps_speed_knot = speed / 1.852f;	// km/h => knots
						        	FActivity.gps_accuracy = acc;
						        	
						        	if(b_odpal)
						        	{
										Bundle stats = new Bundle();
										stats.putString("command", "gps_first");
										stats.putDouble("lon", longitude);
										stats.putDouble("lat", lattitude);
										
										Message msg = new Message();
										msg.setData(stats);
										// Taking the same lock again is allowed because Java
										// monitors are reentrant.
										synchronized(FActivity.cs) 
										{
											dlg.programHandler.sendMessage(msg);
										}
						        	}	// if
						}	// if(g_b_good_fix)
				}	// sync

					sat_time = SystemClock.elapsedRealtime();
					// Each time is truncated to whole seconds before subtracting, e.g. 12 999 ms
					// and 10 001 ms give 2.
					long diff = ((sat_time / 1000 ) - (sat_time_prev_GPS / 1000));

						g_diff = diff;
						
						// Appends the accuracy rounded to whole metres in four columns, e.g. 12.4
						// gives "GPS OK    12 m.\n".
						jakosc += String.format(" %4.0f m.\n", g_accur);
				}
	
				public void onProviderDisabled(String provider) 
				{
					String txt = "GPS ??";
					Bundle stats = new Bundle();
					stats.putString("command", FActivity.cmd_handler);
					stats.putString("nmea", txt);
					Message msg = new Message();
					msg.setData(stats);
					synchronized(FActivity.cs) 
					{
						dlg.programHandler.sendMessage(msg);
					}
				}

				public void onProviderEnabled(String provider) 
				{
			    	String txt = "GPS enabled";
					Bundle stats = new Bundle();
					stats.putString("command", FActivity.cmd_handler);
					stats.putString("nmea", txt);
					Message msg = new Message();
					msg.setData(stats);
					synchronized(FActivity.cs) 
					{
						dlg.programHandler.sendMessage(msg);
					}
				}

				public void onStatusChanged(String provider, int status, Bundle extras) 
				{
				}
			};  
		 
			// A failure here is shown in a toast. If the GPS request throws, the network request
			// is never made.
			try 
			{
			LM = (LocationManager) 
				context.getSystemService(Context.LOCATION_SERVICE);
			
			// The status listener is registered first; if it throws, neither provider is
			// requested.
			LM.addGpsStatusListener(this);
			
			// Register the listener with the Location Manager to receive location updates
			LM.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			LM.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			} 
			catch (IllegalArgumentException e1) 
			{
				Toast.makeText(context, "GPS error " + e1.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			}
			catch (Exception e1) 
			{
				Toast.makeText(context, "GPS error " + e1.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			}

		} // if

		// Stops the previous thread's loop (it ends within one 3 s sleep) before starting a new
		// one.
		if (myThread != null) myThread.setFlag(false);
		myThread = new MyThread();

		myThread.setFlag(true);
		myThread.start();
	}	// startListening
			
	class MyThread extends Thread
	{  
	     volatile boolean flag = false;   
		
		public MyThread() 
		{
		}

		public void setFlag(boolean myFlag) 
		{
			this.flag = myFlag;
		}
		
		@Override
		public void run() 
		{ 
			// Only sleeps in 3 s steps until the flag is cleared; the loop does no other work.
			while(flag) 
			{
				try 
				{
					sleep(3000L);
				} 
				catch (InterruptedException e1) 
				{
					e1.printStackTrace();
				}
			}
		}
	}  // class
      MyThread myThread  = null; 

	public void stopListening() 
	{
		// Unregisters both listeners and allows a later startListening to register them again.
		myThread.setFlag(false);
		
	    LM.removeUpdates(locationListener);
	    LM.removeGpsStatusListener(this);
	    mListening = false;
	}

	public boolean mListening = false;

	@Override
	public void	onGpsStatusChanged(int event) 
	{
		String txt = "";
		
        switch (event) 
        {
            case GpsStatus.GPS_EVENT_STARTED:
            	txt =  "GPS_STARTED"; 
            	break;
            case GpsStatus.GPS_EVENT_STOPPED:
            	txt = "GPS_STOPPED";
            	break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                txt = "GPS_FIRST_FIX";
                break;
            default:
                break;
		}	// switch (event)
        
		// The returned status is not kept.
		LM.getGpsStatus(null);
		
		// Only the three named events give a text longer than two characters, so every other event
		// posts nothing.
		if(txt.length() >2)
		{
			Bundle stats = new Bundle();
			stats.putString("command", FActivity.cmd_handler);
			stats.putString("nmea", txt);
			Message msg = new Message();
			msg.setData(stats);
			synchronized(FActivity.cs) 
			{
				 this.dlg.programHandler.sendMessage(msg);
			}
		}	// if(txt.length() >2)

	}
   
	long sat_time = 0;
	long sat_time_prev_GPS = 0;

	@Override
	public void	onNmeaReceived(long timestamp, String nmea) 
	{
		// Any NMEA sentence sets the flag; nothing in this class clears it.
		g_b_good_nmea = true;
	}

}	// class ListenerGPS
