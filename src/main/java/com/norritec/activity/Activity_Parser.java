/*
 * Replays an NMEA log as a timed playback. A picked file goes to a loader task that fills the
 * sentence table of paser.db. Once loading ends, a timer firing once per second pulls batches back
 * out, shows them as text, parses them into six configurable readout cells and extends a route on
 * the map. Position is kept in playbackOffset (next database row, -1 when stopped) and nmeaIndex
 * (sentences shown, compared with totalCount); timerRunning decides whether a tick does work,
 * while playing only picks the play or pause icon. reset zeroes totalCount, so callers that keep
 * the loaded file save and restore it around the call.
 */
package com.norritec.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norritec.data.GPSShowItemsData;
import com.norritec.data.MyLatLng;
import com.norritec.data.NMEAData;
import com.norritec.database.ParserDb;
import com.norritec.database.TableUtils;
import com.norritec.fm.fileManager_activity;
import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.fm_saf.SafUriUtil;
import com.norritec.misc.AppNavigator;
import com.norritec.misc.DateUtil;
import com.norritec.misc.DialogHelper;
import com.norritec.misc.FileShare;
import com.norritec.misc.StorageUtil;
import com.norritec.misc.Utils;
import com.norritec.nmeapaserpro.Myapp;
import com.norritec.nmeapaserpro.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_Parser extends AppCompatActivity {

	static LocationManager locationManager = null;	

	Context context = this;		
	/**
	 * Camera target used when the map first becomes ready, shown at zoom 0, the widest view.
	 */
	private LatLng defaultPosition = new LatLng(39.0, -100.0);

	boolean dirty = false;				
	private Handler handler = new Handler();
		
	TextView nmeaText;
	LinearLayout nmeaLayout;
	SeekBar speedSeekBar;
	TextView countText;
	TextView speedText;
	ImageButton playButton;
	ImageButton stopButton;
	
	
	/**
	 * Three readout rows; the delete action in showItemDialog treats cell idx as lying in row idx
	 * / 2, so row r holds cells 2r and 2r+1.
	 */
	LinearLayout[] lineLayouts = new LinearLayout[3];
	LinearLayout[] itemLayouts = new LinearLayout[6];
	TextView item1Top;	
	TextView item1Bottom;
	TextView item2Top;
	TextView item2Bottom;
	TextView item3Top;
	TextView item3Bottom;
	TextView item4Top;
	TextView item4Bottom;
	TextView item5Top;
	TextView item5Bottom;
	TextView item6Top;
	TextView item6Bottom;
	
	/**
	 * True while ticks should do work. It stays true after the last sentence is reached, which
	 * OnPlayBtn_Click relies on to restart a finished run.
	 */
	boolean timerRunning;		
	/**
	 * Only selects the play or pause icon; it does not gate the timer.
	 */
	boolean playing;
	/**
	 * Row count of the sentence table for the loaded file; reset sets it to 0.
	 */
	int totalCount;	
	/**
	 * Number of sentences shown so far; reaching totalCount marks the run as finished.
	 */
	int nmeaIndex;

	final String[] speedLabels = { "0.5x", "1x", "2x", "5x", "10x", "20x", "50x", "100x" };
	final int[] speedFactors = { 1, 1, 2, 5, 10, 20, 50, 100 };
	/**
	 * -1 means stopped: ticks do nothing, OnPlayBtn_Click turns it into 0 and OnStopBtn_Click acts
	 * only when it is not -1. Otherwise it is the database row the next batch starts at, advanced
	 * by each batch's size.
	 */
	long playbackOffset;
	Myapp app;
		
	/**
	 * Time of day from the latest sentence that carried time; it is passed along when a later
	 * sentence's date is formatted.
	 */
	int lastHour ,lastMinute ,lastSecond ;
	/**
	 * A cancelled Timer or TimerTask cannot be scheduled again, so OnPlayBtn_Click builds a fresh
	 * pair each time it resumes.
	 */
	Timer playbackTimer = new Timer();
	PlaybackTask timerTask = new PlaybackTask();
	
	GoogleMap map;
	Polyline routeLine;
	/**
	 * Exists whenever routeLine does, because drawRoute creates both together; reset depends on
	 * that when it removes the marker.
	 */
	Marker lastMarker;
	Uri fileUri;
	MyLatLng lastPoint;

	/**
	 * Bit 0x1 shows the map and bit 0x1000 the NMEA text; compared with the application's value
	 * when settings return.
	 */
	int displayFlags;
	
	private final int maxItems = 5;
	
	/**
	 * Readout kind per cell, 0 to 8 as in refreshItem: date and time, duration, position,
	 * altitude, course, satellites, PDOP, HDOP, speed.
	 */
	int[] itemTypes = new int[6];
	boolean[] lineVisible = new boolean[3];		
	int tickCount;
	/**
	 * Parsed date-time of the first and the latest sentence that had both date and time; 0 means
	 * not yet set, and their difference gives the duration cell.
	 */
	long firstTime = 0, lastTime = 0;
	boolean hasDate=false, hasTime=false; 			
	private long startTimeMillis;
	private long elapsedMillis;
	
	/**
	 * Last batch read by a tick; cleared on stop.
	 */
	ArrayList<String> pendingSentences = new ArrayList<>();

	int printedLines = 0;
	
	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	
	@Override
	protected void onDestroy() {

		// Cell types and row visibility are copied into app.showItems before app.savePreferences
		// runs.
		saveItemSettings();
		app.savePreferences(this, context);
		app.clearRecentFiles();
		// Cancelling the timer keeps further ticks from posting work to this activity after it is
		// destroyed.
		if (playbackTimer != null) playbackTimer.cancel();
		timerTask.cancel();
		super.onDestroy();
	}
	
	void updateElapsed(long elapsedMs) {
	}

	
	
	/**
	 * Must run before anything touches the views; onCreate calls it right after the layout is set.
	 * The scrolling movement method lets ticks scroll the NMEA text to its newest line.
	 */
	public void bindViews()
	{
		nmeaText = (TextView)findViewById(R.id.tv_nmea);
		nmeaText.setMovementMethod(new ScrollingMovementMethod());
		speedSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		countText = (TextView)findViewById(R.id.tv_count);
		speedText = (TextView)findViewById(R.id.tv_playbackspeed);
		playButton = (ImageButton)findViewById(R.id.ibtn_play);
		stopButton = (ImageButton)findViewById(R.id.ibtn_stop);		
		nmeaLayout = (LinearLayout)findViewById(R.id.nmea_layout);
				
		lineLayouts[0] = (LinearLayout)findViewById(R.id.ll_line0);
		lineLayouts[1] = (LinearLayout)findViewById(R.id.ll_line1);
		lineLayouts[2] = (LinearLayout)findViewById(R.id.ll_line2);
		itemLayouts[0] = (LinearLayout)findViewById(R.id.ll_item1);
		itemLayouts[1] = (LinearLayout)findViewById(R.id.ll_item2);
		itemLayouts[2] = (LinearLayout)findViewById(R.id.ll_item3);
		itemLayouts[3] = (LinearLayout)findViewById(R.id.ll_item4);
		itemLayouts[4] = (LinearLayout)findViewById(R.id.ll_item5);
		itemLayouts[5] = (LinearLayout)findViewById(R.id.ll_item6);
		
		item1Top = (TextView)findViewById(R.id.tv1_top);
		item1Bottom = (TextView)findViewById(R.id.tv1_btm);
		item2Top = (TextView)findViewById(R.id.tv2_top);
		item2Bottom = (TextView)findViewById(R.id.tv2_btm);
		item3Top = (TextView)findViewById(R.id.tv3_top);
		item3Bottom = (TextView)findViewById(R.id.tv3_btm);
		item4Top = (TextView)findViewById(R.id.tv4_top);
		item4Bottom = (TextView)findViewById(R.id.tv4_btm);
		item5Top = (TextView)findViewById(R.id.tv5_top);
		item5Bottom = (TextView)findViewById(R.id.tv5_btm);
		item6Top = (TextView)findViewById(R.id.tv6_top);
		item6Bottom = (TextView)findViewById(R.id.tv6_btm);
	}
	
	/**
	 * Returns the screen to the empty state: text, route, marker, stored track points, counters,
	 * readouts and the duration bookkeeping.
	 */
	public void reset() {	    
		
		totalCount=0;
	    printedLines = 0;
	    nmeaText.setText("");		
		    
	    // routeLine is only non-null after drawRoute has used the map, so map is set here;
	    // map.clear also removes anything else drawn on it.
	    if (routeLine != null)
		{
	    	map.clear();
	    	lastMarker.remove();
	    	routeLine.remove();
	    	routeLine = null; 
	    	lastMarker = null;	    	
		}
		// Track points live in the application object, so without this the next route would
		// continue the old one.
		app.clearTrackPoints();		
	    		
		nmeaIndex = 0;
		countText.setText(nmeaIndex + " / " + totalCount);	
		refreshAllItems();
		
		firstTime = lastTime = 0;
		hasDate = hasTime = false;
	}
	
	public void refreshAllItems() {
		for (int i=0;i<6;i++) {
			refreshItem(i);
		}			
	}
	
	/**
	 * Writes the label and a placeholder value for one cell from its itemTypes entry. Indexes
	 * outside 0 to 5 are ignored, and an unknown type leaves the cell's text unchanged.
	 */
	public void refreshItem(int idx) {
		TextView[] topText = new TextView[] { item1Top, item2Top, item3Top, item4Top, item5Top, item6Top };
		TextView[] bottomText = new TextView[] { item1Bottom, item2Bottom, item3Bottom, item4Bottom, item5Bottom, item6Bottom };
		
		if (idx <0 || idx >5) return;
		switch (itemTypes[idx]) {
		case 0:
			//Date
			topText[idx].setText(getString(R.string.DATE));
			bottomText[idx].setText("--");
			break;
		case 1:
			//ET
			topText[idx].setText(getString(R.string.DURATION));
			bottomText[idx].setText("00:00:00");
			break;
		case 2:
			//lat,lng
			topText[idx].setText(getString(R.string.LATLNG_SHORT));
			bottomText[idx].setText("---");
			break;
		case 3:
			// altitude
			topText[idx].setText(getString(R.string.ALTITUDE));
			bottomText[idx].setText("---");
			break;
		case 4:
			// orientation
			topText[idx].setText(getString(R.string.COMPASS));
			bottomText[idx].setText("---");
			break;
		case 5:
			// sat
			topText[idx].setText(getString(R.string.SAT));
			bottomText[idx].setText("---");
			break;
		case 6:
			// PDOP
			topText[idx].setText("PDOP");
			bottomText[idx].setText("---");
			break;
		case 7:
			// HDOP
			topText[idx].setText("HDOP");
			bottomText[idx].setText("---");
			break;
		case 8:
			// speed
			topText[idx].setText(getString(R.string.SPEED));
			bottomText[idx].setText("---");
			break;
		default:
			break;
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before preferences are applied below, because applyDisplayFlags and
        // updateLineVisibility work on them.
        setContentView(R.layout.activity_parser);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.NMEA_PARSER);
                
		// Creates the NMEA_Tool folder only when external storage is mounted; the older file
		// picker is given the same folder name.
		if (StorageUtil.isExternalStorageMounted()) {
			StorageUtil.createExternalDirectory("NMEA_Tool");
		}        
        
        app = (Myapp) context.getApplicationContext();
        bindViews();                        
        initState();            

        setPlaybackControls(false);

        app.loadPreferences(this, context);
        displayFlags = app.getDisplayMode();
        applyDisplayFlags(displayFlags);
        
        loadItemSettings();
        updateLineVisibility();
                        
        // Progress 0 to 99 becomes a speed value of 1 to 100 through getSpeedFactor.
        speedSeekBar.setMax(99);
        speedSeekBar.setProgress(0);
                        
		MapsInitializer.initialize(getApplicationContext());
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		
		// The map arrives asynchronously; it is stored before reset runs, and reset is first
		// called from here.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				Activity_Parser.this.map = map;
				CameraPosition position = new CameraPosition.Builder().target(defaultPosition).zoom(0).build();
				map.animateCamera(CameraUpdateFactory.newCameraPosition(position));				
				reset();
			}
		});
        
		
		final Runnable runnable = new Runnable() {
			public void run() {
				elapsedMillis = (System.currentTimeMillis() - startTimeMillis);
				updateElapsed(elapsedMillis);
				handler.postDelayed(this, 5);
			}
		};        
		
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label follows the bar's own progress; at progress 0 it reads 1.
				String s = formatSpeed(progress);
				Activity_Parser.this.speedText.setText(s);
			}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Playback counts as stopped until the first play press.
        playbackOffset = -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_filemanager:
                AppNavigator.openFileManager(context);
                break;
            case R.id.menu_about:
                AppNavigator.openAbout(context);
                break;
            case R.id.menu_add:                
            	// Reveals the first hidden readout row, if any.
            	addLine();
            	break;
            case R.id.menu_setting:
        		openSettings(context);
        		break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match the callers: 1 from openSettings, 3 from the file manager used below
        // API 21 and 4 from the document picker used from API 21; 2 only shows a save message.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Settings write the display mode into the application object, so it is read back
                // and applied only when it changed.
                int new_displayMode = app.getDisplayMode();
                if (displayFlags != new_displayMode) {
                    Log.v("ActivityResult", "ShowHide (new) = 0x" + String.format("%X", new_displayMode));
                    displayFlags = new_displayMode;
                    applyDisplayFlags(displayFlags);
                } else {
                    Log.v("ActivityResult", "ShowHide no change = 0x" + String.format("%X", new_displayMode));
                }
            } else {
                Log.w("ActivityResult", "Unknown Activity Result! " + resultCode);
            }
        } else 	if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				DialogHelper.showMessage(context, getString(R.string.app_name), getString(R.string.SAVE_COMPLETED));
			}
		} else if (requestCode == 3)
			{
				if (resultCode == RESULT_OK)
				{
					String filename = data.getStringExtra("FILENAME");
	        		if (filename == null) filename = "";
	        		if (!filename.equals("")) {
	        			String path = filename;
	        			// The older picker returns a plain path, which is turned into a file URI
	        			// so loadFile gets both forms.
	        			loadFile(filename, Uri.parse("file://" + path)); 
	        		}
				}
			} else if (requestCode == 4) {
        	//for API21+ , result from Activity_SAF_fm
			if (resultCode == RESULT_OK)
			{
				if (data == null) return;
				Bundle extras = data.getExtras();
				if (extras == null) return;
				// The document picker returns a URI string; a path is derived from it for the
				// shown name and the loader.
				Uri uri = Uri.parse(extras.getString("DOC_URI_FILE") );
				String fullPath = SafUriUtil.getPathFromUri(uri);

				//save tree uri if any
				String treeUri = extras.getString("TREE_URI");
				// The saved tree URI is what OnOpenBtn_Click passes back to the picker on the next
				// open.
				if (treeUri!=null && treeUri.length() !=0 ) {
					Uri t_uri = Uri.parse(treeUri);
					app.saveTreeUri(context, t_uri);
				}
				loadFile( fullPath, uri);
			}
        }
    }

    /**
     * With both map and text shown, the text area is fixed at 85 dp with no weight, leaving the
     * remaining height to the map. With only the text shown it fills the height with weight 1. A
     * map-only mode leaves the text layout's parameters as they were.
     */
    public void applyDisplayFlags(int flags) {
        boolean bShowMap = (flags & 0x1) == 0x1;
        LinearLayout l = (LinearLayout) findViewById(R.id.gmap_layout);
        l.setVisibility(bShowMap ? View.VISIBLE : View.GONE);

        boolean bShowNmea = (flags & 0x1000) == 0x1000;
        nmeaText.setVisibility(bShowNmea ? View.VISIBLE : View.GONE);
        nmeaLayout.setVisibility(bShowNmea ? View.VISIBLE : View.GONE);                                

        if (bShowMap && bShowNmea) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nmeaLayout.getLayoutParams();
            params.height = (int) FileShare.dpToPx(context, 85);
            params.weight = 0;
        } else if (!bShowMap && bShowNmea) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nmeaLayout.getLayoutParams();
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            params.weight = 1;
        }
    }
    
    private void initState() {    	
	}
        
    /**
     * The dialog cannot be dismissed by tapping outside. OK stops playback first, so the timer and
     * its task are cancelled before finish.
     */
    public void showExitDialog( )
	{
		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.NMEA_PARSER))
				.setIcon(R.drawable.ic_launcher)
				.setMessage(getString(R.string.EXIT_PROGRAM))
				.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//stop playback
						OnStopBtn_Click(null);
						finish();
					}
				})
				.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setCancelable(false)
				.show();
	}
	
	/**
	 * Catches the back key on key-down so leaving always goes through the exit dialog; key-up and
	 * every other key get the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch(event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				showExitDialog( );				
				return true;				
			} //switch keycode
		} //switch action
		return super.dispatchKeyEvent(event);
	}	
			
	/**
	 * Rebuilds the whole route on each call: the old polyline and marker are removed, every stored
	 * track point goes into a new polyline, and a red marker is placed on the last point. The cost
	 * grows with the track, since processData calls this for every new point.
	 */
	public void drawRoute( )
	{
		MyLatLng pt = new MyLatLng(0, 0 );
		int nTrackPointCount = app.getTrackPointCount();
		if (nTrackPointCount != 0) {

			if (routeLine != null) routeLine.remove();
			if (lastMarker != null) lastMarker.remove();
						
			PolylineOptions rectOptions = new PolylineOptions();	    
		    rectOptions.width(5);
			rectOptions.color(0xff139e9c);
			for (int i = 0;i<nTrackPointCount;i++) {				
				// Stored coordinates are divided by 10,000,000 to give degrees; for example
				// 395000000 becomes 39.5.
				pt = app.getTrackPoint(i);
				
				if (i == nTrackPointCount-1) {
					lastMarker = map.addMarker(new MarkerOptions()
							.position(new LatLng(pt.lat / 10000000.0, pt.lng / 10000000.0))
							.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
				}
				
				rectOptions.add(new LatLng(pt.lat/10000000.0, pt.lng/10000000.0));
			}
		    routeLine = map.addPolyline(rectOptions);
			//move to last point
			CameraPosition.Builder b = new CameraPosition.Builder();
			// pt holds the last track point after the loop, so the camera centres on the newest
			// position.
			b.target(new LatLng(pt.lat/10000000.0, pt.lng/10000000.0 ));
			// With fewer than 10 points the camera zooms to 17; after that the current zoom is
			// kept and only the centre follows the track.
			if (nTrackPointCount<10) {
				b.zoom(17);
			} else {
				b.zoom(map.getCameraPosition().zoom);
			}
			
			final CameraPosition p = b.build();						
			map.animateCamera(CameraUpdateFactory.newCameraPosition(p));			
		}	
	}
	
    /**
     * Below API 21 the bundled file manager opens with request code 3. It starts at the last
     * selected file or, when none is saved, at the NMEA folder with FLAG 1. From API 21 the
     * document picker opens with request code 4 and the saved tree URI, or an empty string if none
     * is saved. Both filter to txt and nmea files.
     */
    public void OnOpenBtn_Click(View v) {    	
    	if (Build.VERSION.SDK_INT<21) {			
			Intent intent = new Intent(context, fileManager_activity.class);
			Bundle b = new Bundle();
			b.putInt("TYPE", 2);
	                
			b.putString("FILTER", "txt,nmea");
			String def_path = app.getSelectedFile();

			if (def_path.length() == 0) {
				b.putString("DEF_FILE_OR_PATH", Myapp.getNmeaFolder());
				b.putInt("FLAG", 1);		//flag
			}
			else {
				b.putString("DEF_FILE_OR_PATH", def_path);
				b.putInt("FLAG", 0);		//flag
			}
	            
			b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
			b.putString("APP_NAME", context.getResources().getString(R.string.app_name));
			b.putString("SDCARD_FOLDER", "NMEA_Tool");
			b.putBoolean("HideLocationSpinner",true);		//hide location spinner
			intent.putExtras(b);
			startActivityForResult(intent, 3);
    	} else {
    		//API21+, use SAF file manager
    		String[] filter = new String[]{"txt","nmea"};
    		Bundle b = new Bundle();
    		b.putString("APPNAME",getString(R.string.NMEA_PARSER));		//App name
    		b.putInt("ICON",R.drawable.ic_launcher);		//icon resource id
    		b.putInt("TYPE",2);
    		b.putStringArray("FILTER",filter);
    		Uri tree_uri = app.loadTreeUri(context);
    		b.putString("TREE_URI",tree_uri==null? "": tree_uri.toString());	//tree uri
    		Intent intent = new Intent(context, Activity_SAF_fm.class);
    		
    		intent.putExtras(b);
    		startActivityForResult(intent, 4);
    	}
    }    
	
    /**
     * Shows the file name, keeps the URI and starts the loader task; its listener calls
     * onLoadFinished, which is where playback is enabled.
     */
    public void loadFile(String filename, Uri uri) {             
    	String name = "";
        name = Utils.getFileName(filename);
    	
        ((TextView)findViewById(R.id.status_tv)).setText(name);		
		fileUri = uri;

		LoadDbTask task = new LoadDbTask(context,filename);
		// Must match the database name onLoadFinished counts sentence rows in.
		task.dbName = "paser.db";	
		task.sourceUri = uri;
		task.execute("");
		task.setLoadListener(new LoadCallbacks.LoadListener() {
			@Override
			public void onLoaded(String filepath, int total_sentences) {
				Log.v("nmea", "load file and save DB completed");						
				onLoadFinished();
			}
		});				                
    }
    
    /**
     * Stops any running playback, clears the screen and counts the rows of the sentence table.
     * Playback controls are shown only for a non-empty file. totalCount is set last because reset
     * zeroes it.
     */
    public void onLoadFinished() {
    	Log.v("nmea", "post_LoadFile_Handler( ) ");	    
		if (timerRunning) {
			playbackTimer.cancel();
			timerTask.cancel();
			timerRunning = false;
		}		
    	reset();
    	playButton.setImageResource(R.drawable.ic_menu_play_clip);
		playing = false;
		
		int total = TableUtils.countRows(context, "paser.db", "sentence", "");
		
		if (total!=0) {
			reset();
			setPlaybackControls(true);
		}		
		totalCount = total;
		countText.setText(" 0 / " + totalCount);				
    }
    
    public void setPlaybackControls(boolean visible) {
    	speedSeekBar.setVisibility(visible? View.VISIBLE : View.GONE);
		playButton.setVisibility(visible? View.VISIBLE : View.GONE);
		stopButton.setVisibility(visible? View.VISIBLE : View.GONE);
		speedText.setVisibility(visible? View.VISIBLE : View.GONE);
    }
    
    public void OnPlayBtn_Click(View v)
	{		
    	int total = totalCount;     	
    	// Nothing loaded, or an empty file: only a message is shown.
    	if (total==0) {
    		DialogHelper.showMessage(context, getString(R.string.app_name), getString(R.string.NO_NMEA_DATA));
    		return;
    	}    	    
    	
		// The icon and playing flip on every press, whether it starts, resumes or pauses.
		playButton.setImageResource( playing? R.drawable.ic_menu_play_clip : R.drawable.ic_menu_pause );
		playing = !playing;
				
		// A finished run restarts from row 0. No timer is scheduled here: reaching the end leaves
		// timerRunning true and the task still firing, so zeroing nmeaIndex and playbackOffset
		// lets the next tick carry on.
		if ( (nmeaIndex<0) || (nmeaIndex>=total) ) {
			int sav = totalCount;
			reset();
			totalCount = sav;
			nmeaIndex = 0;
			playbackOffset = 0;
			timerRunning = true;
		} else {
			if (playbackOffset == -1) playbackOffset = 0;
			// Resuming needs a new Timer and task; the first tick comes after 1 s and then every 1
			// s.
			if (!timerRunning) {
				timerRunning = true;								
				playbackTimer = new Timer();
				timerTask = new PlaybackTask();				
				playbackTimer.scheduleAtFixedRate(timerTask, 1000,1000);													
			} else {				
				// Pause: the timer is cancelled but nmeaIndex and playbackOffset are kept, so the
				// next press resumes at the same row.
				timerRunning = false;								
				playbackTimer.cancel();
				timerTask.cancel();
			} 
		}
	}
    
    public void OnStopBtn_Click(View v)
	{
		// A stop before any play, or a second stop, does nothing. Otherwise the screen is cleared
		// while totalCount is kept, so the next play starts the same file from row 0.
		if (playbackOffset !=-1){
			playbackOffset = -1;
			
			if (timerRunning) {
				playbackTimer.cancel();
				timerTask.cancel();
				timerRunning = false;
			}		
			playButton.setImageResource(R.drawable.ic_menu_play_clip);
			playing = false;
			int sav = totalCount;	//save total count
			reset();
			totalCount = sav;
			pendingSentences.clear();
		}
	}
    
    /**
     * The check is made before a batch is added, so the view can briefly hold more than 100 lines.
     * For example, with 95 lines printed a batch of 10 brings the count to 105 and is still shown,
     * and the next call clears the view first.
     */
    public void appendSentences(ArrayList<String> sentence_ary) {
    	// Once more than 100 lines have been printed, the text view is emptied before this batch
    	// is appended, and the count starts again.
    	if (printedLines > 100) {
    		nmeaText.setText("");
    		printedLines = 0;
    	}
    			        
        for (int i=0;i< sentence_ary.size();i++) {
        	nmeaText.append(sentence_ary.get(i) + "\r\n");
        	printedLines++;
        }    	
    }
    
    /**
     * Only sentences with parse status 0 reach the readouts and the track; the others were already
     * shown as text but change nothing else.
     */
    public void parseSentence(String sentence) {
    	NMEAData n = app.parseNmeaData(context, sentence);	
		if (n.status==0) {			
			processData(n);			
		}
    }
    
    /**
     * Readouts are updated for every parsed sentence. A track point is added only when the
     * latitude flag 0x02 and the longitude flag 0x04 are both set.
     */
    public void processData(NMEAData n) {		
		updateItems(n);
				
		// add a track point only when both position flags are set
		if ( ( (n.flags & 0x02)== 0x02)
				&& ( (n.flags & 0x04)== 0x04))
		{
			int nTrackPointCount = app.getTrackPointCount();
			MyLatLng l = new MyLatLng(n.latitude, n.longitude);
			
			if (nTrackPointCount == 0) {
				app.addTrackPoint(l);
				drawRoute();
			} else {
				lastPoint = app.getTrackPoint(nTrackPointCount-1);
				// A repeated position adds no point and triggers no redraw, so a stationary
				// receiver does not grow the track.
				if (lastPoint.lat != l.lat || lastPoint.lng != l.lng) {
					app.addTrackPoint(l);
					drawRoute();
				}
			}
		}
	}
    
    /**
     * Uses the bar's current progress plus one, not the argument; progress 9 gives "10".
     */
    public String formatSpeed(int progress) {    	
    	return "" + (speedSeekBar.getProgress() + 1);    	
    }
    
    /**
     * Also ignores its argument; the result, 1 to 100, is passed to ParserDb.loadSentences on each
     * tick, so progress 9 passes 10.
     */
    public int getSpeedFactor(int progress) {
    	return speedSeekBar.getProgress()+1;
    }
    
    /**
     * Each of the six cell handlers opens the item dialog for its own index, 0 to 5.
     */
    public void OnLL_Item1_Click(View v) {
    	showItemDialog(0);
    }
    public void OnLL_Item2_Click(View v) {
    	showItemDialog(1);
    }
    
    public void OnLL_Item3_Click(View v) {
    	showItemDialog(2);
    }

    public void OnLL_Item4_Click(View v) {
    	showItemDialog(3);
    }
    
    public void OnLL_Item5_Click(View v) {
    	showItemDialog(4);
    }
    
    public void OnLL_Item6_Click(View v) {
    	showItemDialog(5);
    }

    /**
     * Only records the flag; updateLineVisibility must run for the views to change.
     */
    public void setLineVisible(int row_idx, boolean bEnable) {
    	lineVisible[row_idx] = bEnable;
    }
    
    public void updateLineVisibility() {
    	for (int i=0;i<3;i++) {
    		if (lineVisible[i]) {
    			lineLayouts[i].setVisibility(View.VISIBLE);
    		} else {
    			lineLayouts[i].setVisibility(View.GONE);
    		}
    	}
    }
           
    /**
     * Out-of-range indexes are ignored; a valid change redraws the cell's label and placeholder at
     * once.
     */
    public void setItemType(int idx, int type) {
    	if (idx <0 || idx >5) return;
    	itemTypes[idx] = type;
    	refreshItem(idx);
    }
    
    /**
     * Walks all six cells (maxItems + 1). Each cell updates only the fields whose flag bit is set
     * in this sentence, so it keeps its last value when a sentence lacks that data.
     */
    public void updateItems(NMEAData n) {    	
    	TextView[] topText = new TextView[] { item1Top, item2Top, item3Top, item4Top, item5Top, item6Top };
		TextView[] bottomText = new TextView[] { item1Bottom, item2Bottom, item3Bottom, item4Bottom, item5Bottom, item6Bottom };
		    	
    	for (int i=0;i<maxItems+1; i++) {    		
    		switch (itemTypes[i]) {
    			case 0:
    				//updateDate
    				if ( (n.flags &0x40) == 0x40) {
    					
    					if (n.year!=0) {
    						hasDate = true;
    					}
							
    					// A date sentence is formatted together with the time of day saved from
    					// the last sentence that carried time.
    					String date= DateUtil.formatDate(n.year, n.month, n.day, lastHour, lastMinute, lastSecond,app.isLocalTime());
    					topText[i].setText(date);    					    						
    				}
    				
    				if ( (n.flags &0x01) ==1) {
    					String tz = DateUtil.formatTime(2016, 7, 1, n.hour, n.minute, n.second,app.isLocalTime());
    					bottomText[i].setText(tz + (app.isLocalTime() ? "" : " (UTC)") );
    					hasTime = true;
    					lastHour = n.hour;
						lastMinute = n.minute;
						lastSecond = n.second;
    				}
    				
    				// firstTime is taken once, from the first sentence with a non-zero year after
    				// both date and time have been seen; each later such sentence moves lastTime.
    				// This runs only while some cell has type 0, so the duration cell needs a date
    				// cell, and if it comes before that cell it shows the previous sentence's
    				// value.
    				if (hasDate && hasTime && n.year !=0 ) {
    					if (firstTime == 0) 
    						firstTime = DateUtil.parseDateTime(n.year, n.month, n.day, n.hour, n.minute, n.second);
    					else 
    						lastTime = DateUtil.parseDateTime(n.year, n.month, n.day, n.hour, n.minute, n.second);    					
    				}
    					    					    					
    				break;
    			case 1:	//ET    				    					
    					if (lastTime!=0) {
	    					// Times are treated as milliseconds. A gap of 3725000 gives delta 3725
	    					// s, then h 1, m 2 and s 5, shown as 01:02:05.
	    					long delta = (long) (((lastTime - firstTime ) / 1000.0));
	    					int h = (int)delta / 3600;
	    					int m = (int)((delta - h*3600) / 60.0);
	    					int s = (int)(delta- 3600 * h - 60*m);
	    					topText[i].setText(getString(R.string.DURATION));
	    					bottomText[i].setText(String.format("%02d:%02d:%02d", h,m,s));
    					}
    					    					    					    					    					
    				break;
    			case 2:	//lat,lng
    				if ( (n.flags & 0x02 ) == 0x02) topText[i].setText(n.formatLatitude());
    				if ( (n.flags & 0x04 ) == 0x04) bottomText[i].setText(n.formatLongitude());
    				break;
    			case 3:	//altitude
    				if ( (n.flags & 0x20 ) == 0x20) {
    					topText[i].setText(getString(R.string.ALTITUDE));
    					bottomText[i].setText(n.formatAltitude(true));
    				}    					
    				break;
    			case 4:	//orientation
    				if ( (n.flags & 0x100) == 0x100) {
    					topText[i].setText(getString(R.string.COMPASS));
    					bottomText[i].setText(String.format("%.1f\u00b0", n.course));						    					
    				}    					
    				break;
    			case 5:	//sat
    				topText[i].setText(getString(R.string.SAT));
    				if ( (n.flags & 0x10 ) == 0x10) {
    					bottomText[i].setText(String.format("%d", n.satellites));
    				}
    				
    				// A fix-type flag (0x800) overwrites the satellite count written just above,
    				// so with both flags only the fix text shows: type 2 is 2D, type 3 is 3D,
    				// anything else is No fix.
    				if ( (n.flags & 0x800 ) == 0x800 ) {
    					String fix_str = "";
    					if (n.fixType==2) fix_str ="2D fix";
    					else if (n.fixType==3) fix_str= "3D fix";
    					else fix_str = "No fix";
    					bottomText[i].setText(fix_str);
    				}    					
    				break;
    			case 6:	//PDOP
    				if ( (n.flags & 0x400) ==0x400) {
    					topText[i].setText("PDOP");
        				bottomText[i].setText(String.format("%.1f", n.pdop));    					
    				}
    				break;
    			case 7:	//HDOP
    				if ( (n.flags & 0x200) ==0x200) {
    					topText[i].setText("HDOP");
        				bottomText[i].setText(String.format("%.1f", n.hdop));    					
    				}
    				break;
    			case 8:	//speed
    				if ( (n.flags & 0x80) ==0x80) {
    					topText[i].setText(getString(R.string.SPEED));
    					bottomText[i].setText(n.formatSpeed(true));
    				}
    				break;
    		}
    	}
    }
              
    /**
     * Reveals the first hidden row, checking rows 0 to 2 in order; with all three visible it
     * changes nothing.
     */
    public void addLine() {
    			
    	for (int i=0;i<3;i++) {    		
    		if (!lineVisible[i]) {
    			lineVisible[i] = true;
    			break;
    		}
    	}    	
    	updateLineVisibility( );    	    
    }
    
    public void showItemDialog(int idx) {
    	
    	final int item_id = idx;    	
    	AlertDialog.Builder builder;    	
    	AlertDialog alertDialog;    	    	
    	LayoutInflater inflater = getLayoutInflater();
    	View dialogLayout = inflater.inflate(R.layout.dialog_display_items, null);
    	    	
		builder = new AlertDialog.Builder(context);
		builder.setView(dialogLayout);
				
		final RadioGroup radioGroup = (RadioGroup) dialogLayout.findViewById(R.id.radioGroup1);
		
		RadioButton[] radioButton = new RadioButton[9];
		int[] radioButtonIds = new int[]{R.id.radio0,R.id.radio1,R.id.radio2,R.id.radio3,R.id.radio4,
											R.id.radio5,R.id.radio6,R.id.radio7,R.id.radio8};		
		for (int i=0;i<radioButtonIds.length;i++) {
			radioButton[i] = (RadioButton) dialogLayout.findViewById(radioButtonIds[i]);
		}
		
		// Pre-checks the button matching the cell's current type; radio index and type number are
		// the same.
		switch (itemTypes[idx]) {
		case 0:
			radioButton[0].setChecked(true);
			break;
		case 1:
			radioButton[1].setChecked(true);
			break;
		case 2:
			radioButton[2].setChecked(true);
			break;
		case 3:
			radioButton[3].setChecked(true);
			break;
		case 4:
			radioButton[4].setChecked(true);
			break;
		case 5:
			radioButton[5].setChecked(true);
			break;
		case 6:
			radioButton[6].setChecked(true);
			break;
		case 7:
			radioButton[7].setChecked(true);
			break;
		case 8:
			radioButton[8].setChecked(true);
			break;
		}
		
		builder.setPositiveButton(getString(R.string.CHANGE), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
			    // Any checked button other than radio1 to radio8, including radio0 or none at all,
			    // maps to type 0.
			    int selectedId = radioGroup.getCheckedRadioButtonId();			    
			    int type = 0;
			    switch (selectedId) {
				    case R.id.radio1:
				    	type = 1;
				    	break;
				    case R.id.radio2:
				    	type = 2;
				    	break;
				    case R.id.radio3:
				    	type = 3;
				    	break;
				    case R.id.radio4:
				    	type = 4;
				    	break;
				    case R.id.radio5:
				    	type = 5;
				    	break;
				    case R.id.radio6:
				    	type = 6;
				    	break;
				    case R.id.radio7:
				    	type = 7;
				    	break;
				    case R.id.radio8:
				    	type = 8;
				    	break;
				}
    			setItemType(idx, type);
			}
		}); 
		// hide the row that holds this item
		builder.setNegativeButton(getString(R.string.DELETE), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {				
				dialog.cancel();
				// Cells 0-1 are in row 0, 2-3 in row 1 and 4-5 in row 2. The cell keeps its type,
				// so adding the row back shows the same readouts.
				int ll_row = item_id / 2;				
				Log.v("nmea","gps item idx="+ item_id+ " , ll_row="+ ll_row);
				setLineVisible(ll_row, false);
				updateLineVisibility();				
			}
		});	

		alertDialog = builder.create();
		alertDialog.show();    	    
    }
    
    /**
     * Copies the three row flags and six cell types into app.showItems; loadItemSettings copies
     * them back the other way during onCreate.
     */
    public void saveItemSettings() {
    	for (int i=0;i<3;i++) 
			app.showItems.lineVisible[i] = lineVisible[i];
		
		for (int i=0;i<6;i++) 
			app.showItems.itemIds[i] = itemTypes[i];
    }    
    
	public void loadItemSettings() {
		GPSShowItemsData s = app.showItems;
		for (int i=0;i<3;i++) 
			lineVisible[i] = s.lineVisible[i];
		
		for (int i=0;i<6;i++) 
			itemTypes[i] = s.itemIds[i];
	}
		    
    /**
     * Request code 1 makes onActivityResult read the display mode again when settings return OK.
     */
    public void openSettings(Context context) {
    	Intent intent = new Intent(context, Activity_setting.class);    
    	startActivityForResult(intent, 1);
    }

	/**
	 * Runs on the Timer's thread and moves all of its work to the UI thread, since it touches
	 * views and the map. Each tick reads a batch from the database at playbackOffset, shows it,
	 * parses each sentence and advances nmeaIndex and playbackOffset by the batch size.
	 */
	class PlaybackTask extends TimerTask
	{
		@Override
		public void run() 
		{
			runOnUiThread(new Runnable() {

				@Override
				public void run() 
				{					    
					// A tick posted just before a pause or stop can still run, so timerRunning is
					// checked again here.
					if (!timerRunning) return;
									
					int total = totalCount;										
					if ( (nmeaIndex<0) || (nmeaIndex>=total) ) return;
					
					int speed_idx = speedSeekBar.getProgress();					
					tickCount++;
					// While stopped, nothing is read until play sets the offset to 0.
					if (playbackOffset == -1) return;
															
					int speedFactor = getSpeedFactor(speed_idx);					   
					pendingSentences = ParserDb.loadSentences(context, speedFactor, playbackOffset);
																
					appendSentences(pendingSentences);	
					
					for (int i=0;i<pendingSentences.size();i++) {
						String s = pendingSentences.get(i);
						parseSentence(s);
						nmeaIndex++;
					}										
					playbackOffset = playbackOffset + pendingSentences.size();
									
					// reach end of DB?
					if (pendingSentences.size() == 0) {
						Log.v("nmea", String.format("db_offset=%d, nmeaArray_Idx=%d",playbackOffset,nmeaIndex));
						// An empty batch means the table is used up; nmeaIndex jumps to totalCount
						// so the run counts as finished even if fewer rows were read.
						nmeaIndex = total;						
					}

					countText.setText(nmeaIndex + " / " + total);
										        																		        		
					int display_mode = app.getDisplayMode();
					boolean showNmea = ((display_mode & 0x1000) == 0x1000) ? true : false;
					if (showNmea) {
						// The bottom of the last text line minus the view's height; scrolling by
						// this keeps the newest line at the bottom.
						int scrollAmount = nmeaText.getLayout().getLineTop(nmeaText.getLineCount()) - nmeaText.getHeight();							
						// if there is no need to scroll, scrollAmount will be <=0								
						if (scrollAmount > 0) {
							nmeaText.scrollTo(0, scrollAmount);
						} else {
							nmeaText.scrollTo(0, 0);
						}
					}
					
					//end of sentences
					if ( (nmeaIndex <0) || (nmeaIndex>=total)  ) {
						// At the end only the icon and playing change; the timer keeps firing and
						// returns early, which lets OnPlayBtn_Click restart without scheduling a
						// new one.
						playButton.setImageResource(R.drawable.ic_menu_play_clip);						
						playing = false;
					}										
				}});
		}			
	}

}
