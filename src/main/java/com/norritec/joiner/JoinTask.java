/*
 * Concatenates the files in a JoinItem list into one output Uri on a background thread while a
 * modal progress dialog shows the count. onPreExecute shows the dialog, doInBackground copies each
 * input in list order, onProgressUpdate updates the count, and onPostExecute dismisses the dialog
 * and sends one Message to the caller's handler. That message always has arg1 set to
 * MESSAGE_SUCCESS; obj holds an exception message when the copy failed, otherwise it stays null.
 */
package com.norritec.joiner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import com.norritec.nmeapaserpro.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class JoinTask extends AsyncTask<String, Integer, Void> {
    public static int MESSAGE_SUCCESS = 1000;

    Context context;
    Activity activity;
    ProgressDialog dialog;
    Handler handler;
    int progress = 0;
    Message resultMessage;
    ArrayList<JoinItem> items;
    Uri outputUri;

    public JoinTask(Context con, Activity act, Handler h, ProgressDialog dlg, ArrayList<JoinItem> filenames, Uri outuri) {
        context = con;
        activity = act;
        handler = h;
        dialog = dlg;
        items = filenames;
        outputUri = outuri;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the copy starts; the dialog cannot be dismissed by the user
        // and stays up until onPostExecute.
        progress = 0;
        dialog.setMessage("");
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected Void doInBackground(String... msgs) {
        String ret = msgs[0];
        // A fresh Message is created before joining so that joinFiles can put an error text in
        // obj.
        resultMessage = new Message();
        joinFiles();
        return null;
    }

    protected void joinFiles() {
        char buf[] = new char[4096];
        if (outputUri == null) return;
        ContentResolver cr = context.getContentResolver();
        try {
            // Mode "rwt" truncates the output, so an existing file is replaced and not appended
            // to.
            ParcelFileDescriptor pfd = cr.openFileDescriptor(outputUri, "rwt");
            FileOutputStream fd = new FileOutputStream(pfd.getFileDescriptor());
            // Inputs and output use the same charset, windows-1252, for decoding and encoding.
            OutputStreamWriter writer = new OutputStreamWriter(fd, "windows-1252");
            for (int i = 0; i < items.size(); i++) {
                ParcelFileDescriptor pfd_in = null;
                pfd_in = cr.openFileDescriptor(items.get(i).fileUri, "r");
                FileInputStream fd_in = new FileInputStream(pfd_in.getFileDescriptor());
                InputStreamReader reader = new InputStreamReader(fd_in, "windows-1252");
                int len = 0;
                // read returns -1 at end of input, which ends the loop.
                while ((len = reader.read(buf)) > 0) {
                    writer.write(buf, 0, len);
                }
                // Reports after each file finishes, so with 3 files the dialog shows 1/3, 2/3,
                // then 3/3.
                publishProgress(1 + i);
                reader.close();
                fd_in.close();
                pfd_in.close();
            }
            // The writer is closed before the raw stream and descriptor so that its buffered
            // encoded characters are flushed to the file.
            writer.close();
            fd.close();
            pfd.close();
        } catch (FileNotFoundException e) {
            // Only a non-null message is stored; the activity treats a Message with a null obj as
            // success.
            if (e.getMessage() != null) resultMessage.obj = e.getMessage();
        } catch (Exception e) {
            if (e.getMessage() != null) resultMessage.obj = e.getMessage();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int count = values[0];
        dialog.setMessage(context.getString(R.string.JOIN) + "..." + count + "/" + items.size());
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // The dialog is dismissed only while the activity is not finishing; the result message is
        // still sent whenever a handler was given.
        if (!activity.isFinishing()) {
            dismissDialog();
        }

        if (handler != null) {
            resultMessage.arg1 = MESSAGE_SUCCESS;
            handler.sendMessage(resultMessage);
        }
    }
}
