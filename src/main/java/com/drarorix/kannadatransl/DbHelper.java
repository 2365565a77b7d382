/*
 * Static helpers around the DatabaseController singleton that save, delete and look up saved
 * translations and transliteration suggestions, plus a popup that shows saved text. Each database
 * method repeats the same steps: get the instance, call createDatabase with any IOException only
 * logged, openDatabase, run the SQL through query, then close. Results come back as the strings
 * "true" or "false" rather than booleans, so callers compare them with equals. saveSuggestions
 * writes a source word as one TR_englist row and its candidates as TR_malist rows under the same
 * id, and loadSuggestions joins them back on that id.
 */
package com.drarorix.kannadatransl;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.database.DatabaseController;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbHelper {

    /**
     * Static, so one value is shared by every caller for the life of the process; it is written
     * through setPendingText.
     */
    public static String pendingText="";

    // Doubles single quotes so the value can sit inside a SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs any SQL statement, such as the row delete from the saved list, and reports "true" when
     * query returns without throwing and "false" otherwise. The controller is closed on both
     * paths, and each helper here opens it again before use.
     */
    public static String executeUpdate(Context context,String query) {
        DatabaseController controller = DatabaseController.getInstance( context );
        try {
            // A failed createDatabase is only logged, and the method still goes on to open the
            // database.
            controller.createDatabase();
        }
        catch (IOException ioe) {
            Log.i( "*** select ", ioe.getMessage() );
        }
        controller.openDatabase();
        try {
            controller.query( query, null );
            controller.close();
            return "true";
        }
        catch (Exception e) {
            controller.close();
            return "false";
        }
    }



    /**
     * Saves a translation into TR_List with a short display name. Text longer than 8 characters is
     * cut to its first 7 plus three dots, so "abcdefghi" (9 characters) becomes "abcdefg...",
     * while an 8 character text is kept whole. A null translation throws on length before the
     * database is opened.
     */
    public static String insertTranslation(String translation,int id,Context context)
    {
        String name=translation;
        if(translation.length()>8)
        name=translation.subSequence(0,7)+"...";
        DatabaseController controller = DatabaseController.getInstance( context );
        try {
            controller.createDatabase();
        }
        catch (IOException ioe) {
            Log.i( "*** select ", ioe.getMessage() );
        }
        controller.openDatabase();
        // The id is written as a quoted literal, and both text values go through escape so an
        // apostrophe in the text does not end the literal early.
        String sql="insert into TR_List (Id,Name,Value) values ('"+id+"','"+escape(name)+"','"+escape(translation)+"')";
        try {
            controller.query( sql, null );
            controller.close();
            return "true";
        }
        catch (Exception e) {
            controller.close();
            return "false";
        }
    }
    /**
     * Stores one set of suggestions under the given id, using the array's last element as the
     * source word and each earlier element as a candidate.
     */
    public static String saveSuggestions(JSONArray suggest,int id, Context context)
    {
        int i=-1;
        String m_Choice=null;
        try
        {
            i=suggest.length();
            // The last element is taken as the source word only for arrays of length 2 to 4 and 7,
            // the lengths the transliteration screen reads. Other lengths leave m_Choice null,
            // which is stored as the text null. A non-String element makes the cast fail and
            // returns "false" before the database is touched.
            if(i==2) {
                m_Choice = (String) suggest.get(1);
            }else if(i==3) {
                m_Choice = (String) suggest.get(2);
            }
            else if(i==4)
            {
                m_Choice = (String) suggest.get(3);
            }
            else if(i==7)
            {
                m_Choice = (String) suggest.get(6);
            }


        }catch (Exception e)
        {
            return "false";
        }

        DatabaseController controller = DatabaseController.getInstance( context );
        try {
            controller.createDatabase();
        }
        catch (IOException ioe) {
            Log.i( "*** select ", ioe.getMessage() );
        }
        controller.openDatabase();
        // The two suggestion tables are created here when tablesExist reports false, and this has
        // to happen before the inserts below.
        if(!controller.tablesExist())
        {
            String createDB="CREATE TABLE TR_englist  ( Id text , val  text );";
            Log.i("val:createDB=", createDB);
            controller.query( createDB, null );
            createDB="CREATE TABLE TR_malist  ( fid text , malword  text );";
            Log.i("val:createDB=", createDB);
            controller.query( createDB, null );
        }

        String createEng="insert into TR_englist (Id,val) values ('"+id+"','"+escape(m_Choice)+"')";

        controller.query( createEng, null );
        String malisql="";
        // Stops one short of the end so the source word is not stored as its own candidate: for a
        // 3 element array, indexes 0 and 1 go to TR_malist and index 2 was stored above. An
        // element that fails to read leaves o null, which is written as the text null.
        for (int j=0;j<suggest.length()-1;j++) {
            String o = null;
            try {
                o = (String) suggest.get(j);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            malisql = "insert into TR_malist (fid,malword) values ('" + id + "','" + escape(o) + "')";
            controller.query(malisql, null);
            String qry="select * FROM TR_englist";
            ArrayList<ArrayList<String>> arrylst = controller.query(qry,null);
            System.out.println(arrylst);
        }
        // The returned result depends only on whether close throws.
        try {
            controller.close();
            return "true";
        }
        catch (Exception e) {
            return "false";
        }
    }
    /**
     * Looks up every candidate stored for a source word by joining TR_englist to TR_malist on the
     * shared id, and returns them with the word itself appended last. That gives the array the
     * same shape saveSuggestions reads, with the source word at the end. When nothing matches, the
     * array holds just the word.
     */
    public static JSONArray loadSuggestions(String lword,Context context)
    {
        DatabaseController controller = DatabaseController.getInstance( context );
        JSONArray jar;
        JSONObject values = new JSONObject();
        try {
            controller.createDatabase();
        }
        catch (IOException ioe) {
            Log.i( "*** select ", ioe.getMessage() );
        }
        controller.openDatabase();
        String sql="select b.malword FROM TR_englist a,TR_malist b where a.val='"+escape(lword)+"' and a.id=b.fid";
        ArrayList<ArrayList<String>> arrylst = controller.query(sql,null);
        ArrayList<String> list=new ArrayList<>();
        int size=arrylst.size();
        for(int i=0;i<size;i++)
        {
            list.add(arrylst.get(i).get(0));
        }
         jar = new JSONArray(list);
        jar.put(lword);

        // A failure while closing is ignored and the collected array is still returned.
        try {
            controller.close();
        }
        catch (Exception e) {

        }
        return jar;
    }
    /**
     * Shows text in a popup sized MATCH_PARENT in both directions and dropped below anchorView.
     * Every "..." in the shown text becomes a line break, so "ab...cd" appears on two lines, but
     * the copy icon puts the unchanged text on the clipboard.
     */
    public static void showPopup(Context context,View anchorView,String text) {
        String lyrics = text.replace("...", "\n");

        View popupView;//set layout for pop up window
        LayoutInflater layoutInflater
                = (LayoutInflater)context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater
                .inflate(R.layout.popup_wind, null);

        TextView textView=(TextView)popupView.findViewById(R.id.lyrics);
        textView.setText(lyrics);

        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        Button btnDismiss = (Button)popupView.findViewById(R.id.end_data_send_button);
        ImageView copyImg = (ImageView)popupView.findViewById(R.id.copytext);
        copyImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text label", text);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();

            }});

        btnDismiss.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }});

        popupWindow.showAsDropDown(anchorView, 0, 0);
    }

    /**
     * Sets the pending text.
     */
    public static void setPendingText(String s)
    {
        pendingText=s;
    }
}
