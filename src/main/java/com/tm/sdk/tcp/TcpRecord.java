/*
 * Appends one tab-separated line per finished TCP exchange to tcp.log in the proxy's report log
 * directory. The first time a line is written, it also starts a shared TcplogReport on that file.
 * A caller creates a Mark when the exchange begins, sets its content length and status, then
 * passes it to add, which stamps the end time, formats the line and appends it. Nothing is written
 * while the proxy is not running or the file cannot be created.
 */
package com.tm.sdk.tcp;

import android.util.Log;

import com.tm.sdk.diagnostics.TcplogReport;
import com.tm.sdk.proxy.ProxyFacade;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TcpRecord {

   private static final String TAG = "TcpRecord";

   /**
    * Shared by all calls; created after the first successful write and then reused.
    */
   private static TcplogReport logWriter;

   private static final String TAB_SEPARATOR = "\t";

   public static void add(Mark mark){
	   
    	
      if (!ProxyFacade.isRunning())
      {
         Log.e(TAG, "maa proxy is not started");
         return;
      }
      
      long logTime = System.currentTimeMillis();
      long totalTime=logTime;
      // The Mark's totalTime holds its creation time, so subtracting gives the elapsed time:
      // created at 1000 and logged at 1250 gives 250. A zero value leaves the current time in
      // place.
      if ( 0!=mark.getTotalTime() ){
    	  totalTime = logTime - mark.getTotalTime();
      }
      

      String filePath = getLogPath();
      boolean fileExist = ensureFileExists(filePath);
      if (!fileExist)
      {
         Log.i(TAG, "log not exists");
         return;
      }

      FileOutputStream fos = null;
      try
      {
         String record = formatRecord(logTime, totalTime, mark);
         // Opened in append mode so each call adds its line after the earlier records.
         fos = new FileOutputStream(filePath, true);
         fos.write(record.getBytes("UTF-8"));
         fos.flush();
         fos.close();
      }
      catch (FileNotFoundException e)
      {
         return;
      }
      catch (IOException e)
      {
         // Closes the stream left open by a failed write or flush, ignoring any error from the
         // close.
         try
         {
            fos.close();
         }
         catch (IOException e2)
         {
         }
         return;
      }



      // Reached only after a successful write, so a failed write never starts the reporter.
      if (logWriter == null)
      {
         logWriter = new TcplogReport(filePath);
         logWriter.start();
      }

   }

   /**
    * Fields in order: log time, host:port, action, status, Y/N for enableSdk, T/F for the proxy
    * connection, elapsed time, content length, device key and network name.
    */
   private static String formatRecord(long logTime, long totalTime, Mark mark)
   {
      StringBuffer buffer = new StringBuffer();


      String deviceInfo = ProxyFacade.getDeviceInfo().toKey();
      String networkName = ProxyFacade.getNetworkType().getName();
      buffer.append(logTime).append(TAB_SEPARATOR)
            .append(mark.getHost()).append(":")
            .append(mark.getPort()).append(TAB_SEPARATOR)
            .append(mark.getAction()).append(TAB_SEPARATOR)
            .append(mark.getStatus()).append(TAB_SEPARATOR)
            .append(mark.isEnableSdk()?"Y":"N").append(TAB_SEPARATOR)
            .append((ProxyFacade.isConnected()?"T":"F")).append(TAB_SEPARATOR)
            .append(totalTime).append(TAB_SEPARATOR)
            .append(mark.getContentLength()).append(TAB_SEPARATOR)
            .append(deviceInfo).append(TAB_SEPARATOR)
            .append(networkName).append("\n");
      
      return buffer.toString();
   }

   /**
    * Returns true if the file already exists or was just created, and false if creation fails or
    * throws.
    */
   private static boolean ensureFileExists(String filePath)
   {
      File file = new File(filePath);
      if (!file.exists())
      {
         try
         {
            return file.createNewFile();
         }
         catch (IOException e)
         {
            return false;
         }
      }
      return true;
   }
   
   private static String getLogPath()
   {
      return ProxyFacade.getReportConfig().getLogDir() + File.separator + "tcp.log";
   }

   public static class Mark{
      private final String host;
      private final int port;
      private final boolean enableSdk;
      private long timestamp;
      // creation time of the mark; add() turns it into the elapsed time
      private final long totalTime;
      private int contentLength;
      private int status;
      private final String action;
      
      public Mark(String host, int port, boolean enableSdk, String action){
         this.host = host;
         this.port = port;
         this.enableSdk = enableSdk;
         this.action = action;
         this.totalTime = System.currentTimeMillis();
      }
      
      public void setContentLength(int contentLength){
         this.contentLength = contentLength;
      }
      
      /**
       * Status is 0 on success and -1 on failure; it stays 0 if this is never called.
       */
      public void setResponseStatus(boolean isSuccess){
         this.status = isSuccess ? 0 : -1;
      }

      public String getHost() {
         return host;
      }

      public int getPort() {
         return port;
      }

      public boolean isEnableSdk() {
         return enableSdk;
      }

      public long getTimestamp() {
         return timestamp;
      }

      public long getTotalTime() {
         return totalTime;
      }

      public int getContentLength() {
         return contentLength;
      }

      public int getStatus() {
         return status;
      }
      public String getAction() {
         return action;
      }
      
      
   }
}
