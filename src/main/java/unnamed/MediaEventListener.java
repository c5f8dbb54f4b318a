/*
 * Callback for events on a video; only removal is defined.
 */
package unnamed;

public interface MediaEventListener {

	public enum EventType {
		REMOVE
	}

	void onEvent(YoutubeVideo video, EventType eventType);
}
