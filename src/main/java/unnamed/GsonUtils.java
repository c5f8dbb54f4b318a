package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Vector;

public class GsonUtils {

    /**
     * Each accessor returns an empty or zero default for a missing key, but throws if the element
     * is not an object or the value has the wrong type.
     */
    public static JsonObject getJsonObject(JsonElement jsonElement, String key) {
        if (jsonElement.getAsJsonObject().has(key))
            return jsonElement.getAsJsonObject().get(key).getAsJsonObject();
        else
            return new JsonObject();
    }

    public static JsonArray getJsonArray(JsonElement jsonElement, String key) {
        if (jsonElement.getAsJsonObject().has(key))
            return jsonElement.getAsJsonObject().get(key).getAsJsonArray();
        else
            return new JsonArray();
    }

    public static String getJsonValueString(JsonElement jsonElement, String key) {
        if (jsonElement.getAsJsonObject().has(key))
            return jsonElement.getAsJsonObject().get(key).getAsString();
        else
            return "";
    }

    /**
     * A missing key and a stored 0 both give 0.
     */
    public static int getJsonValueInt(JsonElement jsonElement, String key) {
        if (jsonElement.getAsJsonObject().has(key))
            return jsonElement.getAsJsonObject().get(key).getAsInt();
        else
            return 0;
    }

    public static String getJsonValueString(JsonObject jsonObject, String key) {
        if (jsonObject.has(key))
            return jsonObject.get(key).getAsString();
        else
            return "";
    }

    public static int getJsonValueInt(JsonObject jsonObject, String key) {
        if (jsonObject.has(key))
            return jsonObject.get(key).getAsInt();
        else
            return 0;
    }

    /**
     * Joins ids with commas, for example [a, b, c] gives "a,b,c". The emptiness test on the buffer
     * means a leading empty id leaves no separator before the next one.
     */
    public static String buildListIdQuery(Vector<String> mListId) {
        StringBuffer listIdQuery = new StringBuffer();
        for (String id : mListId) {
            if (MiscUtils.isNullOrEmpty(listIdQuery.toString()))
                listIdQuery.append(id);
            else
                listIdQuery.append(",").append(id);
        }
        return listIdQuery.toString();
    }
}
