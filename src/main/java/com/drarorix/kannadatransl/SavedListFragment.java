/*
 * Lists the saved translations loaded through SavedItem.loadAll, one row per item showing its
 * name. Tapping a row opens DbHelper.showPopup with the item's full value, and the remove icon
 * asks for confirmation, deletes the item's TR_List rows through DbHelper.executeUpdate, then
 * reloads the list from the database. Creating the fragment also requests an interstitial ad that
 * is shown as soon as it loads, and the activity's toolbar actions are hidden while this screen is
 * shown.
 */
package com.drarorix.kannadatransl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.SavedItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class SavedListFragment extends Fragment
{

    private Context context;
    private ListView listView;
    private ArrayList<SavedItem> items;
    private Callback listener;


    /**
     * Builds the ad on the application context and shows it from onAdLoaded, so it appears
     * whenever loading finishes; if loading fails, nothing is shown.
     */
    private void loadAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        final InterstitialAd interstitial = new InterstitialAd(getActivity().getApplicationContext());
        interstitial.setAdUnitId( "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" );
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitial.show();
            }

        });
    }


    /**
     * Loads the items on every view creation, so returning to this screen picks up deletions and
     * new saves. An empty list still gets an adapter, along with a short toast saying there is
     * nothing to show.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
    {

        View view=inflater.inflate( R.layout.savedlist,container,false );
        listView=(ListView)view.findViewById( R.id.itemlist );
        items=SavedItem.loadAll( getActivity().getApplicationContext());
        if(items.size()==0) {
            Toast.makeText(getActivity().getApplicationContext(), "No item to display", Toast.LENGTH_SHORT).show();
        }

        SavedAdapter dataListAdapter=new SavedAdapter( getActivity(), R.id.itemlist,items);

        listView.setAdapter(dataListAdapter);
        // Used for the toast shown after a delete, and set only once the view has been created.
        context=getActivity().getApplicationContext();
        return view;
    }

    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach( activity );
    }


    @Override
    public void onCreate(  Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        // Lets onPrepareOptionsMenu below hide the activity's toolbar actions.
        setHasOptionsMenu( true );
        loadAd();




    }

    @Override
    public void onPrepareOptionsMenu( Menu menu) {

        menu.findItem( R.id.action_clear ).setVisible( false );
        menu.findItem( R.id.action_copy ).setVisible(false);
        menu.findItem( R.id.action_save ).setVisible( false );
        menu.findItem( R.id.loading ).setVisible( false );
        menu.findItem( R.id.action_share ).setVisible( false );
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
        listener=null;
    }

    public interface Callback {
    }

    /**
     * Draws each SavedItem with the savedlistitem layout; getView builds every row itself, so the
     * id handed to the base class plays no part in drawing rows.
     */
    private class SavedAdapter extends ArrayAdapter<SavedItem>
    {

       private ArrayList<SavedItem> items;
        private Context context;
        public SavedAdapter(Context context, int textViewResourceId, ArrayList<SavedItem> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.context=context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            // Reuses a recycled row when one is given and inflates a new one otherwise; any
            // exception while filling the row is caught and the view is returned as it stands.
            View v = convertView;
            try {
            if (v == null)
            {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.savedlistitem, null);
            }
            final SavedItem item = items.get(position);
            if (item != null) {
                final TextView title = (TextView) v.findViewById(R.id.itemname);
                title.setText(item.getName());
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DbHelper.showPopup(getActivity().getApplicationContext(),title,item.getValue());
                    }

                });
                ImageButton removeItem=(ImageButton)v.findViewById(R.id.removeicon);
                removeItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The dialog is built on the adapter's context, which is the activity
                        // passed in from onCreateView, and it cannot be cancelled by Back or an
                        // outside tap.
                        AlertDialog.Builder confirmDialog=new AlertDialog.Builder(context);
                        confirmDialog.setTitle("Kannada..");
                        confirmDialog.setMessage("Are you sure want to delete?")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        // Deletes every TR_List row with this item's Id. On
                                        // success the list is read again and a new adapter is set,
                                        // rather than removing the entry from the current one; on
                                        // "false" nothing changes and no message appears.
                                        String sqlDelete="delete from TR_List where Id='" + item.getId() + "'";
                                        String result = DbHelper.executeUpdate(context, sqlDelete);
                                        if(result.equals("true")) {
                                            Toast.makeText(SavedListFragment.this.context, item.getName()+" removed", Toast.LENGTH_SHORT).show();
                                            SavedListFragment.this.items= SavedItem.loadAll(getActivity().getApplicationContext());
                                            SavedAdapter dataListAdapter=new SavedAdapter( getActivity(), R.id.itemlist,SavedListFragment.this.items);

                                            listView.setAdapter(dataListAdapter);
                                        }
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id)
                                    {

                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = confirmDialog.create();

                        // show it
                        alertDialog.show();
                    }
                });
            }
            }catch (Exception r){}
            return v;
        }
    }
}
