/*
 * Shows a menu of three chat rooms with a banner ad and opens the chosen room in Group_screen.
 * onCreate sets up Firebase messaging and the banner, and opens the Policiy screen when the saved
 * first-run flag is unset; then each room label gets a click handler. When the interstitial held
 * by MyApps has loaded, a handler shows it and opens the room only after that ad closes; otherwise
 * the room opens at once. The room is passed as a display name plus a db_name key, which
 * Group_screen uses as both its database node and its push topic.
 */
package com.dravator.indian.girls.Screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravator.indian.girls.Const;
import com.dravator.indian.girls.MyApps;
import com.dravator.indian.girls.R;
import com.dravator.indian.girls.Savedata;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class Group_list extends AppCompatActivity {
    public TextView txt_room1, txt_room2, txt_room3;
    public Savedata savedata;
    public AdView adView;
    public ImageView img_back;
    /**
     * Refers to the interstitial held by the MyApps singleton, read once in onCreate; this screen
     * only shows it and asks MyApps to reload it after it closes.
     */
    public InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        savedata = Savedata.getInstance(Group_list.this);
        // Firebase is initialized before FirebaseMessaging.getInstance() is used; enabling
        // auto-init lets the messaging token be created automatically, and the topic subscription
        // makes this device receive messages sent to that topic.
        FirebaseApp.initializeApp(Group_list.this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseMessaging.getInstance().subscribeToTopic("xyz");
        mInterstitialAd = MyApps.getInstance().mInterstitialAd;
        // The banner is built in code and added to the rel_bottom container instead of being
        // declared in the layout; onDestroy releases it.
        RelativeLayout rel_ads = findViewById(R.id.rel_bottom);
        adView = new AdView(Group_list.this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.banner));
        // Requests made from the listed test devices are served test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("F5C4A22BCE80D152FAEE72176C836C43")
                .addTestDevice("38596C238831041B785737CB3F85BF89")
                .build();
        adView.loadAd(adRequest);
        rel_ads.addView(adView);
        
        // This class never writes Savedata's f_time flag; while it reads false, each creation of
        // this screen opens Policiy on top of it.
        if(!savedata.getBoolean(Const.f_time)){
            startActivity(new Intent(Group_list.this, Policiy.class));
            overridePendingTransition( android.R.anim.fade_in,
                    android.R.anim.fade_out );
        }
        
        img_back = findViewById(R.id.img_back);
        
        txt_room1 = findViewById(R.id.txt_room1);
        txt_room2 = findViewById(R.id.txt_room2);
        txt_room3 = findViewById(R.id.txt_room3);

        // Room 1 maps to database node "g1"; the Room 2 and Room 3 handlers below repeat the same
        // logic with "g2" and "g3", so a change to the navigation must be made in all three.
        txt_room1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When an ad is ready, navigation is deferred to onAdClosed, so the room opens
                // only after the user dismisses the ad; if the ad is not loaded, the else branch
                // navigates immediately.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Asks MyApps to load the next interstitial, because an interstitial
                            // that has been shown cannot be shown again.
                            MyApps.getInstance().load_ads();
                            Intent intent = new Intent(Group_list.this, Group_screen.class);
                            // Group_screen reads only these two extras: "name" becomes its title
                            // and "db_name" becomes its database path and topic.
                            intent.putExtra("name", "Room 1");
                            intent.putExtra("db_name", "g1");
                            startActivity(intent);
                            overridePendingTransition( android.R.anim.fade_in,
                                    android.R.anim.fade_out );
                        }
                    });
                }
                else {
                    Intent intent = new Intent(Group_list.this, Group_screen.class);
                    intent.putExtra("name", "Room 1");
                    intent.putExtra("db_name", "g1");
                    startActivity(intent);
                    overridePendingTransition( android.R.anim.fade_in,
                            android.R.anim.fade_out );
                }
            }
        });
        txt_room2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            MyApps.getInstance().load_ads();
                            Intent intent = new Intent(Group_list.this, Group_screen.class);
                            intent.putExtra("name", "Room 2");
                            intent.putExtra("db_name", "g2");
                            startActivity(intent);
                            overridePendingTransition( android.R.anim.fade_in,
                                    android.R.anim.fade_out );
                        }
                    });
                }
                else {
                    Intent intent = new Intent(Group_list.this, Group_screen.class);
                    intent.putExtra("name", "Room 2");
                    intent.putExtra("db_name", "g2");
                    startActivity(intent);
                    overridePendingTransition( android.R.anim.fade_in,
                            android.R.anim.fade_out );
                }
            }
        });
        txt_room3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            MyApps.getInstance().load_ads();
                            Intent intent = new Intent(Group_list.this, Group_screen.class);
                            intent.putExtra("name", "Room 3");
                            intent.putExtra("db_name", "g3");
                            startActivity(intent);
                            overridePendingTransition( android.R.anim.fade_in,
                                    android.R.anim.fade_out );
                        }
                    });
                }
                else {
                    Intent intent = new Intent(Group_list.this, Group_screen.class);
                    intent.putExtra("name", "Room 3");
                    intent.putExtra("db_name", "g3");
                    startActivity(intent);
                    overridePendingTransition( android.R.anim.fade_in,
                            android.R.anim.fade_out );
                }
            }
        });

        // Back closes this screen and returns to the activity that launched it.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the banner created in onCreate before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }
}
