/*
 * Signs a user in from the name and e-mail fields. A tap with both fields filled makes a fresh key
 * under the "users" node and writes a User_info_model there with that key and an empty picture
 * path. It saves the same four values in Savedata and closes the screen. If either field is blank,
 * a toast shows and nothing is stored.
 */
package com.dravator.indian.girls;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dravator.indian.girls.model.User_info_model;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Sign-in screen: stores the user's name and e-mail under a new key of the "users" node and in
 * Savedata, so that Group_screen can send.
 */
public class Lg_screen extends AppCompatActivity {
    public EditText edit_name, edit_email;
    public TextView txt_login;
    public Savedata savedata;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lg_screen);
        savedata = Savedata.getInstance(Lg_screen.this);
        edit_name = findViewById(R.id.edit_name);
        edit_email = findViewById(R.id.edit_email);
        txt_login = findViewById(R.id.txt_login);
        txt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edit_name.getText().toString().trim();
                String email = edit_email.getText().toString().trim();
                // Both values are trimmed first, so input of only spaces counts as empty and the
                // screen stays open.
                if (name.equals("") || email.equals("")) {
                    Toast.makeText(Lg_screen.this, "enter your name and e-mail", Toast.LENGTH_SHORT).show();
                    return;
                }
                DatabaseReference users = FirebaseDatabase.getInstance().getReference("users");
                // push() makes a new key on every tap, so signing in twice gives two user nodes,
                // and Savedata keeps only the latest id.
                String user_id = users.push().getKey();
                User_info_model user = new User_info_model();
                user.setUser_id(user_id);
                user.setEmail_id(email);
                user.setUser_name(name);
                // An empty path makes Const.load_img_round show the bundled logo for this user.
                user.setImg_path("");
                savedata.setString(Const.user_id, user_id);
                savedata.setString(Const.email_id, email);
                savedata.setString(Const.user_name, name);
                savedata.setString(Const.img_path, "");
                users.child(user_id).setValue(user);
                // The screen closes only after Savedata and the database write are started,
                // returning to whichever screen started sign-in.
                finish();
            }
        });
    }
}
