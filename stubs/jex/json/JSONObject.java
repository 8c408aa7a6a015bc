// Stand-in for the JEX framework's JSON object, over json-simple.
package jex.json;

public class JSONObject extends org.json.simple.JSONObject {

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public JSONArray getJSONArray(String key) {
        return (JSONArray) get(key);
    }

    public JSONObject getJSONObject(String key) {
        return (JSONObject) get(key);
    }
}
