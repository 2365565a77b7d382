/*
 * Turns romanised words typed into the input box into Kannada as soon as a separator follows them,
 * and lets a deleted separator bring the source word back with a list of alternatives. A
 * TextWatcher on the input calls transliterateAtCursor or applyStoredTranslation, depending on
 * whether the edit inserted a separator or removed one character. Each of those first records the
 * text, word bounds and cursor in shared fields. The follow-up step (applySuggestion, the network
 * callback, or the popup's item click) reads those fields to splice the replacement into the text.
 * Local storage through DbHelper is tried before the Google Input Tools request, and each web
 * answer is stored for reuse.
 */
package com.drarorix.kannadatransl;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.utils.ConnectionDetector;
import com.utils.ResponseParser;
import com.utils.Transliteration;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;

public class TransliterateFragment extends Fragment
{
    boolean separatorsReady = false;
    EditText inputText;
    TextView anchorView;

    /**
     * Read once when the fragment is built; every use of progressItem and the clipboard copy are
     * guarded by a check that it is above 10.
     */
    int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Source-word and transliteration pairs, appended in the order words are transliterated.
     * applyStoredTranslation searches them by transliterated text, a popup choice overwrites the
     * slot at wordIndex, and Clear empties the list.
     */
    ArrayList<Transliteration> transliterations = new ArrayList<Transliteration>();
    /**
     * Filled in onCreateView; both the watcher and the backward word scans use it to decide where
     * words end.
     */
    private ArrayList<Character> separators = new ArrayList<Character>();
    /**
     * cursorPos is the end of the span being replaced. wordIndex is the position in
     * transliterations of the entry found by applyStoredTranslation, later overwritten by a popup
     * choice.
     */
    private int cursorPos = 0, wordIndex;
    private String fullText = "";
    TextWatcher textWatcher;
    /**
     * Working copy of the input, set by transliterateAtCursor and applyStoredTranslation.
     * StringBuffer.replace mutates it in place, so the popup click edits text that already has the
     * source word restored.
     */
    private StringBuffer textBuffer;
    /**
     * Start of the word being replaced. It is reset by each scan, so asynchronous code must copy
     * it rather than read it later.
     */
    private int wordStart = 0;
    /**
     * Set only above SDK 10, in onCreateOptionsMenu.
     */
    private MenuItem progressItem;

    /**
     * Replaces the requested word in the user input text with its transliteration
     *
     * @param jsonArray transliteration response
     * @param start     where the word started in the input when it was requested
     * @return input text with the word replaced, or null
     */
    private String replaceWordFromJson(JSONArray jsonArray, int start)
    {
        String top = null, storeString = null;
        if (jsonArray != null)
        {
            try
            {
                int jsonLength = jsonArray.length();

                // Element 0 is the transliteration to insert and the last element is the word to
                // look for. Array lengths other than 2, 3, 4 or 7 leave top null.
                if (jsonLength == 2)
                {
                    top = (String) jsonArray.get(1);
                }
                else if (jsonLength == 3)
                {
                    top = (String) jsonArray.get(2);
                }
                else if (jsonLength == 4)
                {
                    top = (String) jsonArray.get(3);
                }
                else if (jsonLength == 7)
                {
                    top = (String) jsonArray.get(6);
                }

                storeString = (String) jsonArray.get(0);

            }
            catch (JSONException e)
            {
                // Shows the error toast but still falls through to the replacement attempt below
                // with whatever was read.
                showConnectionError();
            }
            try
            {
                Transliteration t = new Transliteration();
                t.setWord(top);
                t.setTransliteration(storeString);
                transliterations.add(t);
                String msg = inputText.getText().toString();
                try
                {
                    // Only the occurrence of top nearest to where the word started is replaced, as
                    // text typed since, or earlier words replaced meanwhile, may have moved it. A
                    // null top or storeString throws here, and the method then returns null.
                    int before = msg.lastIndexOf(top, start), after = msg.indexOf(top, start);
                    // Picks the nearer of the two matches. For example, with start 10, a match at
                    // 4 and one at 12, the distance after is 2 and before is 6, so 12 is chosen. A
                    // match exactly at start is found by both searches and resolves to before.
                    int at = before < 0 || after >= 0 && after - start < start - before ? after : before;
                    // If neither search finds top, the text comes back unchanged rather than null,
                    // so no error toast is shown.
                    return at < 0 ? msg : new StringBuffer(msg).replace(at, at + top.length(), storeString).toString();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Transliterates word if it is available in local storage
     *
     * @param jsonArray stored transliteration of the word
     * @param word      word before the cursor
     * @param subChar   word with the character typed after it
     */
    private void applySuggestion(JSONArray jsonArray, String word, String subChar)
    {
        String top = null, storeString = null;
        try
        {
            int jsonLength = jsonArray.length();

            if (jsonLength == 2)
            {
                top = (String) jsonArray.get(1);
            }
            else if (jsonLength == 3)
            {
                top = (String) jsonArray.get(2);
            }
            else if (jsonLength == 4)
            {
                top = (String) jsonArray.get(3);
            }
            else if (jsonLength == 7)
            {
                top = (String) jsonArray.get(6);
            }

            storeString = (String) jsonArray.get(0);

        }
        catch (JSONException e)
        {
            showConnectionError();
        }
        try
        {
            Transliteration t = new Transliteration();
            t.setWord(top);
            t.setTransliteration(storeString);
            transliterations.add(t);
            String replaced;
            // The replaced span runs from wordStart to just past the typed character. The typed
            // separator is kept after the transliteration; if the last character is not a
            // separator, a space is appended instead.
            if (separators.contains(subChar.charAt(subChar.length() - 1)))
                replaced = textBuffer.replace(wordStart, cursorPos, storeString + subChar.charAt(subChar.length() - 1)).toString();
            else
                replaced = textBuffer.replace(wordStart, cursorPos, storeString + " ").toString();
            inputText.setText(replaced);
            inputText.setSelected(true);
            inputText.removeTextChangedListener(textWatcher);
            // cursorPos equals wordStart plus the word length plus one. For example, with
            // wordStart 0, word "namaste" (7) and a 6-character result, the cursor goes to 8 - 7 +
            // 6 = 7, just after the separator.
            inputText.setSelection(cursorPos - word.length() + storeString.length());
            inputText.addTextChangedListener(textWatcher);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
	private void showConnectionError()
    {
        Toast.makeText(getActivity().getApplicationContext(), "Something went wrong, check your internet connection", Toast.LENGTH_SHORT).show();
    }

    private void hideKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Requests transliteration from the Google Input Tools service
     *
     * @param matchingString word to transliterate
     */
    private void requestTransliteration(String matchingString)
    {
        // Copied now because wordStart can be changed by later typing before the response arrives.
        // replaceWordFromJson uses this copy to find the right occurrence.
        final int start = wordStart;
        // Shows the title_layout spinner in the progress menu slot while the request is running.
        if (sdkVersion > 10)
        {
            progressItem.setActionView(R.layout.title_layout);
            progressItem.setVisible(true);
        }
        // The word is URL-encoded and sent with the English-to-Kannada transliteration IME, asking
        // for 3 suggestions.
        String url = "http://www.google.com/inputtools/request?text=" + Uri.encode(matchingString) + "&ime=transliteration_en_kn&num=3";
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                // A non-null parse result is stored with saveHistory before the text is edited, so
                // the next time this word is typed it is served from local storage.
                JSONArray jsonArray = ResponseParser.parse(response, matchingString);
                if (jsonArray != null)
                    saveHistory(jsonArray);
                String replaced = replaceWordFromJson(jsonArray, start);
                if (sdkVersion > 10)
                {
                    progressItem.setVisible(false);
                    progressItem.setActionView(null);
                }
                try
                {
                    if (replaced != null)
                    {
                        inputText.setText(replaced);
                        inputText.setSelected(true);
                        inputText.removeTextChangedListener(textWatcher);
                        // Places the cursor at the end of the whole text, not after the replaced
                        // word, because the response can arrive after more typing.
                        inputText.setSelection(replaced.length());
                        inputText.addTextChangedListener(textWatcher);
                    }
                    else
                    {
                        showConnectionError();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @SuppressWarnings("deprecation")
			@Override
            public void onErrorResponse(VolleyError error)
            {
                // Only hides the progress item; unlike the success path, its spinner action view
                // is left in place.
                if (sdkVersion > 10)
                    progressItem.setVisible(false);
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG);
                toast.show();
            }
        });
        // A new Volley request queue is created for every request.
        Volley.newRequestQueue(getActivity()).add(request);
    }

    /**
     * Saves transliteration response with a time based id
     *
     * @param jArray transliteration response
     */
    private void saveHistory(JSONArray jArray)
    {
        try
        {
            GregorianCalendar gcal = new GregorianCalendar();
            // The cast keeps only the low 32 bits of the millisecond time, so the id cycles about
            // every 49.7 days (2^32 ms), and Math.abs turns negatives positive.
            int id = Math.abs((int) (gcal.getTimeInMillis()));
            DbHelper.saveSuggestions(jArray, id, getActivity().getApplicationContext());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows suggestions list in popup window
     *
     * @param res JSONArray of suggesions
     */
    private void showSuggestionPopup(JSONArray res)
    {
        ArrayList<String> list = new ArrayList<String>();

        // This first read only shows the connection toast on a JSONException; the list is built in
        // the second try below.
        try
        {
            String first = (String) res.get(0);
        }
        catch (JSONException e)
        {
            showConnectionError();
        }
        try
        {

            String first = (String) res.get(0);
            String word = null;

            int len = res.length();

            // Only lengths 2, 3 and 4 fill the list, in array order, with the last element
            // included. Any other length shows an empty popup.
            if (len == 2)
            {
                word = (String) res.get(1);
                list.add(first);
                list.add(word);
            }
            else if (len == 3)
            {
                String second = (String) res.get(1);
                word = (String) res.get(2);
                list.add(first);
                list.add(second);
                list.add(word);
            }
            else if (len == 4)
            {
                String second = (String) res.get(1);
                String third = (String) res.get(2);
                word = (String) res.get(3);
                list.add(first);
                list.add(second);
                list.add(third);
                list.add(word);
            }

            LayoutInflater layoutInflater
                    = (LayoutInflater) getActivity().getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popwindow, null);
            // The popup is 350 pixels wide and as tall as its list.
            final PopupWindow popupWindow = new PopupWindow(
                    popupView,
                    350,
                    LayoutParams.WRAP_CONTENT);
            // A background drawable plus focusable lets the popup take key events through the
            // listener below.
            popupWindow.setBackgroundDrawable(new ShapeDrawable());
            popupWindow.setFocusable(true);

            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View arg0, int keyCode, KeyEvent event)
                {
                    // The first down event of any key closes the popup; repeat events are ignored.
                    if (event.getRepeatCount() == 0
                            && event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        popupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            ListView listView = (ListView) popupView.findViewById(R.id.list);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(),
                    R.layout.customlist, list);
            listView.setAdapter(arrayAdapter);
            final String finalWord = word;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id)
                {

                    // The chosen text gets a trailing space and replaces the span from wordStart
                    // to cursorPos. After applyStoredTranslation, that span is the restored source
                    // word in textBuffer.
                    String txt = list.get(position).toString() + " ";
                    Transliteration t = new Transliteration();
                    t.setWord(finalWord);
                    t.setTransliteration(list.get(position).toString());
                    // Overwrites the entry that applyStoredTranslation matched, so a later
                    // deletion looks the new choice up.
                    transliterations.set(wordIndex, t);
                    String replaced = textBuffer.replace(wordStart, cursorPos, txt).toString();

                    inputText.setText(replaced);
                    inputText.setSelected(true);
                    // Puts the cursor after the added space when finalWord has the same length as
                    // the restored word, since cursorPos is wordStart plus that length.
                    inputText.setSelection(cursorPos - finalWord.length() + txt.length());
                    popupWindow.dismiss();

                }
            });
            // Drops the popup below the anchor text view, shifted 50 pixels right and 30 up.
            popupWindow.showAsDropDown(anchorView, 50, -30);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // When the suggestions cannot be read, no popup is shown and the cursor goes to the
            // end of the text.
            inputText.setSelection(inputText.getText().length());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.trans_fragment, container, false);

        final AdView adView = (AdView) view.findViewById(R.id.adViews);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad stays hidden until the listener below reports that it has loaded.
        adView.loadAd(adRequest);
        adView.setVisibility(View.GONE);

        anchorView = (TextView) view.findViewById(R.id.tv);
        inputText = (EditText) view.findViewById(R.id.etUserText);
        // Closes the soft keyboard whenever the input box loses focus.
        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    hideKeyboard(v);
                }
            }
        });

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }
        });

        adView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {

            }
        });

        // Any of these characters ends a word. Typing one after a word triggers transliteration,
        // and deleting one re-opens the word.
        separators.add(Character.valueOf(' '));
        separators.add(Character.valueOf('$'));
        separators.add(Character.valueOf('#'));
        separators.add(Character.valueOf('"'));
        separators.add(Character.valueOf('\''));
        separators.add(Character.valueOf('.'));
        separators.add(Character.valueOf(','));
        separators.add(Character.valueOf('?'));
        separators.add(Character.valueOf('@'));
        separators.add(Character.valueOf('!'));
        separators.add(Character.valueOf('-'));
        separators.add(Character.valueOf('\n'));
        separators.add(Character.valueOf('%'));
        separators.add(Character.valueOf('>'));
        separators.add(Character.valueOf('<'));
        separators.add(Character.valueOf('*'));
        separatorsReady = true;

        textWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s)
            {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                // Taken before any edits so applyStoredTranslation receives the cursor position
                // where the deletion happened.
                int cursorLeft = inputText.getSelectionStart();
                String realText = s.toString();

                try
                {
                    char typedChar = ' ';
                    String tempString = s.toString();
                    // Text that is empty or only whitespace never triggers any lookup.
                    if (tempString.trim().length() < 1)
                    {
                        return;
                    }

                    try
                    {
                        // typedChar stays a space when start is at or past the end of the trimmed
                        // text, for example after a backspace at the end of the input, or when the
                        // character at start is itself a space.
                        if (s.toString().trim().length() > start)
                        {
                            typedChar = s.charAt(start);
                        }
                        if (typedChar == ' ')
                            System.out.println("in looop");

                    }
                    catch (NullPointerException e)
                    {
                        System.out.println("in NullPointerException" + e);
                    }

                    // A one-character deletion at the end or at a space. For example, backspacing
                    // the space in "word " gives start 4, before 1, count 0. The character at
                    // index 3 is not a separator, so the stored word before index 4 is looked up.
                    if (before == 1 && count == 0 && typedChar == ' ')
                    {
                        // a character was deleted: restore the stored source word
                        if (separators.contains(s.charAt(start - 1)))
                        {
                            return;
                        }
                        applyStoredTranslation(realText, cursorLeft);
                    }
                    else if (before > count)
                    {
                        return;
                    }
                    else
                    {
                        // Only the first inserted character is checked. With start 0, charAt(start
                        // - 1) throws and the outer catch only logs it.
                        if (separators.contains(s.charAt(start)))
                        {
                            // Two separators in a row leave no word between them.
                            if (separators.contains(s.charAt(start - 1)))
                            {
                                return;
                            }
                            // start + 1 is the position just after the separator.
                            transliterateAtCursor(realText, start + 1);
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.e("onTextChanged()", "ERROR : " + e);
                }
            }
        };
        inputText.addTextChangedListener(textWatcher);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        if (sdkVersion > 10)
        {
            // The first menu item is the progress slot. It exists only above SDK 10, and every use
            // of it is guarded by the same check.
            progressItem = menu.getItem(0).setVisible(false);
        }
    }

    /**
     * Transliterates the word that ends before the cursor, from local storage or the web service
     *
     * @param fullString input text
     * @param cursor     position just after the separator that was typed, the cursor when it
     *                   was typed alone
     */
    protected void transliterateAtCursor(String fullString, int cursor)
    {
        // Resets the shared word state that applySuggestion and the network callback read.
        textBuffer = new StringBuffer(fullString);
        StringBuffer sbuf1 = new StringBuffer(fullString);
        cursorPos = cursor;
        this.fullText = sbuf1.toString();
        // Starts at the character before the separator. If no separator is found going back,
        // wordStart stays 0 and the word starts at the beginning of the text. For example, in
        // "hello world," with cursor 12, the scan stops at the space at index 5, so wordStart is
        // 6.
        int i = cursorPos - 2;
        wordStart = 0;
        do
        {
            if (separators.contains(sbuf1.charAt(i)))
            {
                wordStart = i + 1;
                break;
            }
        } while (--i > -1);
        // word excludes the typed separator and subChar includes it; in the example they are
        // "world" and "world,".
        String word = (String) sbuf1.subSequence(wordStart, cursorPos - 1);

        String subChar = (String) sbuf1.subSequence(wordStart, cursorPos);

        JSONArray jsonArray = DbHelper.loadSuggestions(word, getActivity().getApplicationContext());

        // A stored entry is used only if it has at least two elements, so a single-element result
        // falls through to the network.
        if (jsonArray != null && jsonArray.length() > 1)
        {
            applySuggestion(jsonArray, word, subChar);
            return;
        }

        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity().getApplicationContext());
        // Without a connection the word stays untransliterated and only a toast is shown.
        if (connectionDetector.isConnected())
        {
            requestTransliteration(word);
        }
        else
        {
            Toast.makeText(getActivity().getApplicationContext(), "Please enable internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle presses on the action bar items
        Intent intent;
        // Every action, including Clear, needs non-empty input; otherwise only the "Write
        // something" toast appears.
        if (inputText.length() > 0)
        {
            switch (item.getItemId())
            {
                case R.id.action_clear:
                    Transliteration.showConfirmDialog("Kannada..", "Are you sure want to clear?", getActivity(), new Transliteration.ConfirmListener(){

						@Override
						public void onResult(int result)
						{
							// Clears the text, the pending text and all stored pairs only when the
							// dialog reports result 0.
							if(result==0){
		                		inputText.setText("");
		                		DbHelper.setPendingText("");
		                		transliterations.clear();
		                	}							
						}
                	
                    });
                    break;

                case R.id.action_save:
                {
                    // Uses the same truncated time-based id as saveHistory.
                    int id = Math.abs((int) (new GregorianCalendar().getTimeInMillis()));
                    DbHelper.insertTranslation(inputText.getText().toString(), id, getActivity().getApplicationContext());
                    Toast.makeText(getActivity().getApplicationContext(), "Text saved", Toast.LENGTH_SHORT).show();
                    break;
                }

                case R.id.action_copy:
                    // The copy action does nothing at SDK 10 or below.
                    if (sdkVersion > 10)
                    {
                        ClipboardManager clipboard = (ClipboardManager)
                                getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("text label", inputText.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity().getApplicationContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.action_share:
                    if (inputText.getText().toString().length() > 0)
                    {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, inputText.getText().toString());
                        intent.setType("text/plain");

                        Intent shareIntent = Intent.createChooser(intent, "Share via");
                        startActivity(shareIntent);
                    }
                    break;

                default:
                    break;
            }
        }
        else
            Toast.makeText(getActivity().getApplicationContext(), "Write something", Toast.LENGTH_SHORT).show();

        // The result of the parent call is returned for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts back the source word of the transliterated word before the cursor and shows its suggestions
     *
     * @param fullString input text
     * @param cursor     cursor position
     */
    protected void applyStoredTranslation(String fullString, int cursor)
    {
        String tempString;
        textBuffer = new StringBuffer(fullString);
        StringBuffer sbuf1 = new StringBuffer(fullString);
        cursorPos = cursor;
        this.fullText = sbuf1.toString();

        // Starts at the character just before the cursor because the deleted separator is already
        // gone.
        int i = cursorPos - 1;
        wordStart = 0;
        do
        {
            if (separators.contains(sbuf1.charAt(i)))
            {
                wordStart = i + 1;
                break;
            }
        } while (--i > -1);

        // The whole word ending at the cursor, compared against stored transliterations.
        String subChar = (String) sbuf1.subSequence(wordStart, cursorPos);


        int check = -1;
        // Walks the pairs in insertion order and stops at the first whose transliteration matches.
        // If none matches, the text is left as is.
        for (Transliteration t : transliterations)
        {
            check++;
            if (t.getTransliteration().equals(subChar))
            {
                tempString = textBuffer.replace(wordStart, cursorPos, t.getWord()).toString();

                // After the swap, cursorPos marks the end of the restored word. The popup click
                // replaces up to this point.
                cursorPos = wordStart + t.getWord().length();
                inputText.setText(tempString);
                inputText.setSelection(cursorPos);
                // check counts the entries visited, so it ends up as the index of the matching
                // pair.
                wordIndex = check;
                // Suggestions are looked up by the trimmed source word, and the popup is shown
                // even if the result is null.
                JSONArray res = DbHelper.loadSuggestions(t.getWord().trim(), getActivity().getApplicationContext());
                showSuggestionPopup(res);

                break;
            }

        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
