/*
 * Shows the policy screen. Tapping submit with the checkbox ticked saves Const.f_time as true in
 * Savedata and closes the screen. Tapping it unticked only shows a toast asking the user to tick
 * the box first.
 */
package com.dravator.indian.girls.Screen;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dravator.indian.girls.Const;
import com.dravator.indian.girls.R;
import com.dravator.indian.girls.Savedata;

public class Policiy extends AppCompatActivity {
    public Savedata savedata;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policiy);
        // The click listener below uses this field, so it must be set before the listener can
        // fire.
        savedata=Savedata.getInstance(this);

        // Declared final because the anonymous click listener captures it and reads its state at
        // click time.
        final CheckBox txt_checked=findViewById(R.id.txt_checked);
        TextView txt_submit=findViewById(R.id.txt_submit);
        txt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txt_checked.isChecked()) {
                    // Nothing is stored on an unticked submit, so only an accepted policy ever
                    // writes the flag.
                    savedata.setBoolean(Const.f_time,true);
                    finish();
                }else {
                    Toast.makeText(Policiy.this,"select checke box if you agree with us then click SUBMIT ",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
