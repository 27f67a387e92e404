package com.norritec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import android.widget.EditText;
import android.widget.ListView;

import com.android.externalstorage.ExternalStorageProvider;
import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.nmeapaserpro.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part for tests and the start: external storage mounted, as on a device, and the
 * external-storage documents provider stand-in over it.
 */
public class TestHosts {
    public static void install() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = "android.permission.MANAGE_DOCUMENTS";
        info.writePermission = "android.permission.MANAGE_DOCUMENTS";
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
    }

    /**
     * The folder that the system folder picker would hand back, e.g. "NMEA_Tool".
     */
    public static Uri treeUri(String folder) {
        return DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:" + folder);
    }

    /**
     * Plays the SAF picker that screen has just started, as a user would: the system folder
     * picker (when it asks) hands back NMEA_Tool, then the row is tapped to open or, with a name,
     * the name is typed and saved. The picker's result goes back to screen.
     */
    public static void useSafPicker(Activity screen, int row, String saveName) {
        Intent toPicker = shadowOf(screen).getNextStartedActivity();
        Activity_SAF_fm picker = Robolectric.buildActivity(Activity_SAF_fm.class, toPicker).setup().get();
        Intent askTree = shadowOf(picker).getNextStartedActivity();
        if (askTree != null) {
            shadowOf(picker).receiveResult(askTree, Activity.RESULT_OK, new Intent().setData(treeUri("NMEA_Tool")));
        }
        if (saveName == null) {
            shadowOf((ListView) picker.findViewById(R.id.lv_files)).performItemClick(row);
        } else {
            ((EditText) picker.findViewById(R.id.et_filename)).setText(saveName);
            picker.findViewById(R.id.btn_save).performClick();
        }
        shadowOf(screen).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
