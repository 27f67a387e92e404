/*
 * Builds a catalogue of store listings grouped into categories and shows it in one list; tapping
 * an entry opens that listing through a market: URI. onCreate reads the optional EN_APP and TITLE
 * extras first, because each add*Category method calls addItem, and addItem checks showEnabledOnly
 * to decide whether to keep an entry flagged as not enabled. The category methods append to the
 * shared categories list in the order onCreate calls them, and that is the order shown on screen.
 * The adapter is created only after all categories are filled. The click handler maps a list
 * position back into categories to find the tapped AppItem.
 */
package com.norritec.more_app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norritec.nmeapaserpro.R;

import java.util.ArrayList;

public class Activity_moreapp extends AppCompatActivity {
    Context context = this;
    CategoryAdapter adapter = null;
    /**
     * Set in onCreate before any category is built; when true, addItem drops entries whose
     * flagEnabled argument is false.
     */
    boolean showEnabledOnly; //true to show enabled app only
    String title = "";
    /**
     * Filled by the add*Category methods, then passed to the adapter and read by the click handler
     * to resolve taps. A category is added here only when it holds at least one item.
     */
    ArrayList<Category> categories = new ArrayList<>();
    /**
     * Holds the last tapped entry; its url becomes the data of the view intent.
     */
    AppItem selectedItem;


    public void addItem(ArrayList<AppItem> arrayList, boolean flagEnabled, int IconID, String app_name, String description, String packageName)
    {
        if (showEnabledOnly == true)
        {
            if (flagEnabled == true)
                arrayList.add(new AppItem(IconID, app_name, description, "market://details?id=" + packageName));
        } else
        {
            arrayList.add(new AppItem(IconID, app_name, description, "market://details?id=" + packageName));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moreapp_activity_moreapp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle bd = this.getIntent().getExtras();
        // With no extras at all, the list defaults to enabled entries only. With extras present
        // but no EN_APP key, Bundle.getBoolean returns false, so every entry is shown.
        showEnabledOnly = true;
        if (bd != null)
        {
            showEnabledOnly = bd.getBoolean("EN_APP");
        }
        // A missing extras bundle and a missing TITLE key both fall back to the resource string
        // below.
        title = (bd != null) ? bd.getString("TITLE") : null;
        if (title == null)
            title = getString(R.string.MOREAPP_MORE_APP);

        // The call order fixes the order of categories in the list. Any call may add nothing if
        // all of its entries are filtered out.
        addUtilitiesCategory();
        addSportsCategory();
        addDataLoggerCategory();
        addFinanceCategory();
        addElectronicsCategory();
        addHongKongCategory();
        addGameCategory();
        addMathsCategory();
        addMiscCategory();


        //get the listview
        final ListView listView = (ListView) findViewById(R.id.moreapp_lv);
        // Built after every category has been added, so the adapter receives the final list.
        adapter = new CategoryAdapter(this, categories);
        listView.setAdapter(adapter);

        //set click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                listView.getItemAtPosition(position);
                Log.v("Listview", "select " + position);

                // The list position is turned into a category index and an item index within that
                // category's items. The item is then read from categories with those two indexes.
                ItemPosition pos = Category.findPosition(categories, position);

                selectedItem = (AppItem) categories.get(pos.categoryIndex).getItems().get(pos.itemIndex);
                Uri uri = Uri.parse(selectedItem.url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The device may have no activity that handles the market: scheme. That exception
                // becomes a long toast instead of ending the activity.
                try
                {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e1)
                {
                    Toast.makeText(context, getString(R.string.MOREAPP_CANNOT_LAUNCH_GOOGLE_PLAY), Toast.LENGTH_LONG).show();
                }

            }
        });

        // Uses either the TITLE extra or the resource fallback chosen at the start of onCreate.
        setTitle(title);
    }

    /**
     * The only entry here is flagged false. With showEnabledOnly true the list stays empty and the
     * category is not added, so it appears only when all entries are requested.
     */
    public void addHongKongCategory()
    {
        Category cat = new Category("香港");
        ArrayList<AppItem> tmp_list = new ArrayList<AppItem>();

        addItem(tmp_list, false, R.drawable.moreapp_hkid72, "香港身份證驗證器", "檢查香港身份證號碼是否正確", "com.example.devapps.hkidverifier");
        cat.addItems(tmp_list);
        // Skipping empty lists keeps a category with no items out of the screen. The same check
        // ends every add*Category method.
        if (tmp_list.size() != 0)
            categories.add(cat);
    }

    /**
     * All three entries are flagged true, so this category is shown in both filter modes.
     */
    public void addDataLoggerCategory()
    {
        Category cat = new Category("Data Logger");
        ArrayList<AppItem> tmp_list = new ArrayList<AppItem>();

        addItem(tmp_list, true, R.drawable.moreapp_gpsloggerlite72, "GPS Logger Lite", "Log gps data into SD card", "com.example.devapps.gpsloggerlite");
        addItem(tmp_list, true, R.drawable.moreapp_nmeatool72, "NMEA Tools", "Log raw NMEA sentences into SD card", "com.example.devapps.nmeapaserpro");
        addItem(tmp_list, true, R.drawable.moreapp_gsensordebug72, "G-Sensor Logger", "Log accelerometer data CSV file", "com.example.devapps.gsensor_debug");

        cat.addItems(tmp_list);
        if (tmp_list.size() != 0)
            categories.add(cat);
    }

    public void addUtilitiesCategory()
    {
        Category cat = new Category("Utilities");
        ArrayList<AppItem> tmp_list = new ArrayList<AppItem>();

        addItem(tmp_list, true, R.drawable.moreapp_sesuredel, "Secure delete", "Delete files\r\n*** Deleted files CANNOT be recovered ***", "com.example.devapps.securedelete");
        addItem(tmp_list, true, R.drawable.moreapp_cubetimer72, "Cube Timer", "Records the time for completion of Rubik 3x3x3, 4x4x4 etc.", "com.example.devapps.cubetimer");

        cat.addItems(tmp_list);
        if (tmp_list.size() != 0)
            categories.add(cat);
    }


    public void addElectronicsCategory()
    {
        Category cat = new Category("Electronics");
        ArrayList<AppItem> tmp_list = new ArrayList<AppItem>();


        // Multi-line descriptions are built by concatenation, with \r\n between bullet lines, and
        // are stored in the AppItem as one string.
        addItem(tmp_list, true, R.drawable.moreapp_8051, "8051 tutorial", "21 projects with C source code\r\n" +
                "• 8051 C language\r\n" +
                "• Baud calculator\r\n" +
                "• Auto generate C source code of timer mode 0,1,2\r\n" +
                "• Generate data pattern of 8x8 LED matrix\r\n" +
                "• 21 projects including LED, buzzer, key switch, external interrupt, 7-segment display, " +
                "8x8 led matrix, timer (mode 0,1,2), 4x4 keypad, piano, serial debug monitor, 16x2 LCM, eeprom,etc\r\n", "com.example.devapps.C8051_tutoriallite");
        addItem(tmp_list, true, R.drawable.moreapp_8051studio, "8051 Studio", "Generate C source code by a few clicks\r\n" +
                "• Support led, key switch, keypad, LCM, etc\r\n" +
                "• Fast timer 0,1 setting\r\n" +
                "• Pin conflict detection\r\n", "com.example.devapps.C8051_studiopro");
        addItem(tmp_list, true, R.drawable.moreapp_avr_tutorial, "AVR Tutorial", "Generate C source code by a few clicks\r\n" +
                "• Support led, key switch, keypad, LCM, etc\r\n" +
                "• Fast timer, uart setting\r\n" +
                "• Pin conflict detection\r\n", "com.example.devapps.atmega_tutoriallite");
        addItem(tmp_list, true, R.drawable.moreapp_timer_555, "Timer 555 Calculator", "Calculate 555 astable and monostable circuit", "com.example.devapps.timer555calculator");
        addItem(tmp_list, true, R.drawable.moreapp_eecalculator, "EE calculator", "Collection of basic electronic calculators\r\n" +
                "• Resistor in series / parallel\r\n" +
                "• Ratio R1/R2, voltage divider\r\n" +
                "• Ohm's Law calculation\r\n" +
                "• Star-delta conversion\r\n" +
                "• RC charging circuit\r\n" +
                "• RC, RL, LC Filter\r\n" +
                "• Timer 555 circuit\r\n", "com.example.devapps.eecalculator");
        addItem(tmp_list, true, R.drawable.moreapp_regulator, "Voltage Regulator", "• To find out resistors making a desired output voltage\r\n" +
                "• Calculate resistor values / output voltage\r\n" +
                "• Export result to CSV file\r\n", "com.example.devapps.regulator");
        addItem(tmp_list, true, R.drawable.moreapp_rccircuit, "RC Circuit", "1.Calculate time constant by R and\n" +
                "2. Calculate cutoff frequency by resistor and capacitor values", "com.example.devapps.rccircuit");
        addItem(tmp_list, true, R.drawable.moreapp_lccircuit, "LC Circuit", "Calculate resonant frequency by capacitor and inductor values", "com.example.devapps.lccircuit");


        cat.addItems(tmp_list);
        if (tmp_list.size() != 0)
            categories.add(cat);
    }

    public void addGameCategory()
    {
        Category cat = new Category("Game");
        ArrayList<AppItem> tmp_list = new ArrayList<AppItem>();

        addItem(tmp_list, true, R.drawable.moreapp_2048, "2048 (5x5)", "Puzzle game", "com.example.devapps.number2048");
        addItem(tmp_list, true, R.drawable.moreapp_puzzle65536, "65536", "Puzzle game", "com.example.devapps.number65536");

        cat.addItems(tmp_list);
        if (tmp_list.size() != 0)
            categories.add(cat);
    }


    public void addSportsCategory()
    {
        Category cat = new Category("Sports");
        ArrayList<AppItem> tmp_list = new ArrayList<AppItem>();

        addItem(tmp_list, true, R.drawable.moreapp_sportstracker, "My Sports Tracker", "Record tracks of your sports such as running, hiking, biking etc", "com.example.devapps.mysportstracker");
        addItem(tmp_list, true, R.drawable.moerapp_bowling, "My Bowling", "Record bowling score or pin location in database", "com.example.devapps.mybowling");
        addItem(tmp_list, true, R.drawable.moreapp_archery, "Archery Score Keeper", "Keep track score of each session", "com.example.devapps.archery");

        cat.addItems(tmp_list);
        if (tmp_list.size() != 0)
            categories.add(cat);
    }

    public void addMathsCategory()
    {
        Category cat = new Category("Maths");
        ArrayList<AppItem> tmp_list = new ArrayList<AppItem>();

        addItem(tmp_list, true, R.drawable.moreapp_linearequation, "Linear Equations", "Solver linear equations", "com.example.devapps.linearequation");
        addItem(tmp_list, true, R.drawable.moreapp_quadratic, "Quadratic Equations", "Solve quadratic equations showing real roots and complex roots", "com.example.devapps.quadratic");
        addItem(tmp_list, true, R.drawable.moreapp_cubic_eq72, "Cubic Equations", "Solve cubic equations showing real roots and complex roots", "com.example.devapps.cubicequation");
        cat.addItems(tmp_list);
        if (tmp_list.size() != 0)
            categories.add(cat);
    }

    public void addMiscCategory()
    {
        Category cat = new Category("Misc.");
        ArrayList<AppItem> tmp_list = new ArrayList<AppItem>();

        addItem(tmp_list, true, R.drawable.moreapp_creditcard72, "Credit Card Verifier", "To check validity of credit card number", "com.example.devapps.creditcardverifier");
        addItem(tmp_list, true, R.drawable.moreapp_sdrefresh72, "SD Refresh", "Refresh files in SDCard", "com.example.devapps.sdrefresh");

        cat.addItems(tmp_list);
        if (tmp_list.size() != 0)
            categories.add(cat);
    }


    public void addFinanceCategory()
    {
        Category cat = new Category("Finance");
        ArrayList<AppItem> tmp_list = new ArrayList<AppItem>();

        addItem(tmp_list, true, R.drawable.moreapp_easyexpense, "Easy Expese", "• Keep tracks of income and expense\r\n" +
                "• Customize income and expense categories\r\n" +
                "• Report generation\r\n" +
                "• Export to CSV file\r\n", "com.example.devapps.easyexpense");
        cat.addItems(tmp_list);
        if (tmp_list.size() != 0)
            categories.add(cat);
    }
}
