/*
 * Writes a chosen span of stored sentences to a file on a background thread. The span runs from
 * the start cut's first sentence id to the end cut's last one, and sentences inside any skip range
 * are dropped. Rows are read from cutter.db in pages of 100 and written in windows-1252 with CRLF
 * line ends added where missing. The outcome is reported through one Message: arg1 1001, arg2 0 on
 * success or an error code, and obj the exception message.
 */
package com.norritec.act_cutter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.norritec.database.CutterDb;
import com.norritec.database.SqlOpenHelper;
import com.norritec.nmeapaserpro.Myapp;
import com.norritec.nmeapaserpro.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class CutFileSaveTask extends AsyncTask<String, Integer, Void> {
    ProgressDialog progressDialog;
    Activity activity;
    Context context;
    Handler handler;
    Message message; // sent back to the handler when saving is done or failed
    /**
     * Codes placed in message.arg2 on failure; arg2 stays 0 when writing succeeds or fileUri is
     * null.
     */
    final int fileNotFoundCode = 1000;
    final int errorCode = 1001;

    CutData startCut, endCut;
    Uri fileUri;
    ArrayList<CutRangeData> skipRanges;

    Myapp app;

    ParcelFileDescriptor outputDescriptor = null;
    FileOutputStream outputStream = null;
    OutputStreamWriter writer = null;

    SqlOpenHelper dbHelper;
    SQLiteDatabase db;

    final String logTag = "nmea";

    public CutFileSaveTask(Context c, Activity a, ProgressDialog dlg, Handler h, CutData start, CutData end, Uri uriFile, ArrayList<CutRangeData> skip_list) {
        this.context = c;
        this.activity = a;
        this.progressDialog = dlg;
        this.handler = h;
        this.startCut = start;
        this.endCut = end;
        this.fileUri = uriFile;
        this.skipRanges = skip_list;
        this.app = ((Myapp) context.getApplicationContext());
        this.message = new Message();
        message.arg2 = 0;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setTitle(context.getString(R.string.SAVING) + " ...");
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(String... strings) {
        dbHelper = new SqlOpenHelper(context, "cutter.db", null, 1);
        db = dbHelper.getWritableDatabase();

        if (dbHelper != null && db != null) {
            writeLines();
            db.close();
            dbHelper.close();
        }
        return null;
    }

    protected void writeLines() {
        // With no target nothing is written, and the handler still gets arg2 0.
        if (this.fileUri == null) {
            return;
        }

        ContentResolver r = this.context.getContentResolver();
        ArrayList<CutSentenceData> lines = new ArrayList<CutSentenceData>();
        long total_lines = 0;

        long page_size = 100;
        long page_no = 0;
        long skip_lines = 0;

        try {
            // Mode "rwt" truncates the target, so shorter output fully replaces the old content.
            outputDescriptor = r.openFileDescriptor(fileUri, "rwt");
            outputStream = new FileOutputStream(outputDescriptor.getFileDescriptor());

            writer = new OutputStreamWriter(outputStream, "windows-1252");
            String where_str = buildWhereClause();
            String limit = String.format("limit %d", page_size);

            // Pages of 100 rows are read with limit and offset, with page_no as the row offset;
            // total_lines counts every queried row, skipped ones included.
            while (true) {
                String offset = String.format("offset %d", page_no);
                lines = CutterDb.querySentences(context, db, where_str, limit, offset);
                if (lines.size() == 0) {
                    break;
                }
                total_lines += lines.size();
                boolean skip_it;
                for (int i = 0; i < lines.size(); i++) {
                    CutSentenceData s = lines.get(i);
                    skip_it = false;
                    // decide write out the sentence or skip it based on skip_list
                    for (int j = 0; j < skipRanges.size(); j++) {
                        CutRangeData r2 = skipRanges.get(j);
                        // A sentence is dropped when its id lies between a range's start cut
                        // startId and end cut endId, both inclusive; the first matching range ends
                        // the search.
                        if (s.id >= r2.start.startId && s.id <= r2.end.endId) {
                            skip_it = true;
                            skip_lines++;
                            break;
                        }
                    }   // for j

                    if (!skip_it) {
                        // Lines longer than two characters get CRLF unless they already end with
                        // it; lines of two characters or fewer are written as they are, with no
                        // line end.
                        boolean add_cr_lf = ((s.text.length() > 2) && (!s.text.endsWith("\r\n"))) ? true: false;
                        writer.append(s.text + (add_cr_lf?"\r\n":""));
                    }
                }   // for
                page_no += page_size;
            }   // while
            writer.close();
            outputStream.close();
            outputDescriptor.close();
        } catch (FileNotFoundException e) {
            this.message.arg2 = fileNotFoundCode;
            this.message.obj = e.getMessage();
        } catch (Exception e) {
            this.message.arg2 = errorCode;
            this.message.obj = e.getMessage();
        }
        Log.d(logTag, "CutterSaveNmeaTask : total_lines = " + total_lines);
        Log.d(logTag, "CutterSaveNmeaTask : skip_lines = " + skip_lines);
    }


    /**
     * Example: startId 10 and endId 50 give "where id>=10 AND id<=50"; an endId of -1 uses
     * Long.MAX_VALUE as the bound.
     */
    public String buildWhereClause() {
        // Both bounds are inclusive. The upper bound is the end cut's last sentence; the file's
        // last cut keeps endId -1, so it runs to the end of the table.
        return String.format("where id>=%d AND id<=%d", startCut.startId, endCut.endId < 0 ? Long.MAX_VALUE : endCut.endId);
    }

    @Override
    protected void onProgressUpdate(Integer... params) {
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
        }

        if (this.handler != null) {
            // arg1 1001 marks a save result; arg2 and obj, set in writeLines, tell success or the
            // error.
            message.arg1 = 1001;
            handler.sendMessage(message);   // notify callback that saving finished
        }
    }
}
