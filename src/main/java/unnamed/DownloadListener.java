/*
 * Single callback through which a download reports numbered events with a step value and a result.
 */
package unnamed;

public interface DownloadListener{
	
		
		public void onEvent(Object source,int event,int step,Object result);
	
}
