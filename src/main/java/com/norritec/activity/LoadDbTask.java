package com.norritec.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.norritec.database.NmeaDb;
import com.norritec.database.SqlOpenHelper;
import com.norritec.database.TableUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Empties the sentence table of dbName and stores each line of sourceUri in it (windows-1252,
 * as the other loaders read), then tells the listener how many lines it stored.
 */
public class LoadDbTask extends AsyncTask<String, Integer, Integer> {
    Context context;
    String filepath;
    public String dbName;
    public Uri sourceUri;
    LoadCallbacks.LoadListener listener;

    public LoadDbTask(Context context, String filepath) {
        this.context = context;
        this.filepath = filepath;
    }

    /**
     * May be set after execute: it is read only when the task is done.
     */
    public void setLoadListener(LoadCallbacks.LoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        TableUtils.deleteAllRows(context, dbName, "sentence");
        ArrayList<String> lines = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getContentResolver().openInputStream(sourceUri), "windows-1252"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            Log.e("nmea", "LoadDbTask: " + e.getMessage());
        }
        SqlOpenHelper helper = new SqlOpenHelper(context, dbName, null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        NmeaDb.insertSentences(context, db, lines);
        db.close();
        helper.close();
        return lines.size();
    }

    @Override
    protected void onPostExecute(Integer total) {
        if (listener != null) listener.onLoaded(filepath, total);
    }
}
