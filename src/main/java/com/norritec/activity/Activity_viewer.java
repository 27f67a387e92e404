package com.norritec.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.database.ViewerDb;
import com.norritec.fm.fileManager_activity;
import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.fm_saf.SafUriUtil;
import com.norritec.misc.Utils;
import com.norritec.nmeapaserpro.Myapp;
import com.norritec.nmeapaserpro.R;

import java.util.ArrayList;

/**
 * Opens a txt or nmea file, loads it into viewer.db and lists its sentences with their count.
 */
public class Activity_viewer extends AppCompatActivity {
    final int requestCodeLegacy = 3;
    final int requestCodeSaf = 4;
    Myapp app;
    ArrayList<String> sentences = new ArrayList<String>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);
        setTitle(R.string.NMEA_VIEWER);
        app = (Myapp) getApplicationContext();
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, sentences);
        ((ListView) findViewById(R.id.lv)).setAdapter(adapter);
    }

    /**
     * The parser's picker flow: the path picker below API 21, the SAF picker from 21 on.
     */
    public void OnOpenBtn_Click(View v) {
        Bundle b = new Bundle();
        b.putInt("TYPE", 2);
        if (Build.VERSION.SDK_INT < 21) {
            b.putString("FILTER", "txt,nmea");
            b.putString("DEF_FILE_OR_PATH", Myapp.getNmeaFolder());
            b.putInt("FLAG", 1);
            b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
            b.putString("APP_NAME", getString(R.string.app_name));
            b.putString("SDCARD_FOLDER", "NMEA_Tool");
            startActivityForResult(new Intent(this, fileManager_activity.class).putExtras(b), requestCodeLegacy);
        } else {
            b.putString("APPNAME", getString(R.string.NMEA_VIEWER));
            b.putInt("ICON", R.drawable.ic_launcher);
            b.putStringArray("FILTER", new String[]{"txt", "nmea"});
            Uri tree = app.loadTreeUri(this);
            b.putString("TREE_URI", tree == null ? "" : tree.toString());
            startActivityForResult(new Intent(this, Activity_SAF_fm.class).putExtras(b), requestCodeSaf);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == requestCodeLegacy) {
            String filename = data.getStringExtra("FILENAME");
            loadFile(filename, Uri.parse("file://" + filename));
        } else if (requestCode == requestCodeSaf) {
            String tree = data.getStringExtra("TREE_URI");
            if (tree != null && tree.length() != 0) app.saveTreeUri(this, Uri.parse(tree));
            Uri uri = Uri.parse(data.getStringExtra("DOC_URI_FILE"));
            loadFile(SafUriUtil.getPathFromUri(uri), uri);
        }
    }

    public void loadFile(String filename, Uri uri) {
        ((TextView) findViewById(R.id.status_tv)).setText(Utils.getFileName(filename));
        LoadDbTask task = new LoadDbTask(this, filename);
        task.dbName = "viewer.db";
        task.sourceUri = uri;
        task.setLoadListener(new LoadCallbacks.LoadListener() {
            @Override
            public void onLoaded(String filepath, int total_sentences) {
                sentences.clear();
                sentences.addAll(ViewerDb.loadSentences(Activity_viewer.this));
                adapter.notifyDataSetChanged();
                ((TextView) findViewById(R.id.tv_count)).setText(getString(R.string.SENTENCES) + " : " + sentences.size());
            }
        });
        task.execute("");
    }
}
