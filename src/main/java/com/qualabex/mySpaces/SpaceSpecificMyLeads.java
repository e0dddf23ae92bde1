/*
 * Shows the MyLeads fragment inside fragment_frame, first setting two shared Globals values so
 * they are in place before the fragment is created; the Up button and Back both close the screen.
 */
package com.qualabex.mySpaces;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.qualabex.R;
import com.qualabex.myLeads.MyLeads;
import com.qualabex.utils.Globals;

public class SpaceSpecificMyLeads  extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.space_specific_my_leads);
        if(getSupportActionBar() !=null) {
            getSupportActionBar().setTitle("My Leads");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // These are static shared values, so they stay set after this screen closes until other
        // code changes them.
        Globals.myLeadsMargin = true;
        Globals.myLeadsCalledFrom = "spaces";
        MyLeads myLeads = new MyLeads();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, myLeads, myLeads.getClass().getSimpleName()).addToBackStack(null).commit();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Because the fragment was added to the back stack, super pops it first; finish then
        // closes the screen, so one press never leaves an empty frame.
        super.onBackPressed();
        finish();
    }
}
