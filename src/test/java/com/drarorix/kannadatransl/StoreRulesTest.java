/*
 * Checks the storage helpers directly against the test's own database: DbHelper's suggestion round
 * trip and its length rule for the word, its false answer to a bad statement, name shortening on
 * insert, and ResponseParser's reading of answers.
 */
package com.drarorix.kannadatransl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.model.SavedItem;
import com.utils.ResponseParser;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;

public class StoreRulesTest extends AppTest {

    @Test
    public void suggestionsRoundTripWithQuoteInWord() {
        // The saved array's last element is the word, and a quote in it must survive storage and
        // lookup.
        assertEquals("true", DbHelper.saveSuggestions(new JSONArray(Arrays.asList("ಅ", "ಆ", "o'clock")), 7, activity));
        assertEquals("[\"ಅ\",\"ಆ\",\"o'clock\"]", DbHelper.loadSuggestions("o'clock", activity).toString());
    }

    @Test
    public void saveSuggestionsTakesWordOnlyFromArraysOfKnownLengths() {
        // From a five-element array the word is not taken: the suggestions end up under 'null',
        // and looking up 'five' gives one element.
        DbHelper.saveSuggestions(new JSONArray(Arrays.asList("ಅ", "ಆ", "ಇ", "ಈ", "five")), 8, activity);
        assertEquals(1, DbHelper.loadSuggestions("five", activity).length());
        assertEquals(5, DbHelper.loadSuggestions("null", activity).length());
        assertEquals("false", DbHelper.saveSuggestions(new JSONArray(Arrays.asList("one", 1)), 9, activity));
    }

    @Test
    public void executeUpdateAnswersFalseOnBadStatement() {
        // A statement on a missing table answers "false" instead of throwing.
        assertEquals("false", DbHelper.executeUpdate(activity, "delete from TR_Missing"));
        assertEquals("true", DbHelper.executeUpdate(activity, "delete from TR_List"));
    }

    @Test
    public void insertTranslationShortensNamesLongerThanEight() {
        DbHelper.insertTranslation("12345678", 1, activity);
        // Eight characters stay whole; nine become the first seven plus '...'.
        DbHelper.insertTranslation("123456789", 2, activity);
        assertEquals("12345678", SavedItem.loadAll(activity).get(0).getName());
        assertEquals("1234567...", SavedItem.loadAll(activity).get(1).getName());
    }

    @Test
    public void responseParserReadsOnlySuccessAnswers() {
        assertEquals("[\"ರಮ\",\"ರಾಮ\",\"rama\"]", ResponseParser.parse(
                "[\"SUCCESS\",[[\"rama\",[\"ರಮ\",\"ರಾಮ\"],[],{\"candidate_type\":[0,0]}]]]", "rama").toString());
        assertNull(ResponseParser.parse("[\"FAILED_TO_PARSE_REQUEST_BODY\"]", "rama"));
        assertNull(ResponseParser.parse("<html>", "rama"));
    }
}
