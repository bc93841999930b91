/*
 * Inflates the search-result layout and prepares its RecyclerView with a vertical
 * LinearLayoutManager; no adapter is set here.
 */
package com.lormeno.videoplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.hdmxplayer.R;

public class SearchResultFragment extends Fragment {

    /**
     * Host context, stored in onAttach and used for the layout manager.
     */
    Context context;
    RecyclerView resultsView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        // Fixed size tells RecyclerView that item changes do not alter its own size, which spares
        // it a full relayout.
        resultsView = view.findViewById(R.id.rvSearchResult);
        resultsView.setHasFixedSize(true);
        resultsView.setLayoutManager(new LinearLayoutManager(context));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
