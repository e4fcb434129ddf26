/*
 * Downloads the file at the given URL on a background thread to the path in m_strUpdFolder, which
 * must be set before execute. While it runs, a horizontal progress dialog on FActivity.dlg shows
 * the bytes received. A copy that finishes without an exception posts cmd_install to
 * FActivity.dlg.programHandler; any exception posts cmd_toast with the error text instead. The
 * dialog is dismissed in onPostExecute in both cases.
 */
package com.rallaria.nettaxix;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class DownloadFile extends AsyncTask<String, String, String> {
	public String m_strUpdFolder=null;

	/**
	 * Created when the task object is constructed, so FActivity.dlg must already exist at that
	 * point.
	 */
	protected ProgressDialog progressDialog = new ProgressDialog(FActivity.dlg);

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.setCancelable(true);
		progressDialog.setTitle("Loading...");
		progressDialog.setMessage("aktualizacja");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(String result) {
		progressDialog.dismiss();
	}

	@Override
	   protected String doInBackground(String... url1) {
	      int count;
		  boolean jestok=true;
	      try {
	         URL url = new URL(url1[0]);
	         URLConnection conexion = url.openConnection();
	         conexion.connect();
	         long lengthOfFile = conexion.getContentLength();
	         // The dialog maximum is the server's Content-Length, which URLConnection reports as
	         // -1 when it is unknown.
	         progressDialog.setMax((int)lengthOfFile);
	         // input stream to read file
	         InputStream input = new BufferedInputStream(url.openStream(),1000000);
	         // Output stream to write file
	         OutputStream output = new FileOutputStream(m_strUpdFolder);
	         byte data[] = new byte[1024*8];  
	         long total = 0;
	         while ((count = input.read(data,0,1024*8)) != -1) {
		            if ( count != 0 ) {
			            // Progress travels as a decimal string of total bytes so far and is parsed
			            // back to an int in onProgressUpdate.
			            total += count;
			            // publishing the progress....
			            publishProgress(""+(total));
			            output.write(data, 0, count);
		            }
		            Thread.sleep(10);
		          }
		        // flushing output
		          output.flush();
		        // closing streams
		          output.close();
		          input.close();
	            //----------------------------
	      } 
	      catch (Exception e) { 
	    	  jestok=false;
	    	  Bundle stats = new Bundle();
		 	   stats.putString("command", "cmd_toast");
		 	   stats.putString("display", "ERROR "+e.getLocalizedMessage());
		 	   	//------------------
		 	   Message msg = new Message();
		 	   msg.setData(stats);
		 	   synchronized ( FActivity.cs ) {
		 		   FActivity.dlg.programHandler.sendMessage(msg);
		 	   }
	      }
	      finally {
	    	  // jestok is cleared only in the catch, so exactly one of cmd_install or cmd_toast is
	    	  // posted per download.
	    	  if ( jestok ) {
		    	  Bundle stats = new Bundle();
			 	  stats.putString("command", "cmd_install");
			 	  stats.putString("display", "OK");
			 	   	//------------------
			 	   Message msg = new Message();
			 	   msg.setData(stats);
			 	   synchronized ( FActivity.cs ) {
			 		   FActivity.dlg.programHandler.sendMessage(msg);
			 	   }
	    	  }
	      }
		  return null;
	   }
	   @Override
	   public void onProgressUpdate(String... args) {
		 int i = Integer.parseInt(args[0]);
	     progressDialog.setProgress(i);
	   }
	}
