/*
 * Imports a text file of sentences into a database and splits it into cuts on a background thread.
 * It empties the sentence and cutter_tbl tables, reads fileUri line by line in windows-1252 into
 * the sentence table, then pages back through the stored sentences. Each sentence is parsed and
 * its date and time fields are merged into nmeaState, and a new cut starts whenever the merged
 * timestamp changes. The cuts are inserted in one call and handed to the handler on the UI thread.
 * If reading fails, importError is set, no cuts are computed and an error dialog is shown.
 */
package com.norritec.act_cutter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import com.norritec.database.CutterDb;
import com.norritec.database.SqlOpenHelper;
import com.norritec.database.TableUtils;
import com.norritec.data.NMEAData;
import com.norritec.misc.DateUtil;
import com.norritec.misc.DialogHelper;
import com.norritec.nmeapaserpro.Myapp;
import com.norritec.nmeapaserpro.R;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class CutFileImportTask extends AsyncTask<String, Integer, Void> {
    Context context;
    Activity activity;
    ProgressDialog progressDialog;
    public String sourceName = "";
    public String dbName = "";
    public Uri fileUri;
    Handler handler;
    ArrayList<String> lines = new ArrayList<String>();
    ArrayList<CutData> cuts = new ArrayList<CutData>(); // cuts found while importing, sent to the handler when done
    boolean finished = false;


    SqlOpenHelper dbHelper;
    SQLiteDatabase db;

    Myapp app;
    NMEAData nmeaState; // store NMEA data while parsing a batch of lines
    boolean startFound, endFound;
    /**
     * Timestamp of the latest cut; a new cut starts only when a merged timestamp differs from it.
     */
    long lastTime = 0;
    CutData lastCut;
    /**
     * Id of the first sentence loaded, whether it parses or not; the first cut starts here, so
     * leading undated lines belong to a cut.
     */
    long firstSentenceId = -1;
    String importError; // set when the file could not be read or stored; no cuts are made then

    public CutFileImportTask(Context context, Activity activity, ProgressDialog progressDialog, String fileName, Handler handler, String dbName, Uri fileUri) {
        this.context = context;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.sourceName = fileName;
        this.handler = handler;
        this.dbName = dbName;
        this.fileUri = fileUri;
        this.app = ((Myapp) context.getApplicationContext());
        nmeaState = new NMEAData(context);
        nmeaState.latitude = CutData.UNSET_VALUE;   // latitude store new cut mode
        nmeaState.longitude = CutData.UNSET_VALUE;  //longitude store new cutmode
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setTitle(context.getString(R.string.LOADING) + " ...");
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(String... strings) {
        dbHelper = new SqlOpenHelper(context, dbName, null, 1);
        db = dbHelper.getWritableDatabase();

        if (dbHelper != null && db != null) {

            // Both tables are emptied first, so each import replaces the previous file's sentences
            // and cuts instead of adding to them.
            deleteTable("sentence");
            deleteTable("cutter_tbl");
            importFile();
            // Cuts are computed only after a complete read; after a failure the handler still
            // receives the empty cuts list.
            if (importError == null) computeCuts();
            db.close();
            dbHelper.close();
        }

        return null;
    }


    public void deleteTable(String table_name) {
        String sql = String.format("DELETE FROM %s ", table_name);
        dbHelper.execSql(db, sql);
    }

    public void importFile() {
        int line_count = 0;

        try {
            ParcelFileDescriptor parcelFileDescriptor = this.context.getContentResolver().openFileDescriptor(fileUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            FileInputStream inputStream = new FileInputStream(fileDescriptor);
            Charset charset = Charset.forName("windows-1252");

            InputStreamReader fr = new InputStreamReader(inputStream, charset);
            BufferedReader textReader = new BufferedReader(fr);
            String textData;

            // Lines are stored in batches of 1000: each full batch updates the progress count,
            // goes to the database and clears the buffer, and the leftover lines are stored after
            // the loop. For 2500 lines, two batches of 1000 are stored in the loop and 500 after
            // it.
            while ((textData = textReader.readLine()) != null) {
                lines.add(textData);
                line_count++;
                if (line_count % 1000 == 0) {

                    publishProgress(line_count);
                    CutterDb.insertSentences(db, this.lines);
                    this.lines.clear();
                }
            }
            // remaining lines
            if (this.lines.size() != 0) {
                publishProgress(line_count);
                CutterDb.insertSentences(db, this.lines);
            }

            textReader.close();
            fr.close();
            inputStream.close();
            parcelFileDescriptor.close();
        } catch (Exception ex) {
            // Any read or insert failure ends up here; batches already inserted stay in the
            // sentence table.
            importError = ex.toString();
        }
    }


    public void computeCuts() {
        int page_size = 100;
        TableUtils.countRows(context, "cutter.db", "sentence", "");
        int page_no = 0;

        ArrayList<CutSentenceData> list = new ArrayList<CutSentenceData>();  // hold one page of read in sentences

        // Sentences are read back in pages of 100, page_no grows by page_size each round, and the
        // loop stops at the first empty page. All cuts collect in memory and are stored in one
        // call at the end.
        while (true) {
            list = CutterDb.loadSentences(context, page_size, page_no);
            if (list.size() == 0) {
                break;
            }
            processSentences(list);
            page_no += page_size;
        }
        CutterDb.insertCutData(db, this.cuts);
    }

    /**
     * Called once per page, it relies on fields that carry over between pages (nmeaState, the
     * found flags, lastTime, lastCut, firstSentenceId), so a cut can start on one page and end on
     * another.
     */
    public void processSentences(ArrayList<CutSentenceData> list) {
        for (int i = 0; i < list.size(); i++) {
            CutSentenceData s = list.get(i);
            if (firstSentenceId < 0) {
                firstSentenceId = s.id;
            }

            NMEAData nmeaData = app.parseNmeaData(this.context, s.text);
            // A rejected sentence is skipped here but still falls inside whichever cut surrounds
            // its id.
            if (nmeaData.status != 0) {
                continue;
            }

            // flags is tested as bits. 0x40 supplies the first three time fields, 1 the next
            // three, and 2 and 4 the two modes. Values persist across sentences, so one timestamp
            // can combine fields from different sentences.
            if ((nmeaData.flags & 0x40) == 0x40) {
                this.startFound = true;
                this.nmeaState.year = nmeaData.year;
                this.nmeaState.month = nmeaData.month;
                this.nmeaState.day = nmeaData.day;
            }

            if ((nmeaData.flags & 1) == 1) {
                this.endFound = true;
                this.nmeaState.hour = nmeaData.hour;
                this.nmeaState.minute = nmeaData.minute;
                this.nmeaState.second = nmeaData.second;
            }

            if ((nmeaData.flags & 2) == 2) {
                this.nmeaState.latitude = nmeaData.latitude;
            }
            if ((nmeaData.flags & 4) == 4) {
                this.nmeaState.longitude = nmeaData.longitude;
            }

            // got start and end sentence time , do cutter
            if (this.startFound && this.endFound) {
                // Once both flags are set they stay true, so every later parsed sentence rebuilds
                // a timestamp from the stored fields.
                long timestamp_ms = DateUtil.toEpochMillis(this.nmeaState.year,
                        this.nmeaState.month,
                        this.nmeaState.day,
                        this.nmeaState.hour,
                        this.nmeaState.minute,
                        this.nmeaState.second,
                        true);


                // Trace: sentence 1 is undated, sentence 2 completes 12:00:00, sentence 3 repeats
                // it and sentence 4 gives 12:00:01. Sentence 2 starts cut A with startId 1,
                // sentence 3 adds nothing, and sentence 4 starts cut B at id 4 and sets A.endId to
                // 3. The last cut keeps endId -1.
                if (this.lastTime != timestamp_ms) {
                    CutData cut = new CutData();
                    // The first cut also holds the sentences before the first dated one.
                    cut.startId = (lastCut == null) ? firstSentenceId : s.id;
                    cut.startTime = timestamp_ms;

                    // The modes come from the latitude and longitude slots of nmeaState, which
                    // start at CutData.UNSET_VALUE.
                    cut.startMode = this.nmeaState.latitude;
                    cut.endMode = this.nmeaState.longitude;

                    this.cuts.add(cut);

                    if (lastCut != null) {
                        lastCut.endId = s.id - 1;
                    }
                    lastCut = cut;
                    lastTime = timestamp_ms;
                }
            }
        }
    }



    @Override
    protected void onProgressUpdate(Integer... params) {
        // Shows the number of lines read so far.
        progressDialog.setMessage("" + params[0]);
    }

    public void dismissProgress() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(Void v) {
        if (activity.isFinishing() == false) {
            dismissProgress();
            if (importError != null) {
                DialogHelper.showMessage(activity, context.getString(R.string.ERROR), importError);
            }
        }

        // The handler gets arg1 1000 and the cuts list even when the activity is finishing or the
        // import failed.
        if (this.handler != null) {
            Message msg = new Message();
            msg.arg1 = 1000;
            msg.obj = this.cuts;
            handler.sendMessage(msg);   // notify callback the list of cuts
        }
    }

}
