/*
 * Lists the free servers from AppConfigs.FREE_SERVERS_LIST in a RecyclerView, filters them by
 * title as the user types, and records the server the user picks. A pick that differs from
 * ServersUtils.SELECTED_SERVER is saved to preferences, becomes the selected server and is
 * reported to the static ChangeServerListener. Every pick then navigates back. Both the back arrow
 * and onDetach tell the adapter to stop pinging.
 */
package com.obverio.team.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obverio.team.MainApplication;
import com.obverio.team.R;
import com.obverio.team.adapters.ServersRvAdapter;
import com.obverio.team.interfaces.ChangeFragmentListener;
import com.obverio.team.interfaces.ChangeServerListener;
import com.obverio.team.utils.AppConfigs;
import com.obverio.team.utils.PreferencesUtils;
import com.obverio.team.utils.ServersUtils;

import java.util.Locale;

import org.json.JSONArray;

public class ServersFragment extends Fragment {

    public static final String FRAGMENT_NAME = "ServersFragment";
    private ChangeFragmentListener changeFragmentListener;

    /**
     * Views Zone
     */
    private View ServersFragmentView;
    private EditText EtSearch;
    private ServersRvAdapter serversRvAdapter;

    /**
     * Static, so it can be set before any instance exists. It stays set across instances until
     * replaced, and may be null.
     */
    private static ChangeServerListener changeServerListener;

    public ServersFragment() {
    }

    public static void setChangeServerListener(ChangeServerListener changeServerListener) {
        ServersFragment.changeServerListener = changeServerListener;
    }

    @Override
    public void onDetach() {
        serversRvAdapter.stopPinging();
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ServersFragmentView = inflater.inflate(R.layout.fragment_servers, container, false);
        this.initVariables();
        return ServersFragmentView;
    }

    private void initVariables() {
        changeFragmentListener = (ChangeFragmentListener) MainApplication.currentActivity;
        ServersFragmentView.findViewById(R.id.servers_iv_back).setOnClickListener(view -> {
            serversRvAdapter.stopPinging();
            changeFragmentListener.backFragment();
        });
        EtSearch = ServersFragmentView.findViewById(R.id.servers_et_search);
        RecyclerView recyclerView = ServersFragmentView.findViewById(R.id.server_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainApplication.context);
        recyclerView.setLayoutManager(layoutManager);

        serversRvAdapter = new ServersRvAdapter(MainApplication.context, MainApplication.currentActivity,
                AppConfigs.FREE_SERVERS_LIST, (position, server) -> {
            // The check compares object references, so reselecting the same JSON object skips
            // saving and notifying but still navigates back.
            if (server != ServersUtils.SELECTED_SERVER) {
                PreferencesUtils.saveServer(server);
                ServersUtils.SELECTED_SERVER = server;
                if (changeServerListener != null)
                    changeServerListener.onChangedServer();
            }
            changeFragmentListener.backFragment();
        });

        recyclerView.setAdapter(serversRvAdapter);

        initSearchEngine();
    }

    private void initSearchEngine() {
        EtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                // Queries shorter than two characters restore the full list, so clearing the field
                // or typing one letter shows every server; from two characters on, the list is
                // filtered.
                if (text.length() < 2)
                    serversRvAdapter.changeDataSet(AppConfigs.FREE_SERVERS_LIST);
                else
                    searchFor(text.toString().toLowerCase(Locale.ROOT));
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void searchFor(String query) {
        JSONArray searchArray= new JSONArray();
        // Each entry whose lowercased vpn_server_en_title contains the query is copied into a new
        // array; for example, the query "ge" keeps the title "Germany". Entries that lack the
        // title or are not objects throw and are skipped.
        for (int i = 0; i < AppConfigs.FREE_SERVERS_LIST.length(); i ++){
            try {
                if (AppConfigs.FREE_SERVERS_LIST.getJSONObject(i).getString("vpn_server_en_title")
                        .toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))){
                    searchArray.put(AppConfigs.FREE_SERVERS_LIST.getJSONObject(i));
                }
            }catch (Exception e){

            }
        }
        // The adapter receives a new array each time, so FREE_SERVERS_LIST itself is not narrowed
        // by searching.
        serversRvAdapter.changeDataSet(searchArray);
    }

}
