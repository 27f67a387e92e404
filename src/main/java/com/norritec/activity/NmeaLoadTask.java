package com.norritec.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.norritec.database.NmeaDb;
import com.norritec.database.SqlOpenHelper;
import com.norritec.nmeapaserpro.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Loads a text file's lines into nmea.db's sentence table, each ending in CRLF as the logger
 * stores them, then dismisses the progress dialog and sends the handler message 1000.
 */
public class NmeaLoadTask extends AsyncTask<String, Integer, Void> {
    Context context;
    Activity activity;
    ProgressDialog progressDialog;
    Handler handler;
    String path;

    public NmeaLoadTask(Context context, Activity activity, ProgressDialog progressDialog, Handler handler, String path) {
        this.context = context;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.handler = handler;
        this.path = path;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setTitle(context.getString(R.string.LOADING));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(String... strings) {
        ArrayList<String> lines = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "windows-1252"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line + "\r\n");
            }
        } catch (IOException e) {
            Log.e("nmea", "NmeaLoadTask: " + e.getMessage());
        }
        SqlOpenHelper helper = new SqlOpenHelper(context, "nmea.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        NmeaDb.insertSentences(context, db, lines);
        db.close();
        helper.close();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        handler.sendEmptyMessage(1000);
    }
}
