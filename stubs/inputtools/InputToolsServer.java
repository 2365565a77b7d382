// Stand-in for Google's Input Tools web service, which cannot be had here: a small HTTP server
// that answers GET /inputtools/request?text=WORD&ime=transliteration_en_kn&num=N in the service's
// shape, ["SUCCESS",[["WORD",["CANDIDATE",...],[],{"candidate_type":[0,...]}]]], with up to N
// Kannada candidates that it computes from the Latin word with the rule table below. Another
// path or ime is answered without SUCCESS. The app reaches it through http.proxyHost and
// http.proxyPort, so the service's URL in the app stays as it is.
package inputtools;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

public class InputToolsServer {

    private static final String VIRAMA = "\u0CCD";

    // Latin vowel, the Kannada vowel standing alone, the vowel sign after a consonant.
    private static final String[][] VOWELS = {
            {"aa", "ಆ", "ಾ"}, {"ai", "ಐ", "ೈ"}, {"au", "ಔ", "ೌ"}, {"ee", "ಈ", "ೀ"}, {"ii", "ಈ", "ೀ"},
            {"oo", "ಊ", "ೂ"}, {"uu", "ಊ", "ೂ"}, {"a", "ಅ", ""}, {"A", "ಆ", "ಾ"}, {"i", "ಇ", "ಿ"},
            {"I", "ಈ", "ೀ"}, {"u", "ಉ", "ು"}, {"U", "ಊ", "ೂ"}, {"e", "ಎ", "ೆ"}, {"E", "ಏ", "ೇ"},
            {"o", "ಒ", "ೊ"}, {"O", "ಓ", "ೋ"}, {"R", "ಋ", "ೃ"}};

    // Latin consonant and the Kannada consonant, longest Latin first.
    private static final String[][] CONSONANTS = {
            {"chh", "ಛ"}, {"kh", "ಖ"}, {"gh", "ಘ"}, {"ch", "ಚ"}, {"jh", "ಝ"}, {"Th", "ಠ"}, {"Dh", "ಢ"},
            {"th", "ಥ"}, {"dh", "ಧ"}, {"ph", "ಫ"}, {"bh", "ಭ"}, {"sh", "ಶ"}, {"Sh", "ಷ"}, {"k", "ಕ"},
            {"g", "ಗ"}, {"c", "ಕ"}, {"j", "ಜ"}, {"T", "ಟ"}, {"D", "ಡ"}, {"N", "ಣ"}, {"t", "ತ"},
            {"d", "ದ"}, {"n", "ನ"}, {"p", "ಪ"}, {"f", "ಫ"}, {"b", "ಬ"}, {"m", "ಮ"}, {"y", "ಯ"},
            {"r", "ರ"}, {"l", "ಲ"}, {"L", "ಳ"}, {"v", "ವ"}, {"w", "ವ"}, {"s", "ಸ"}, {"h", "ಹ"},
            {"z", "ಜ"}, {"q", "ಕ"}, {"x", "ಕ್ಸ"}};

    // Each Latin unit and the one it may also have meant: long and short vowels, the
    // retroflex and dental consonants.
    private static final String[][] VARIANTS = {
            {"a", "aa"}, {"aa", "a"}, {"i", "ii"}, {"ii", "i"}, {"ee", "i"}, {"u", "uu"}, {"uu", "u"},
            {"oo", "u"}, {"e", "E"}, {"E", "e"}, {"o", "O"}, {"O", "o"}, {"t", "T"}, {"T", "t"},
            {"d", "D"}, {"D", "d"}, {"n", "N"}, {"N", "n"}, {"l", "L"}, {"L", "l"}};

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", InputToolsServer::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String word = query.get("text");
        String body;
        if (exchange.getRequestURI().getPath().equals("/inputtools/request")
                && "transliteration_en_kn".equals(query.get("ime")) && word != null && !word.isEmpty()) {
            int num = Integer.parseInt(query.getOrDefault("num", "1"));
            List<String> candidates = candidates(word, num);
            StringJoiner quoted = new StringJoiner(",");
            for (String candidate : candidates) {
                quoted.add(quote(candidate));
            }
            body = "[\"SUCCESS\",[[" + quote(word) + ",[" + quoted + "],[],{\"candidate_type\":["
                    + String.join(",", Collections.nCopies(candidates.size(), "0")) + "]}]]]";
        } else {
            body = "[\"FAILED_TO_PARSE_REQUEST_BODY\"]";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Up to num distinct transliterations of word: the first reads each Latin unit as the table
     * gives it, each next one reads one more unit as its variant.
     */
    private static List<String> candidates(String word, int num) {
        List<String> units = units(word);
        Set<String> found = new LinkedHashSet<>();
        found.add(render(units));
        for (int i = 0; i < units.size() && found.size() < num; i++) {
            String[] variant = row(VARIANTS, units.get(i));
            if (variant != null) {
                List<String> changed = new ArrayList<>(units);
                changed.set(i, variant[1]);
                found.add(render(changed));
            }
        }
        return new ArrayList<>(found);
    }

    /** Splits word into Latin units, longest match first; any other character is a unit alone. */
    private static List<String> units(String word) {
        List<String> units = new ArrayList<>();
        int i = 0;
        while (i < word.length()) {
            String unit = word.substring(i, i + 1);
            for (String[][] table : new String[][][] {VOWELS, CONSONANTS}) {
                for (String[] row : table) {
                    if (word.startsWith(row[0], i) && row[0].length() > unit.length()) {
                        unit = row[0];
                    }
                }
            }
            units.add(unit);
            i += unit.length();
        }
        return units;
    }

    /**
     * Vowels stand alone at a word's start or after another vowel, and as signs after a
     * consonant; a virama joins two consonants and ends a word that ends in one.
     */
    private static String render(List<String> units) {
        StringBuilder out = new StringBuilder();
        boolean afterConsonant = false;
        for (String unit : units) {
            String[] vowel = row(VOWELS, unit), consonant = row(CONSONANTS, unit);
            if (vowel == null && consonant == null) {
                vowel = row(VOWELS, unit.toLowerCase());
                consonant = row(CONSONANTS, unit.toLowerCase());
            }
            if (vowel != null) {
                out.append(vowel[afterConsonant ? 2 : 1]);
                afterConsonant = false;
                continue;
            }
            if (afterConsonant) {
                out.append(VIRAMA);
            }
            out.append(consonant == null ? unit : consonant[1]);
            afterConsonant = consonant != null;
        }
        if (afterConsonant) {
            out.append(VIRAMA);
        }
        return out.toString();
    }

    private static String[] row(String[][] table, String key) {
        for (String[] row : table) {
            if (row[0].equals(key)) {
                return row;
            }
        }
        return null;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
