/*
 * Carries URLs, two API key strings and a suggest query as public fields.
 */
package unnamed;

public class YoutubeConfig {
    public String youtubeUrl;
    public String youtubeLinkLogInUrl;
    public String youtubeLinkConfirmAge;
    public String youtubeDeveloperKeySearch;
    public String youtubeDeveloperKeyVideo;
    public String youtubeSuggestQuery;
}
