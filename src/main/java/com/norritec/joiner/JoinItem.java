/*
 * Pairs a chosen file's display name with the Uri that JoinTask reads.
 */
package com.norritec.joiner;

import android.net.Uri;

public class JoinItem {
    String fileName;
    Uri fileUri;

    public JoinItem() {
        fileName = "";
    }

    public JoinItem(String filename, Uri u) {
        fileName = filename;
        fileUri = u;
    }

}
