package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static JSONObject parseJSONObject(String jsonString) throws JSONException {
        JSONObject jsonObject;
        // A null string yields an empty object instead of throwing; malformed text still throws
        // JSONException.
        if (jsonString != null) jsonObject = new JSONObject(jsonString);
        else
            jsonObject = new JSONObject();
        return jsonObject;
    }

    public static JSONObject parseJSONObject(byte[] data) throws JSONException, IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        // Lines are joined without their line breaks, which JSON parsing tolerates outside string
        // values. The platform default charset decodes the bytes.
        BufferedReader reader = new BufferedReader(new InputStreamReader(bais));
        String line;
        StringBuilder builder = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        bais.close();
        return new JSONObject(builder.toString());
    }

    /**
     * Missing keys give an empty array; a key holding a non-array still throws.
     */
    public static JSONArray getJsonArray(JSONObject jsonObject, String attr) throws JSONException {
        if (jsonObject.has(attr)) {
            return jsonObject.getJSONArray(attr);
        } else
            return new JSONArray();
    }

    /**
     * Throws if the index is out of range or either level is not an object.
     */
    public static JSONObject getJsonObject(JSONArray jsonArray, int index, String key) throws JSONException {
        return jsonArray.getJSONObject(index).getJSONObject(key);
    }

    public static JSONObject getJsonObject(JSONObject jsonObject, String attr) throws JSONException {
        if (jsonObject.has(attr))
            return jsonObject.getJSONObject(attr);
        else {
            return new JSONObject();
        }
    }

    /**
     * A missing key returns "", so callers cannot tell it from an empty value.
     */
    public static String getValueJsonObject(JSONObject jsonObject, String attr) throws JSONException {
        if (jsonObject.has(attr))
            return jsonObject.getString(attr);
        else
            return "";
    }
}
