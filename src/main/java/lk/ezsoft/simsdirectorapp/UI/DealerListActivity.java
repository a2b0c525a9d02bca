/*
 * Lists the dealer names passed in by the caller and filters them as the user types in the search
 * box. Tapping a row opens MainActivity for that dealer. The session extras this screen received
 * (company, credentials, flags, privilege, payment status) are copied onto the next intent. The
 * chosen owner and a location list are added to it. The location list starts with "All" and then
 * holds the owner's locations, upper-cased, from the location map. The list finishes once
 * MainActivity is started, and back asks for confirmation before closing.
 */
package lk.ezsoft.simsdirectorapp.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import lk.ezsoft.simsdirectorapp.Adapters.DealersRA;
import lk.ezsoft.simsdirectorapp.R;
import lk.ezsoft.simsdirectorapp.Utils.MyRecyclerListener;

public class DealerListActivity extends AppCompatActivity {
    public static final String TAG = DealerListActivity.class.getSimpleName();


    DealersRA dealersAdapter;
    List<String> dealerList;
    /**
     * Static, so it is shared by all instances and set anew in each onCreate. It builds the
     * adapter, layout manager and next-screen intent.
     */
    static Context context;


    SearchView searchView;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dealer_list);
        recyclerView = findViewById(R.id.recycler_dealer);
        searchView = findViewById(R.id.search_dealer);
        searchView.setQueryHint("Search Dealer");

        dealerList = new ArrayList<>();

        context = this;


        //Get database details from the previous activity
        String dealertype = getIntent().getStringExtra("owner").toLowerCase();
        // getStringExtra returns null for an absent extra, so the lower-casing of owner and
        // company needs the caller to supply both.
        String company = getIntent().getStringExtra("company").toLowerCase();
        String name = getIntent().getStringExtra("name");
        String user = getIntent().getStringExtra("user");
        String password = getIntent().getStringExtra("password");
        String VCODE = getIntent().getStringExtra("vcode");
        boolean rememberFlag = getIntent().getBooleanExtra("rememberMeFlag", false);
        // Defaults to true when absent, unlike the other flags, which default to false.
        boolean isDealer = getIntent().getBooleanExtra("isDealer", true);
        String PREVILEDGE = getIntent().getStringExtra("previledge");
        ArrayList<String> DEALERS = getIntent().getStringArrayListExtra("dealers");
        String paymentStatus = getIntent().getStringExtra("payment");
        boolean enableAccountSwitcher=getIntent().getBooleanExtra("enableAccountSwitcher", false);



        // The list always starts with "All" and the tapped owner's locations follow. For example,
        // an owner mapped to {"colombo","kandy"} gives ["All","COLOMBO","KANDY"], though a HashSet
        // fixes no order.
        ArrayList<String> SELECTED_LOCATIONS = new ArrayList<>();
        SELECTED_LOCATIONS.add("All");

        HashMap<String, HashSet<String>> LOCATION_MAP;
        // Unchecked cast of the serialized map, keyed by owner name and holding each owner's
        // location names.
        LOCATION_MAP = (HashMap<String, HashSet<String>>) getIntent().getSerializableExtra("locationMap");


        Log.d(TAG, "onCreate: " + DEALERS);


        // dealerList and the adapter hold the same list object received from the intent.
        dealerList = DEALERS;
        dealersAdapter = new DealersRA(DEALERS, context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(dealersAdapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke re-runs the adapter's Filter. Returning false leaves any default
                // handling to the SearchView.
                dealersAdapter.getFilter().filter(newText);
                return false;
            }
        });

        recyclerView.addOnItemTouchListener(new MyRecyclerListener(this, recyclerView, new MyRecyclerListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The row's tag carries the owner name, and rows without a tag do nothing on tap.
                if (view.getTag() != null) {
                    String owner = view.getTag().toString();
                    // Map keys are looked up in lower case, so the tag's case does not matter for
                    // the lookup.
                    if (LOCATION_MAP.get(owner.toLowerCase()) != null) {
                        HashSet<String> locations = LOCATION_MAP.get(owner.toLowerCase());
                        if (!locations.isEmpty())
                            for (String location : locations) {
                                SELECTED_LOCATIONS.add(location.toUpperCase());
                            }
                    }


                    Intent nextSreen = new Intent(context, MainActivity.class);
                    nextSreen.putStringArrayListExtra("locations",SELECTED_LOCATIONS);
                    // The owner is passed on lower-cased, the same as company was when read in
                    // onCreate.
                    nextSreen.putExtra("owner", owner.toLowerCase());

                    nextSreen.putExtra("company", company);
                    nextSreen.putExtra("user", user);
                    nextSreen.putExtra("password", password);
                    nextSreen.putExtra("name", name);
                    nextSreen.putExtra("vcode ", VCODE);
                    nextSreen.putExtra("rememberMeFlag", rememberFlag);
                    nextSreen.putExtra("isDealer", isDealer);
                    nextSreen.putExtra("previledge", PREVILEDGE);
                    nextSreen.putExtra("payment", paymentStatus);
                    nextSreen.putExtra("enableAccountSwitcher", enableAccountSwitcher);

                    context.startActivity(nextSreen);
                    // Finishing removes this list from the back stack once MainActivity is
                    // launched.
                    finish();

                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


    }

    @Override
    public void onBackPressed() {
        // Cancelling closes the dialog only. Confirming finishes this activity and moves the task
        // to the background.
        new AlertDialog.Builder(this)
                .setTitle("Confirm Exit!")
                .setMessage("Are you sure you want to exit?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    finish();
                    moveTaskToBack(true);
                })
                .create()
                .show();
    }
}
