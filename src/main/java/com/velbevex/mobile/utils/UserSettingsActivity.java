package com.velbevex.mobile.utils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.velbevex.mobile.R;
import com.velbevex.mobile.repositories.LocalDBManager;

/**
 * The server settings screen opened from login's settings button. It edits the address of the
 * configuration server that LocalDBManager.getBaseUrl returns, kept under KEY_SERVER_ADRESS in the
 * default shared preferences. Saving an empty address goes back to the default one.
 */
public class UserSettingsActivity extends AppCompatActivity {

    private EditText mTxtServerAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);

        mTxtServerAddress = findViewById(R.id.txtServerAddress);
        mTxtServerAddress.setText(new LocalDBManager(this).getBaseUrl());

        Button saveButton = findViewById(R.id.btnSaveServerAddress);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveServerAddress();
                finish();
            }
        });
    }

    private void saveServerAddress() {
        String address = mTxtServerAddress.getText().toString().trim();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        if (address.isEmpty()) {
            editor.remove(Constants.KEY_SERVER_ADRESS);
        } else {
            editor.putString(Constants.KEY_SERVER_ADRESS, address);
        }
        editor.apply();
    }
}
