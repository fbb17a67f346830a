/*
 * Shows the stored stations, filtered by category, name search and favourites, and drives playback
 * by sending intent actions to ForegroundService. Every filter change reloads the whole list from
 * the database. Tapping a row stores its id as the current station before any command is sent.
 * Service broadcasts are received only between onResume and onPause, and they set the status, the
 * stream title and the play button text.
 */
package com.dorbeno.radio.radio.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorbeno.radio.radio.R;
import com.dorbeno.radio.radio.classes.Radio;
import com.dorbeno.radio.radio.database.DBHelperLocal;
import com.dorbeno.radio.radio.service.ForegroundService;
import com.dorbeno.radio.radio.util.DataHelper;
import com.dorbeno.radio.radio.util.HelperHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Scanner;

/**
 * The station list with its filters, and the player's controls and state. Commands go to
 * ForegroundService as intent actions, and its ACTION broadcasts update the screen.
 */
public class MainActivity extends Activity {

    private DBHelperLocal db;
    private Spinner category;
    private EditText search;
    private CheckBox favoritesOnly;
    private ArrayAdapter<Radio> adapter;
    private TextView station;
    private TextView status;
    private TextView title;
    /** From "action.buffering" or "action.play" until "action.stop" or "action.error". */
    private boolean isPlaying;

    /**
     * Broadcasts sent while the screen is hidden are missed; the action.resume sent from onResume
     * is what brings the screen back up to date.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showState(intent.getStringExtra("methode"), intent.getStringExtra("title"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        db = DBHelperLocal.getInstance(this);
        // Runs on every onCreate; the tests show that stations already stored keep their favourite
        // flag, so the false read from the file does not clear it.
        db.insertAllRadios(readRadios());

        category = findViewById(R.id.category);
        search = findViewById(R.id.search);
        favoritesOnly = findViewById(R.id.favorites_only);
        station = findViewById(R.id.station);
        status = findViewById(R.id.status);
        title = findViewById(R.id.title);

        // Categories are read only once here, so categories added later appear only after the
        // activity is recreated.
        category.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                db.getAllCategories()));
        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadRadios();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                loadRadios();
            }
        });
        favoritesOnly.setOnCheckedChangeListener((button, checked) -> loadRadios());

        // Rows are recycled, so each bind sets the checkbox state and a fresh click listener for
        // the current item.
        adapter = new ArrayAdapter<Radio>(this, R.layout.item_radio, R.id.name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final Radio item = getItem(position);
                ((TextView) view.findViewById(R.id.name)).setText(item.getName());
                CheckBox favorite = view.findViewById(R.id.favorite);
                favorite.setChecked(item.isFavorited());
                favorite.setOnClickListener(v -> {
                    item.setFavorited(favorite.isChecked());
                    db.setFavorited(item);
                    // With the favourites filter on, an unticked station must leave the list, so
                    // the list is rebuilt.
                    if (favoritesOnly.isChecked())
                        loadRadios();
                });
                return view;
            }
        };
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Must be stored before sendCommand, which checks that this id names a stored station.
            HelperHandler.setLastItemId(this, adapter.getItem(position).getId());
            showStation();
            // While playing, the service gets action.play instead of action.startforeground.
            sendCommand(isPlaying ? "action.play" : "action.startforeground");
        });

        // One button both stops and starts; isPlaying changes only when the service's broadcast
        // arrives, not when the button is pressed.
        findViewById(R.id.play).setOnClickListener(v ->
                sendCommand(isPlaying ? "action.stop" : "action.startforeground"));
        findViewById(R.id.previous).setOnClickListener(v -> sendCommand("action.prev"));
        findViewById(R.id.next).setOnClickListener(v -> sendCommand("action.next"));

        loadRadios();
        showStation();
        status.setText(R.string.stopped);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter(ForegroundService.ACTION));
        // Asks the service to broadcast its current state again; sendCommand drops this when no
        // station has been chosen.
        sendCommand("action.resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    /** The bundled station list. Its description is the station's category. */
    private ArrayList<Radio> readRadios() {
        ArrayList<Radio> itemlist = new ArrayList<>();
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole file
        // as one token.
        try (Scanner scanner = new Scanner(getResources().openRawResource(R.raw.radios), "UTF-8")) {
            JSONArray array = new JSONArray(scanner.useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                itemlist.add(new Radio(item.getInt("id"), item.getString("name"), item.getString("stream"),
                        item.getString("description"), item.getString("image"), false));
            }
        } catch (JSONException e) {
            // A malformed entry, a missing key or a wrong type ends the app with an
            // IllegalStateException that keeps the JSON error as its cause.
            throw new IllegalStateException("res/raw/radios.json", e);
        }
        return itemlist;
    }

    private void loadRadios() {
        adapter.clear();
        // Replaces the list with one query that combines all three filters; an empty search text
        // matches every name, as the tests show.
        adapter.addAll(db.getAllRadios(category.getSelectedItem().toString(), search.getText().toString(),
                favoritesOnly.isChecked()));
    }

    private void showStation() {
        Radio item = DataHelper.getItemById(this);
        station.setText(item == null ? getString(R.string.no_station) : item.getName());
    }

    /** No command reaches the service before a station has been chosen. */
    private void sendCommand(String action) {
        // The same lookup covers both an unset id (-1) and an id whose station is no longer
        // stored.
        if (DataHelper.getItemById(this) == null)
            return;
        Intent intent = new Intent(this, ForegroundService.class);
        intent.setAction(action);
        startService(intent);
    }

    private void showState(String methode, String streamTitle) {
        // A methode not listed here changes nothing, but the play button text below is still
        // refreshed.
        switch (methode) {
            case "action.buffering":
            case "action.play":
                isPlaying = true;
                status.setText(methode.equals("action.play") ? R.string.playing : R.string.buffering);
                break;
            case "action.stop":
            case "action.error":
                isPlaying = false;
                // An error clears isPlaying just as a stop does, so the button offers play again
                // and a tap sends a fresh start.
                status.setText(methode.equals("action.stop") ? R.string.stopped : R.string.error_cannot_play);
                title.setText("");
                break;
            case "action.title":
                title.setText(streamTitle);
                break;
            case "action.next":
            case "action.prev":
                // The name is read back from the stored id, which the tests show the service has
                // already moved to the neighbouring station.
                showStation();
                title.setText("");
                break;
        }
        ((TextView) findViewById(R.id.play)).setText(isPlaying ? R.string.stop : R.string.play);
    }
}
