/*
 * Lets the user type a city name, shows matching cities fetched from a web autocomplete service,
 * and returns the checked city to the caller. Each text change calls requestCompletion, which
 * gives the current text to a single CitiesQueryThread. That thread downloads and parses the
 * matches, swaps them into mCities on the UI thread when the text is still current, signals
 * cityHandler to refresh CityAdapter, and then idles until the next change. Tapping a row copies
 * its name into the field without starting a query. The keyboard action returns the checked city,
 * or null, with RESULT_OK; Back returns RESULT_CANCELED; onDestroy sets the worker's state to
 * STATE_DONE.
 */
package fr.ralrilix.alertescitoyens.ui.activities.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilix.framework.network.PzJSON;
import com.ralrilix.framework.utils.PzLog;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * It completes the city.
 */
public class ProfileCityCompletionActivity extends BaseActivity {
    /**
     * KEY_CITY names the result extra. The others are field names in each element of the service's
     * JSON array; KEY_CITY_NAME also names the extra that pre-fills the field.
     */
    public static final String KEY_CITY = "city";
    public static final String KEY_CITY_ID = "value";
    public static final String KEY_CITY_NAME = "caption";
    public static final String KEY_CITY_LATITUDE = "latitude";
    public static final String KEY_CITY_LONGITUDE = "longitude";

    private CitiesQueryThread mCompletionThread;
    private CityAdapter mAdapter;
    private ArrayList<City> mCities;
    private EditText mCityET;
    /**
     * Raised only while a tapped row's name is written into the field, so that change neither
     * queries nor clears the selection.
     */
    private boolean mIgnoreNextCityET = false;

    // Handler for city completion
    private Handler cityHandler = new Handler() {
        public void handleMessage(Message msg) {
            mAdapter.notifyDataSetChanged();
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_city_completion);

        desactivateHomeIconClick();

        mCities = new ArrayList<City>();
        mAdapter = new CityAdapter();

        final ListView listview = (ListView) findViewById(android.R.id.list);
        listview.setAdapter(mAdapter);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mIgnoreNextCityET = true; // So we don't query the server about the city name changed
                City tmpCity = (City) parent.getAdapter().getItem(position);
                mCityET.setText(tmpCity.getName() + "");
                mIgnoreNextCityET = false;
            }
        });

        mCityET = (EditText) findViewById(R.id.cityET);
        mCityET.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ( !mIgnoreNextCityET ) {
                    requestCompletion();
                    // Typing clears the checked row, so the keyboard action returns null until a
                    // row is tapped again.
                    listview.setItemChecked(listview.getCheckedItemPosition(), false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        mCityET.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mCityET.getWindowToken(), 0);

                City city = null;

                // With no checked row, the result still comes back with RESULT_OK but carries a
                // null city.
                int position = listview.getCheckedItemPosition();
                if ( position != ListView.INVALID_POSITION ) {
                    city = (City) mAdapter.getItem(position);
                }

                Intent intent = new Intent();
                intent.putExtra(KEY_CITY, city);

                setResult(RESULT_OK, intent);
                finish();

                return true;
            }
        });

        // Pre-filling the field fires the text watcher, which already queries for that name.
        String previousCity = getIntent().getStringExtra(KEY_CITY_NAME);
        if ( previousCity != null && !TextUtils.isEmpty(previousCity) ) {
            mCityET.setText(previousCity);
        }
        // Ensures a first query, with an empty tag, even when no previous city was passed.
        requestCompletion();
    }

    @Override
    public void onResponseReceived(Context pContext, Intent pIntent) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // requestCompletion in onCreate ensures the thread exists here. The thread's outer loop
        // ends once it sees STATE_DONE, and pause never overwrites that state.
        mCompletionThread.setState(CitiesQueryThread.STATE_DONE);
        mCompletionThread = null;
    }

    /**
     * Request completion with the webservice.
     */
    private void requestCompletion() {
        // A single worker is reused. setTag changes its query and wakes it from pause; it is set
        // before the worker starts, so the first query never reads a null tag.
        if ( mCompletionThread == null ) {
            mCompletionThread = new CitiesQueryThread();
            mCompletionThread.setTag(mCityET.getText().toString());
            mCompletionThread.start();
        }
        mCompletionThread.setTag(mCityET.getText().toString());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private class CitiesQueryThread extends Thread {
        static final int STATE_DONE = 0;
        static final int STATE_RUNNING = 1;
        static final int STATE_PAUSE = 2;

    
        private int mState = STATE_RUNNING;
        private String mTag;

        CitiesQueryThread() {
        }

        /**
         * Resetting to RUNNING wakes a paused worker within one 100 ms sleep.
         */
        public synchronized void setTag(String tag) {
            mTag = tag;
            mState = STATE_RUNNING;
        }

        public synchronized void setState(int state) {
            mState = state;
        }

        /**
         * Pauses after the query for tag, unless a newer tag or the end came meanwhile.
         */
        private synchronized void pause(String tag) {
            // If "Pa" was typed while the query for "P" ran, mTag is "Pa", so pause("P") does
            // nothing and the loop queries "Pa" next.
            if ( mState != STATE_DONE && tag.equals(mTag) ) {
                mState = STATE_PAUSE;
            }
        }

        @Override
        public void run() {
            while (mState != STATE_DONE) {
                // The worker polls every 100 ms instead of blocking.
                while (mState == STATE_PAUSE) {
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Snapshot of the tag, compared after the network call to detect newer text.
                String tag = mTag;
                try {
                    String strJSON = PzJSON.getDistantJSON("https://www.town-notices.example/autocomplete/city.php?l=20&tag=" + URLEncoder.encode(mTag, "UTF-8"), getApplicationContext());
                    JSONArray jsonFile = new JSONArray(strJSON);

                    PzLog.e(jsonFile.toString(2));

                    final ArrayList<City> tmpCities = new ArrayList<City>();

                    for (int i = 0; i < jsonFile.length(); i++) {
                        JSONObject jsonObject = jsonFile.getJSONObject(i);

                        // A missing key or a wrong type throws, and the catch below drops the
                        // whole batch.
                        City city = new City(jsonObject.getString(KEY_CITY_ID), jsonObject.getString(KEY_CITY_NAME), jsonObject.getDouble(KEY_CITY_LATITUDE),
                                jsonObject.getDouble(KEY_CITY_LONGITUDE));

                        tmpCities.add(city);
                    }

                    // A stale result is discarded without pausing, so the loop runs again for the
                    // newer tag.
                    if ( tag.equals(mTag) ) { // If it is the good query asked, we update the city list
                        // The list view reads the list on the UI thread, so it changes there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mCities.clear();
                                for (City city : tmpCities) {
                                    mCities.add(city);
                                }
                            }
                        });
                        // runOnUiThread posts its runnable before this message is sent, and both
                        // run in order on the UI thread, so the list is refilled before the
                        // adapter is notified.
                        cityHandler.sendEmptyMessage(0);
                        pause(tag);
                    }

                } catch (Exception e) {
                    PzLog.e(e.getMessage());
                    pause(tag);
                }
            }
        }
    }

    private class CityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mCities.size();
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position yields null instead of throwing.
            return (mCities != null && mCities.size() > position ? mCities.get(position) : null);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; only the name text is reset.
            if ( convertView == null ) {
                convertView = LayoutInflater.from(ProfileCityCompletionActivity.this).inflate(R.layout.item_profile_city, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.cityTV);
            tv.setText(mCities.get(position).getName());

            return convertView;
        }
    }
}
