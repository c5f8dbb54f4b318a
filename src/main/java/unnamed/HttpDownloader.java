/*
 * Runs one HTTP request on its own thread and collects the response body into a growable buffer,
 * reporting each stage to a DownloadListener. The caller sets the method, headers, resume offset
 * and streaming flag, then calls startRequest. GET goes through HttpURLConnection with manual
 * redirect handling, while POST, PUT and DELETE go through Apache HttpClient. Each response with a
 * stream and nonzero length enters one read loop that emits event 5, then 2 per chunk, then 3;
 * events 9, 10 and 11 mark no data, unknown host and too many redirects. cancel sets a volatile
 * flag checked between reads, and isFinished is set on exit so other threads can poll it.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

public class HttpDownloader extends Thread{
	
	    BufferedInputStream bufferedInput;
		
		/**
		 * mUrl is overwritten by each followed redirect, so after run it holds the last URL
		 * requested.
		 */
		String mUrl,fileName;
		public String folderPath, filePath;
		DownloadListener mListener;
		/**
		 * Written by the caller thread and read by run on this thread, so volatile.
		 */
		volatile boolean mCancel = false;
		ByteArrayBuffer responseBuffer = new ByteArrayBuffer(50);
		/**
		 * Applied as request headers for every method and reapplied on each redirect hop; null
		 * means no extra headers.
		 */
		public List<NameValuePair> mHeaders;
		int current = 0;
		/**
		 * Holds the last read() result; -1 ends the read loop.
		 */
		int count = 0;
		String mLocalFile;
		volatile boolean isFinished = false;
		/**
		 * Running byte total sent as the step of each progress event.
		 */
		public int total_count = 0;
		/**
		 * Set from the response's content length, which is negative when the server gives none;
		 * stays 0 if no request completes.
		 */
		public int fileSize;
		public int mLevel;
		public boolean mNeedValidData = false;
		List<NameValuePair> mNameValuePairs;
		/**
		 * Used only by GET: a value such as 1000 sends "Range: bytes=1000-".
		 */
		int mResumeOffset = 0;
		boolean mIsStreamingGet = false;
		int httpMethod = 0;
		int mInfoInt = 0;

		public HttpDownloader(DownloadListener listener, String url)
		{
			mListener =	listener;	
			mUrl = url;
		}
		
		/**
		 * The pairs become the URL-encoded UTF-8 body for POST and PUT; GET and DELETE ignore
		 * them.
		 */
		public HttpDownloader(DownloadListener listener, String url, List<NameValuePair> nameValuePairs){			
			mListener =	listener;	
			mUrl = url;
			mNameValuePairs = nameValuePairs;
		}
		
		// 0 == get, 1 == post, 2 == put, anything else == delete
		public void setMethod(int method)
		{
			httpMethod = method;
		}
		
		public void setResume(int resume){
			mResumeOffset = resume;
		}
		
		public void setIsStreamingGet(boolean isStreamingGet){
			mIsStreamingGet = isStreamingGet;
		}
		
		public void startRequest(){
			// Thread.start can run only once per instance, so each request needs a new
			// HttpDownloader.
			start();
		}
		
		public void cancel(){
			// Takes effect only between reads or redirect hops; after cancelling, no completion,
			// unknown-host or error event is sent.
			mCancel = true;
		}
		
		@Override
		public void run() {
		
			int redirectCount = 0;
			InputStream responseStream = null;
			
			try{
				if(httpMethod == 0){ // get
					
					// Repeats only when a redirect is followed; every other path leaves through
					// break or return.
					while( !mCancel ){
						// A null URL leaves responseStream null and fileSize 0, so the check below
						// reports event 9.
						if (mUrl == null){
							break;
						}				
						
						
						HttpURLConnection urlConnection = (HttpURLConnection)(new URL(mUrl)).openConnection();
						
						if(mHeaders != null){
							for(int i = 0; i < mHeaders.size(); i ++){
								urlConnection.setRequestProperty(mHeaders.get(i).getName(), mHeaders.get(i).getValue());
							}
						}
							

						// Redirects are followed by hand so their number can be limited and
						// headers reapplied each time.
						urlConnection.setInstanceFollowRedirects( false);
						
						// Only the connect step is timed out; reads have no timeout set here.
						urlConnection.setConnectTimeout(10000);
						
						if (mResumeOffset > 0 ){
							urlConnection.setRequestProperty( "Range" ,"bytes="+mResumeOffset+"-" );
						}
						urlConnection.connect();
											
						int responseCode = urlConnection.getResponseCode();
						
						// Only 302 and 303 are followed; other redirect codes fall through and
						// their body is read as data.
						if( responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||  responseCode == HttpURLConnection.HTTP_SEE_OTHER ){
							
							String location = urlConnection.getHeaderField("location");
							// A location equal to the current URL is not followed and falls
							// through to be read as data.
							if( location != null && location.compareTo( mUrl )  != 0){
								// With redirectCount 0 and 1 the hop is followed; on the third
								// redirect event 11 carries the location.
								if( redirectCount++ < 2){
									mUrl = location;
									urlConnection.disconnect();
									continue;
								}
								// 11: redirect limit reached
								mListener.onEvent( this, 11, 0, location);	
								return; // redirect limited
							}
						}
		
						if( responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
							// 9: finished without data
							mListener.onEvent( this, 9,HttpURLConnection.HTTP_NOT_FOUND,null);
							return;
						}
						fileSize = urlConnection.getContentLength();		
						// HttpURLConnection throws here for error codes such as 500, which lands
						// in the Throwable handler as event 9.
						responseStream = urlConnection.getInputStream();
						break;
					}
				}else if(httpMethod == 1){ // post	
					
					HttpClient httpclient = new DefaultHttpClient();
				    HttpPost httppost = new HttpPost(mUrl);

				    if(mHeaders != null){
				    	for(int i = 0; i < mHeaders.size(); i ++){
				    		httppost.setHeader(mHeaders.get(i).getName(), mHeaders.get(i).getValue());
				    	}
				    }   	    
			    
					httppost.setEntity( new UrlEncodedFormEntity(mNameValuePairs,HTTP.UTF_8) );    
					HttpResponse response = httpclient.execute(httppost);
					// A length over Integer.MAX_VALUE does not survive this int cast.
					fileSize = (int) response.getEntity().getContentLength();	
					responseStream =response.getEntity().getContent();
					
				}else if(httpMethod == 2){ // put
					
					HttpClient httpclient = new DefaultHttpClient();  
					HttpPut httpPut = new HttpPut(mUrl);
					
					if(mHeaders != null){
				    	for(int i = 0; i < mHeaders.size(); i ++){
				    		httpPut.setHeader(mHeaders.get(i).getName(), mHeaders.get(i).getValue());
				    	}
				    }
					
					httpPut.setEntity( new UrlEncodedFormEntity(mNameValuePairs,HTTP.UTF_8) );    
					HttpResponse response = httpclient.execute(httpPut);
					fileSize = (int) response.getEntity().getContentLength();	
					responseStream =response.getEntity().getContent();
					
				}else { // delete
					HttpClient httpClient = new DefaultHttpClient();
				    HttpDelete deleteRequest = new HttpDelete(mUrl);
					
					if(mHeaders != null){
				    	for(int i = 0; i < mHeaders.size(); i ++){
				    		deleteRequest.setHeader(mHeaders.get(i).getName(), mHeaders.get(i).getValue());
				    	}
				    }
				
				    HttpResponse response = httpClient.execute(deleteRequest);
					fileSize = (int) response.getEntity().getContentLength();
					responseStream = response.getEntity().getContent();
				}
				
				
				// An empty body or missing stream is reported as event 9 with step 0 and nothing
				// is read.
				if( fileSize == 0 || responseStream == null){
					isFinished = true;
		    		mListener.onEvent( this, 9,0,null);			 
				    return;
				}					
				else{
					bufferedInput = new BufferedInputStream( responseStream );
					byte[] readBuffer = new byte[65536];		
					// A known length of 5000 allocates 5000 bytes, an unknown (negative) length
					// 10240, and streaming mode always 1 MiB.
					int allocSize = fileSize < 0 ? 10240: fileSize  ;
					if( mIsStreamingGet ) allocSize = 1024*1024;
					DataOutputBuffer output = new DataOutputBuffer(allocSize);
					output.setIncreaseCapacity( 32*1024);
					count = 0;
					// 5: about to start reading, 2: progress, 3: completed
		    		mListener.onEvent( this, 5,fileSize,null);	
					while( !mCancel && count != -1 ){	
						count = bufferedInput.read(readBuffer);
						if(count>0){
							total_count += count;
							output.write( readBuffer, 0, count );
							// The listener receives the growing buffer object itself on each
							// chunk.
							mListener.onEvent( this, 2,total_count,output);
						}
						// Interruption during this sleep ends the download through the Throwable
						// handler as event 9.
						Thread.sleep(11);
					}
					if(!mCancel)
			    		mListener.onEvent( this, 3,output.size(),output.getBytes());
					bufferedInput.close();
					responseStream.close();	
				}			
			}catch(UnknownHostException ex){
					// Reported as event 10 unless cancelled; the finally block still marks the
					// request finished.
					ex.printStackTrace();
					// 10: unknown host
					if(!mCancel)
						mListener.onEvent( this, 10,0,null);
					
					return;
				
	    	}catch(Throwable e){	
				ErrorReporter.showDebugTrace(e);
				try{
					if(!mCancel)
						mListener.onEvent( this, 9,0,null);
				}catch(Exception ex){	
					ErrorReporter.showDebugTrace(ex);
				}
			}finally{
				// Set on every exit path, including early returns, so isHttpFinished can be
				// polled; the response stream is closed on each of them too.
				isFinished = true;
				try {
					if (responseStream != null) responseStream.close();
				} catch (Exception ex) {
					ErrorReporter.showDebugTrace(ex);
				}
			}
		}

		/**
		 * Opaque value the caller attaches to this download; run never reads it.
		 */
		public int getUserDataInt(){
			return mInfoInt;
		}
		
		public void setUserDataInt(int info){
			mInfoInt = info;
		}
		public boolean isHttpFinished(){
			return isFinished;
		}

	

}
