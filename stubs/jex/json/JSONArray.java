// Stand-in for the JEX framework's JSON array, over json-simple.
package jex.json;

public class JSONArray extends org.json.simple.JSONArray {
}
