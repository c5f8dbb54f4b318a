/*
 * Loads the genre list from a JSON file, preferring a copy in the app folder and falling back to a
 * bundled resource at the same relative path. A successful parse pairs the file's Version string
 * with the genre list, which starts with an added all-genres entry.
 */
package unnamed;

import com.musicvideotube.R;

import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenreInfoLoader {

    public static Map.Entry<String, Vector<MediaCategory>> getGenreInfos() {
        String fileName = MiscUtils.combinePaths("GenreData", "genres.json");
        // An app-folder copy that comes back null or empty, as judged by isNullOrEmpty, switches
        // the source to the resource.
        String jsonText = FileUtils.readFileAsString(AppConstants.FOLDER_APP, fileName);
        if (MiscUtils.isNullOrEmpty(jsonText)) {
            //  use resources file
            jsonText = FileUtils.readResourceAsString(fileName);
        }
        return getGenreInfoByContent(jsonText);
    }

    /**
     * Returns null when the text does not parse to an object or any entry fails. Otherwise, a Data
     * array of three items, for example, yields four categories with the all-genres entry first.
     */
    public static Map.Entry<String, Vector<MediaCategory>> getGenreInfoByContent(String jsonText) {

        try {
            JSONObject jsonObject = JsonUtils.parseJSONObject(jsonText);
            if (jsonObject != null) {
                Vector<MediaCategory> genreList = new Vector<MediaCategory>();

                String version = JsonUtils.getValueJsonObject(jsonObject, "Version");
                JSONArray genreArray = JsonUtils.getJsonArray(jsonObject, "Data");

                MediaCategory allGenres = new MediaCategory();
                // Added before the JSON entries so index 0 is the all-genres choice whatever the
                // file holds, using the fixed ALL_GENRE_ID and thumbnail and an empty channel.
                allGenres.setId(AppConstants.ALL_GENRE_ID);
                allGenres.setName(MiscUtils.getStringResource(R.string.default_genre));
                allGenres.setThumbnail(AppConstants.ALL_GENRE_THUMBNAIL);
                allGenres.setChannel("");
                genreList.add(allGenres);

                for (int i = 0, len = genreArray.length(); i < len; i++) {
                    MediaCategory genre = new MediaCategory();
                    JSONObject item = genreArray.getJSONObject(i);
                    genre.setId(MiscUtils.parseInt(JsonUtils.getValueJsonObject(item, "Id")));
                    genre.setName(JsonUtils.getValueJsonObject(item, "Name").trim());
                    genre.setThumbnail(JsonUtils.getValueJsonObject(item, "Thumbnail"));
                    genre.setChannel(JsonUtils.getValueJsonObject(item, "Channel"));
                    genreList.add(genre);
                }
                return new KeyValueEntry<String, Vector<MediaCategory>>(version, genreList);
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
        return null;
    }
}
