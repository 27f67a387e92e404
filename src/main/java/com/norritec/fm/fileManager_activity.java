package com.norritec.fm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File browser and picker over paths. TYPE 0 browses, 1 saves, 2 opens; FILTER is "*.*", one
 * extension or a comma list such as "txt,nmea". Open and save return the file's absolute path as
 * FILENAME with RESULT_OK; Back returns RESULT_CANCELED with an empty FILENAME.
 */
public class fileManager_activity extends AppCompatActivity {
    public static final int TYPE_BROWSE = 0;
    public static final int TYPE_SAVE = 1;
    public static final int TYPE_OPEN = 2;

    int type;
    String[] extensions;
    File folder;
    ArrayList<FileItem> items = new ArrayList<FileItem>();
    FileListAdapter adapter;
    TextView pathView;
    EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.fm_activity);

        Bundle b = getIntent().getExtras();
        if (b == null) b = new Bundle();
        type = b.getInt("TYPE", TYPE_BROWSE);
        String filter = b.getString("FILTER", "*.*");
        extensions = filter.equals("*.*") ? new String[0] : filter.split(",");
        String title = b.getString("TITLE");
        setTitle(title != null ? title : b.getString("APP_NAME", ""));
        if (b.getInt("APP_ICON_ID", 0) != 0) getSupportActionBar().setIcon(b.getInt("APP_ICON_ID"));

        File start = new File(Environment.getExternalStorageDirectory(), b.getString("SDCARD_FOLDER", ""));
        String def = b.getString("DEF_FILE_OR_PATH", "");
        if (def.length() != 0) {
            // FLAG 1: a folder; 0: a file, which starts in its folder
            start = (b.getInt("FLAG", 1) == 1) ? new File(def) : new File(def).getParentFile();
        }
        start.mkdirs();

        pathView = findViewById(ResourceIds.ViewIds.tv_path);
        nameEdit = findViewById(ResourceIds.ViewIds.et_filename);
        int saveVisibility = (type == TYPE_SAVE) ? View.VISIBLE : View.GONE;
        nameEdit.setVisibility(saveVisibility);
        findViewById(ResourceIds.ViewIds.btn_save).setVisibility(saveVisibility);

        adapter = new FileListAdapter(this, items);
        ListView list = findViewById(ResourceIds.ViewIds.lv_files);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFileClick(adapter.getFileItem(position));
            }
        });
        showFolder(start);
    }

    boolean passesFilter(String name) {
        if (extensions.length == 0) return true;
        String ext = name.substring(name.lastIndexOf(".") + 1);
        for (String e : extensions) {
            if (e.trim().equalsIgnoreCase(ext)) return true;
        }
        return false;
    }

    /**
     * Lists the folder: ".." first when it has a parent, then folders and the files that pass the
     * filter, each by name.
     */
    public void showFolder(File dir) {
        folder = dir;
        pathView.setText(dir.getAbsolutePath());
        adapter.setDirectory(dir.getAbsolutePath());
        items.clear();
        ArrayList<FileItem> files = new ArrayList<FileItem>();
        File[] children = dir.listFiles();
        if (children == null) children = new File[0];
        Arrays.sort(children);
        for (File f : children) {
            if (f.isDirectory()) {
                String[] inner = f.list();
                items.add(new FileItem(f.getName(), true, inner == null ? 0 : inner.length, f.lastModified(), 0));
            } else if (passesFilter(f.getName())) {
                files.add(new FileItem(f.getName(), false, 0, f.lastModified(), f.length()));
            }
        }
        items.addAll(files);
        if (dir.getParentFile() != null) items.add(0, new FileItem("..", true, 0, dir.lastModified(), 0));
        adapter.notifyDataSetChanged();
    }

    void onFileClick(FileItem item) {
        if (item.isDirectory) {
            showFolder(item.filename.equals("..") ? folder.getParentFile() : new File(folder, item.filename));
        } else if (type == TYPE_OPEN) {
            returnFile(new File(folder, item.filename).getAbsolutePath());
        } else if (type == TYPE_SAVE) {
            nameEdit.setText(item.filename);
        }
    }

    public void OnBtnSave_Click(View v) {
        String name = nameEdit.getText().toString().trim();
        if (name.length() == 0) return;
        if (extensions.length != 0 && name.indexOf('.') == -1) name = name + "." + extensions[0].trim();
        returnFile(new File(folder, name).getAbsolutePath());
    }

    void returnFile(String path) {
        Intent data = new Intent();
        data.putExtra("FILENAME", path);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra("FILENAME", ""));
        finish();
    }
}
