/*
 * Main screen that hosts one fragment at a time in the container view and switches between the
 * transliteration screen and the saved list from a navigation drawer. onCreate sets up the
 * toolbar, the drawer toggle and the navigation listener, and adds the transliteration fragment on
 * a fresh start. A back stack listener swaps the drawer icon for a back arrow while entries exist
 * and restores the toggle's own click handler when the stack empties. SavedListFragment hides
 * items of the toolbar menu inflated here.
 */
package com.drarorix.kannadatransl;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    ActionBarDrawerToggle drawerToggle;

    /**
     * Swaps the container's fragment for the chosen drawer entry, each time with the tag "HELLO";
     * any other item only closes the drawer. Neither transaction is added to the back stack, so
     * picking an entry does not bring up the back arrow set up in onCreate.
     */
    @Override
    public boolean onNavigationItemSelected(  MenuItem item)
    {
        int id = item.getItemId();

        Fragment fragObj=null;
        FragmentTransaction tran=null;
        if (id == R.id.nav_transliteration) {
            fragObj=new TransliterateFragment();
            tran = getSupportFragmentManager().beginTransaction();
            tran.replace(R.id.container, fragObj, "HELLO");
            tran.commit();
        } else if (id == R.id.nav_open) {
                fragObj=new SavedListFragment();
                tran = getSupportFragmentManager().beginTransaction();
                tran.replace(R.id.container, fragObj, "HELLO");
                tran.commit();
        }


        DrawerLayout drawer = ( DrawerLayout )findViewById( R.id.drawer_layout );
        // The drawer is closed for every item, and returning true marks the item as handled so the
        // drawer shows it as selected.
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );


        // Inflate and set the layout for the activity
        setContentView(R.layout.activity_main );

        // Reads this activity's private preferences; with no stored "Username" the value is
        // "empty", and it is printed to standard output.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);

        String val=settings.getString("Username", "empty");

        System.out.println("Shared value"+val);


        FragmentTransaction tran=null;
        // 1. Get and set toolbar
        tran = getSupportFragmentManager().beginTransaction();
        Toolbar toolbar = ( Toolbar )findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );




// 6. Action bar home button
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );





// 2. Initialize
        DrawerLayout drawer = ( DrawerLayout )findViewById( R.id.drawer_layout );
        drawerToggle = new ActionBarDrawerToggle( this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close );

// 3. Listen to drawer
        drawer.setDrawerListener( drawerToggle );

// 4. Sync drawer toggle
        drawerToggle.syncState();

// 5. Listen to navigation item
        NavigationView navigationView = ( NavigationView )findViewById( R.id.nav_view );
        navigationView.setNavigationItemSelectedListener( this );






        // The startup fragment is added only on a fresh start, as a recreated activity gets its
        // fragment back from the saved state, and only when the stored name differs from this
        // literal. When it matches, the container starts out empty.
        if(savedInstanceState==null && !val.equals("Ravi")) {
            Fragment frag=new TransliterateFragment();
            tran.add(R.id.container, frag, "HELLO");
            tran.commit();
        }
// 2. Drawer and back stack listener
        final View.OnClickListener drawerClickListener = drawerToggle.getToolbarNavigationClickListener();
        getSupportFragmentManager().addOnBackStackChangedListener( new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                // 1. Show back arrow
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    drawerToggle.setDrawerIndicatorEnabled( false );
                    drawerToggle.setToolbarNavigationClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getSupportFragmentManager().popBackStack();
                        }
                    });
                }

                // 2. Show drawer icon
                else {
                    drawerToggle.setDrawerIndicatorEnabled( true );
                    drawerToggle.setToolbarNavigationClickListener( drawerClickListener );
                }
            }
        });



    }

    /**
     * Inflates the toolbar menu that the fragments adjust; returning true lets it be shown.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {

        // Inflate toolbar items
        getMenuInflater().inflate( R.menu.main, menu );
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

    }




    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        return super.onOptionsItemSelected( item );
    }
}
