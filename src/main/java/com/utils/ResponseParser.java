package com.utils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads the Input Tools answer, ["SUCCESS",[["WORD",["CANDIDATE",...],...]]], into the array the
 * app stores and shows: the candidates in order, then the word last.
 */
public class ResponseParser {

    /**
     * @return the candidates followed by word, or null when the answer is not a SUCCESS in that
     * shape
     */
    public static JSONArray parse(String response, String word) {
        try {
            JSONArray answer = new JSONArray(response);
            if (!"SUCCESS".equals(answer.getString(0))) {
                return null;
            }
            // The second element, its first entry, its second element: the first word's
            // candidates. Any other shape throws and gives null.
            JSONArray candidates = answer.getJSONArray(1).getJSONArray(0).getJSONArray(1);
            JSONArray result = new JSONArray();
            for (int i = 0; i < candidates.length(); i++) {
                result.put(candidates.getString(i));
            }
            // put returns the same array. With ["ರಮ","ರಾಮ"] and rama the result is
            // ["ರಮ","ರಾಮ","rama"].
            return result.put(word);
        } catch (JSONException e) {
            return null;
        }
    }
}
