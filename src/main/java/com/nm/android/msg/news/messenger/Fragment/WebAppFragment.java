/*
 * Shows a four-column grid built from AppNavigationActivity's static arrays appNames, logoResIds
 * and urls. A tile's position indexes all three arrays, so they must share order and length.
 * Tapping a tile hands its URL, name and logo to AppActivity.launch.
 */
package com.nm.android.msg.news.messenger.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nm.android.msg.news.messenger.AppActivity;
import com.nm.android.msg.news.messenger.R;

import static com.nm.android.msg.news.messenger.AppNavigationActivity.appNames;
import static com.nm.android.msg.news.messenger.AppNavigationActivity.logoResIds;
import static com.nm.android.msg.news.messenger.AppNavigationActivity.urls;

/**
 * The main screen's Free App tab: a tile a web app; a tap opens its site in AppActivity.
 */
public class WebAppFragment extends Fragment {

    public static WebAppFragment newInstance() {
        return new WebAppFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = new GridView(inflater.getContext());
        gridView.setNumColumns(4);
        // The adapter takes its tile count from appNames, and each tile's logo and label are read
        // by position into a new or recycled view.
        gridView.setAdapter(new ArrayAdapter<String>(inflater.getContext(), R.layout.item_add_watched_app, appNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_add_watched_app, parent, false);
                ((ImageView) v.findViewById(R.id.logo)).setImageResource(logoResIds[position]);
                ((TextView) v.findViewById(R.id.app_name)).setText(appNames[position]);
                return v;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position picks the same index in all three arrays, and the tapped
                // view's context starts the next screen.
                AppActivity.launch(view.getContext(), urls[position], appNames[position], logoResIds[position]);
            }
        });
        return gridView;
    }
}
