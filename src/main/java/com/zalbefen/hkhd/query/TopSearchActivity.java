/*
 * Shows the activity_top_search layout and nothing else; onCreate wires no views or listeners.
 */
package com.zalbefen.hkhd.query;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalbefen.hkhd.R;

public class TopSearchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_search);
    }
}
