package com.norritec.fm_saf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.nmeapaserpro.R;

import java.util.ArrayList;

/**
 * File picker over the Storage Access Framework. TYPE 1 saves, 2 opens, in the folder TREE_URI
 * (asked for with ACTION_OPEN_DOCUMENT_TREE when empty). Open returns DOC_URI_FILE and TREE_URI;
 * save returns FILENAME, DOC_URI_FOLDER and TREE_URI; both with RESULT_OK.
 */
public class Activity_SAF_fm extends AppCompatActivity {
    public static final int TYPE_SAVE = 1;
    public static final int TYPE_OPEN = 2;
    static final int requestTree = 1;

    int type;
    String[] filter;
    Uri treeUri;
    /**
     * Document ids from the tree's root down to the shown folder.
     */
    ArrayList<String> folderIds = new ArrayList<String>();
    ArrayList<String> names = new ArrayList<String>();
    ArrayList<String> ids = new ArrayList<String>();
    ArrayList<Boolean> folders = new ArrayList<Boolean>();
    ArrayAdapter<String> adapter;
    TextView pathView;
    EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_activity);
        Bundle b = getIntent().getExtras();
        if (b == null) b = new Bundle();
        setTitle(b.getString("APPNAME", ""));
        if (b.getInt("ICON", 0) != 0) getSupportActionBar().setIcon(b.getInt("ICON"));
        type = b.getInt("TYPE", TYPE_OPEN);
        filter = b.getStringArray("FILTER");
        if (filter == null) filter = new String[0];

        pathView = findViewById(R.id.tv_path);
        nameEdit = findViewById(R.id.et_filename);
        int saveVisibility = (type == TYPE_SAVE) ? View.VISIBLE : View.GONE;
        nameEdit.setVisibility(saveVisibility);
        findViewById(R.id.btn_save).setVisibility(saveVisibility);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        ListView list = findViewById(R.id.lv_files);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDocumentClick(position);
            }
        });

        String tree = b.getString("TREE_URI", "");
        if (tree.length() == 0) {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), requestTree);
        } else {
            openTree(Uri.parse(tree));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != requestTree) return;
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        getContentResolver().takePersistableUriPermission(data.getData(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        openTree(data.getData());
    }

    void openTree(Uri tree) {
        treeUri = tree;
        folderIds.clear();
        folderIds.add(DocumentsContract.getTreeDocumentId(tree));
        showFolder();
    }

    boolean passesFilter(String name) {
        if (filter.length == 0) return true;
        String ext = name.substring(name.lastIndexOf(".") + 1);
        for (String e : filter) {
            if (e.equals("*") || e.equalsIgnoreCase(ext)) return true;
        }
        return false;
    }

    /**
     * Lists the shown folder: ".." below the tree's root, then folders ("name/") and the
     * documents that pass the filter.
     */
    void showFolder() {
        String folderId = folderIds.get(folderIds.size() - 1);
        pathView.setText(SafUriUtil.getPathFromUri(DocumentsContract.buildDocumentUriUsingTree(treeUri, folderId)));
        names.clear();
        ids.clear();
        folders.clear();
        if (folderIds.size() > 1) {
            names.add("..");
            ids.add("");
            folders.add(true);
        }
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, folderId);
        String[] projection = {DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE};
        Cursor c = getContentResolver().query(children, projection, (Bundle) null, null);
        if (c != null) {
            while (c.moveToNext()) {
                boolean isFolder = DocumentsContract.Document.MIME_TYPE_DIR.equals(c.getString(2));
                if (isFolder || passesFilter(c.getString(1))) {
                    names.add(c.getString(1) + (isFolder ? "/" : ""));
                    ids.add(c.getString(0));
                    folders.add(isFolder);
                }
            }
            c.close();
        }
        adapter.notifyDataSetChanged();
    }

    void onDocumentClick(int position) {
        if (folders.get(position)) {
            if (ids.get(position).length() == 0) folderIds.remove(folderIds.size() - 1);
            else folderIds.add(ids.get(position));
            showFolder();
        } else if (type == TYPE_OPEN) {
            Intent data = new Intent();
            data.putExtra("DOC_URI_FILE", DocumentsContract.buildDocumentUriUsingTree(treeUri, ids.get(position)).toString());
            data.putExtra("TREE_URI", treeUri.toString());
            setResult(RESULT_OK, data);
            finish();
        } else {
            nameEdit.setText(names.get(position));
        }
    }

    public void OnBtnSave_Click(View v) {
        String name = nameEdit.getText().toString().trim();
        if (name.length() == 0 || treeUri == null) return;
        if (filter.length != 0 && name.indexOf('.') == -1) name = name + "." + filter[0];
        Intent data = new Intent();
        data.putExtra("FILENAME", name);
        data.putExtra("DOC_URI_FOLDER",
                DocumentsContract.buildDocumentUriUsingTree(treeUri, folderIds.get(folderIds.size() - 1)).toString());
        data.putExtra("TREE_URI", treeUri.toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
