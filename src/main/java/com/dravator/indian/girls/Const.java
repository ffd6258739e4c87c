package com.dravator.indian.girls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Savedata keys, the open room and small helpers that the screens share. */
public class Const {
    public static final String f_time = "f_time";
    public static final String user_id = "user_id";
    public static final String email_id = "email_id";
    public static final String user_name = "user_name";
    public static final String img_path = "img_path";

    /** The database node of the room on screen; "" while no room is open. */
    public static String current_db = "";

    public static boolean checkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String get_time() {
        return new SimpleDateFormat("dd MMM hh:mm a", Locale.ENGLISH).format(new Date());
    }

    public static void noInternetScreen(Activity activity, String text) {
        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Loads the picture at path into the view, cropped to a circle; the bundled logo when path is empty. */
    public static void load_img_round(Context context, ImageView imageView, String path) {
        Object model = path == null || path.equals("") ? R.drawable.ic_logo : path;
        Glide.with(context).load(model).apply(RequestOptions.circleCropTransform()).into(imageView);
    }
}
