/*
 * Binds a list of FileItem entries to the rows of a file-browser list, showing each entry's name,
 * a detail line and an icon. getView reuses recycled rows through ViewHolder and picks the icon
 * from the text after the last dot of the file name. Directories get a folder icon, jpg and png
 * files get a thumbnail loaded by imageLoader from directory plus the file name, and other
 * extensions map to fixed icons. setDirectory should be called with the listed folder before rows
 * are drawn, or thumbnail paths start at the root, as "/name".
 */
package com.norritec.fm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritec.imagecache.ImageLoader;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
    /**
     * Held by reference and not copied, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    ArrayList<FileItem> files;
    private LayoutInflater inflater;
    Context context;
    /**
     * Folder the listed names are relative to; it only affects thumbnail paths and stays empty
     * until setDirectory is called.
     */
    String directory = "";

    public ImageLoader imageLoader;

    //********************************************************************** Constructor ***************************************************************************************

    public FileListAdapter(Context context, ArrayList<FileItem> files)
    {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.files = files;
		/* create the imageloader */
        imageLoader = new ImageLoader(context);
    }
    //********************************************************************** extend BaseAdapter *****************************************************************************************

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for positions outside 0..getCount()-1, the same bounds
        // rule as getFileItem.
        int size = files.size();
        if (position >= 0 && position < size)
            return files.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it does not follow an entry when the list is reordered
        // or changed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        String filetype;

        // A null convertView means no recycled row is available; only then is the layout inflated
        // and its child views looked up once and kept in the tag.
        if (convertView == null) {
            // inflate the layout
            convertView = inflater.inflate(ResourceIds.LayoutIds.fm_listfile_detail, null);

            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(ResourceIds.ViewIds.tv_filename2);
            holder.dateView = (TextView) convertView.findViewById(ResourceIds.ViewIds.tv_filedate);
            holder.iconView = (ImageView) convertView.findViewById(ResourceIds.ViewIds.imageView1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // ListView passes positions within 0..getCount()-1, so item is non-null here; any other
        // caller must keep position in that range.
        FileItem item = getFileItem(position);
        // Without a dot, lastIndexOf gives -1, so the whole name becomes the type, e.g. "README"
        // gives "README"; "track.GPX" gives "GPX", which the case-insensitive checks below match
        // as gpx.
        filetype = item.filename.substring(item.filename.lastIndexOf(".")+1);

        if (item.isDirectory) {
            // directory
            holder.nameView.setText(item.filename);
            // Directory detail reads as the item count, the fm_ITEMS string, then " , " and the
            // date text.
            holder.dateView.setText(item.itemCount + " " + context.getString(ResourceIds.StringIds.fm_ITEMS)+" , " +item.getDateText());
            holder.iconView.setImageResource(ResourceIds.PicIds.fm_folder);
        } else {
            // file
            holder.nameView.setText(item.filename);
            holder.dateView.setText(item.getSizeText()+" , " + item.getDateText());

            // Only jpg and png get a loaded thumbnail; jpeg falls through to the fixed picture
            // icon below.
            if (filetype.compareToIgnoreCase("jpg") == 0 || filetype.compareToIgnoreCase("png")==0) {
                // add thumbnail of image
                String strFilename=directory+ "/" + item.filename;
                imageLoader.display(strFilename, holder.iconView);

            } else {
                if (filetype.compareToIgnoreCase("CSV") == 0) {
                    holder.iconView.setImageResource(ResourceIds.PicIds.fm_csv);
                } else if (filetype.compareToIgnoreCase("gpx") == 0) {
                    holder.iconView.setImageResource(ResourceIds.PicIds.fm_gpx);
                } else if (filetype.compareToIgnoreCase("kml") == 0) {
                    holder.iconView.setImageResource(ResourceIds.PicIds.fm_kml);
                } else if (filetype.compareToIgnoreCase("nmea") == 0) {
                    holder.iconView.setImageResource(ResourceIds.PicIds.fm_nmea);
                } else if (filetype.compareToIgnoreCase("mp3") == 0) {
                    holder.iconView.setImageResource(ResourceIds.PicIds.fm_music);
                } else if (filetype.compareToIgnoreCase("mp4") == 0) {
                    holder.iconView.setImageResource(ResourceIds.PicIds.fm_movie);
                } else if (filetype.compareToIgnoreCase("pdf") == 0) {
                    holder.iconView.setImageResource(ResourceIds.PicIds.fm_pdf);
                } else if (filetype.compareToIgnoreCase("db") == 0) {
                    holder.iconView.setImageResource(ResourceIds.PicIds.fm_db);
                } else if (filetype.compareToIgnoreCase("zip") == 0) {
                    holder.iconView.setImageResource(ResourceIds.PicIds.fm_zip);
                } else if (filetype.compareToIgnoreCase("json") == 0) {
                    holder.iconView.setImageResource(ResourceIds.PicIds.fm_json);
                } else if (filetype.compareToIgnoreCase("tsv") == 0) {
                    holder.iconView.setImageResource(ResourceIds.PicIds.fm_tsv);
                } else if (filetype.compareToIgnoreCase("jpg") == 0) {
                    holder.iconView.setImageResource(ResourceIds.PicIds.fm_picture);
                } else if (filetype.compareToIgnoreCase("jpeg") == 0) {
                    holder.iconView.setImageResource(ResourceIds.PicIds.fm_picture);
                } else if (filetype.compareToIgnoreCase("png") == 0) {
                    holder.iconView.setImageResource(ResourceIds.PicIds.fm_picture);
                } else if (filetype.compareToIgnoreCase("txt") == 0) {
                    holder.iconView.setImageResource(ResourceIds.PicIds.fm_txt);
                } else {
                    // Any extension not listed, including a dotless name, gets the unknown icon,
                    // so a recycled row never keeps the previous entry's icon.
                    holder.iconView.setImageResource(ResourceIds.PicIds.fm_file_unknown);
                }
            }
        }
        return convertView;
    }


    /**
     * Same bounds rule as getItem but typed, returning null for any position outside the list.
     */
    public FileItem getFileItem(int position) {
        int size = this.files.size();
        if (position >= 0 && position < size)
            return files.get(position);
        else
            return null;
    }

    /**
     * Call this whenever a different folder is listed, before notifying the list, so thumbnails
     * load from the right path.
     */
    public void setDirectory(String dirname) {
        directory = dirname;
    }


    //********************************************************************** Class ViewHolder ***************************************************************************************
    static class ViewHolder
    {
        /**
         * Child views cached per row, so findViewById runs only when a row is first inflated.
         */
        TextView nameView;
        TextView dateView;
        ImageView iconView;
    }

}
