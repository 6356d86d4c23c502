package com.mivorio.dev31753.app106535;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the station name and the current title from a SHOUTcast or Icecast audio URL.
 */
final class IcecastMetadataTask extends AsyncTask<String, Integer, StreamInfo> {
  private long        timeoutMs;
  private long        connectStartTime;
  private long        readStartTime;
  private boolean     aborted  = false;
  private MetadataListener2 listener = null;
  private String      url;

  /**
   * @param listener - The MetadataListener2 to notify on completion.
   * @param timeoutMs - The maximum time to spend searching the stream for the metadata interval.
   */
  public IcecastMetadataTask(MetadataListener2 listener, long timeoutMs) {
    this.listener = listener;
    this.timeoutMs = timeoutMs;
  }
  
  /**
   * Connects to the given URL and reads the station name and the current stream title.
   */
  private StreamInfo fetchStreamInfo(String... params) {

    HashMap<String, String> metadata;
    InputStream stream = null;
    int bytesBeforeMetadata = 0;
    int bytesRead = 0;
    int metadataLength = -1;
    StringBuilder metaString = null;
    StreamInfo streamInfo = new StreamInfo();

    try {
      url = params[0];
      // Connect to the URL.
      connectStartTime = System.currentTimeMillis();
      URL shoutcast = new URL(url);
      URLConnection shoutcastUrl = shoutcast.openConnection();
      shoutcastUrl.setConnectTimeout((int) timeoutMs);
      shoutcastUrl.setReadTimeout((int) timeoutMs);

      // Use SHOUTcast metadata.
      shoutcastUrl.setRequestProperty("Icy-MetaData", "1");

      // Don't maintain an open connection.
      shoutcastUrl.setRequestProperty("Connection", "close");
      shoutcastUrl.setRequestProperty("Accept", "*/*");

      // Connect manually so the response headers can be parsed.
      shoutcastUrl.connect();

      Map<String, List<String>> headers = shoutcastUrl.getHeaderFields();

      // Get the input stream.
      stream = new BufferedInputStream(shoutcastUrl.getInputStream());

      if (headers.containsKey("icy-name")) {
        // Store the station's name.
        streamInfo.name = headers.get("icy-name").get(0);
      }
      
      if (headers.containsKey("icy-metaint")) {
        // Headers are sent via HTTP.
        bytesBeforeMetadata = Integer.parseInt(headers.get("icy-metaint").get(0));
      } else {
        int cnt = AgentRules.rules.size()+HostRules.rules.size()+PathRules.rules.size()+UrlRules.rules.size();
        List<String> blacklist = new ArrayList<String>(cnt);
        // Collect all filter rules.
        blacklist.addAll(AgentRules.rules);
        blacklist.addAll(HostRules.rules);
        blacklist.addAll(PathRules.rules);
        blacklist.addAll(UrlRules.rules);
        // Abort if the connection is blocked by a filter rule.
        if (ConnectionFilter.isBlocked(shoutcastUrl,blacklist)) {
	        aborted = true;
    	    return streamInfo;
        }        	
        HeaderBuffer buf = new HeaderBuffer(4096); // Buffer up to 4 KB of the response.
        
        Pattern r;
        Matcher m;
        // Headers are delimited in the stream.
        long fetchStartTime = System.currentTimeMillis();
        int charCountLimit = 0;
        while ((bytesRead = stream.read()) != -1) {
          buf.append((char)bytesRead);          
          if (buf.contains("\r\n\r\n")) { // Check if we got what we need.
            break;
          }
          if (isCancelled()) {
            return streamInfo;
          }
          if (charCountLimit++ > 32768) { // Check the timeout after every 32K characters.
        	charCountLimit = 0;
            long timeSpent = System.currentTimeMillis() - fetchStartTime;
            if (timeSpent < 0 || timeSpent >= timeoutMs) {
              aborted = true;
              return streamInfo;
            }
          }
        }
        
        // Parse the headers to get information like the metadata interval.
        r = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
        m = r.matcher(buf.toString());
      
        if (m.find( )) {
    	   bytesBeforeMetadata = Integer.parseInt(m.group(2));
        }
        else {
          // Headers aren't supported or were not found.
          bytesBeforeMetadata = -1;
        }
        
      }
      
      if (bytesBeforeMetadata == -1) {
        aborted = true;
        return streamInfo;
      }
      
      // Set the timestamp and fetch the metadata.
      readStartTime = System.currentTimeMillis();
      metadataLength = 4080; // 255 * 16
      int bytesCounted = 0;
      metaString = new StringBuilder(metadataLength);
      while ((bytesRead = stream.read()) != -1) {

        bytesCounted++;

        if (bytesCounted == bytesBeforeMetadata + 1) {
          // This byte contains the length of the metadata.
          metadataLength = bytesRead * 16;
        }

        // Add the next character to the metadata string if it hasn't been
        // reached yet.
        boolean inMetadata = (bytesCounted > bytesBeforeMetadata + 1 &&
            bytesCounted <= bytesBeforeMetadata + 1 + metadataLength);

        // Note: Usually null characters are used to pad the metadata string.
        if (inMetadata && bytesRead != 0) {
          metaString.append((char)bytesRead);
        }

        // Stop at the metadata end point or if the task has been cancelled.
        if (bytesCounted > bytesBeforeMetadata + metadataLength || isCancelled()) {
          break;
        }

      }

      metadata = parseMetadata(metaString.toString());
      if (metadata.containsKey("StreamTitle")) {
        streamInfo.title = metadata.get("StreamTitle");
        streamInfo.title = streamInfo.title.trim();
      }
      
    } catch (MalformedURLException e) {
      // An invalid URL only ends the task.
    } catch (IOException e) {
      // A connection or read failure only ends the task.
    } finally {
    	// Always close the stream so the connection is released.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    return streamInfo;
  }

  /**
   * Converts a SHOUTcast metadata string into a HashMap for easier property
   * retrieval.
   *
   * @param input - Metadata string.
   * @return Metadata HashMap.
   */
  private static HashMap<String,String> parseMetadata(String input) {
    HashMap<String,String> metadata = new HashMap<String,String>();
    String[] metaParts = input.split(";(?=[a-zA-Z]+='|$)");
    Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
    Matcher m;
    for (int i = 0; i < metaParts.length; i++) {
      m = p.matcher(metaParts[i]);
      if (m.find()) {
        metadata.put(m.group(1), m.group(2));
      }
    }

    return metadata;
  }

  /**
   * Detaches the listener so no result is delivered.
   */
  public void clearListener() {
      this.listener = null;
  }
  
  public String getUrl() {
	  String ret = url;
	  if (ret == null) ret = "";
	  return ret;
  }
  
  @Override
  protected StreamInfo doInBackground(String... params) {
	  
	  return fetchStreamInfo(params);
  }

  @Override
  protected void onCancelled() {
    listener = null;
    url = "";
    readStartTime = 0;
  }

  @Override
  protected void onPostExecute(StreamInfo streamInfo) {
    if (isCancelled() || listener == null) return;
    if (streamInfo != null) {
      listener.onStreamInfo(streamInfo.title, streamInfo.name);
    } else {
    	listener.onStreamInfo("", "");
    }   
  }
}
