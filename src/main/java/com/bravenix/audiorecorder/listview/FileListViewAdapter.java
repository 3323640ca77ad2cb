/*
 * Lists the entries of the Recorder folder on external storage as RecyclerView rows showing name,
 * duration and last-modified time, and lets the user play, rename, delete or share each one. The
 * constructor reads the folder once into m_recordingFiles, which getItemCount and onBindViewHolder
 * index by position. A tap on a row opens the file in another app, and a long press opens a menu
 * whose choice calls renameFileDialog, deleteFileDialog or shareFileDialog. Rename and delete
 * change the file on disk first, then read the folder again into m_recordingFiles and notify the
 * adapter so the rows match the new array.
 */
package com.bravenix.audiorecorder.listview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravenix.audiorecorder.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FileListViewAdapter extends RecyclerView.Adapter<FileListViewAdapter.ViewHolder>{

    /**
     * Used to inflate the dialogs, show toasts and start activities; set by the constructor, or by
     * onCreateViewHolder from the parent view when the constructor was given null.
     */
    private Context                     m_Context                           = null;

    /**
     * renameFileDialog builds this same folder path again by hand, so the two have to change
     * together.
     */
    private String                      m_filesFolder                       = Environment.getExternalStorageDirectory().getAbsolutePath() +  "/Recorder/";
    /**
     * Snapshot of every entry listFiles returned, in its order, with no filter by type; list
     * positions index into it, and after construction it is read again only after a successful
     * rename or delete.
     */
    private File[]                      m_recordingFiles                    = null;

    public FileListViewAdapter(Context context){
        this.m_Context = context;
        this.m_recordingFiles = new File(m_filesFolder).listFiles();
    }

    @Override
    public FileListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Fallback so the click and dialog code below still has a context when the adapter was
        // built with null.
        if(null == m_Context)
            m_Context = parent.getContext();
        // attachToRoot is false because RecyclerView adds the row view itself; passing the parent
        // still gives the row its layout params.
        View _view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_recyclerview, parent, false);
        return new ViewHolder(_view);
    }

    @Override
    public void onBindViewHolder(final FileListViewAdapter.ViewHolder holder, final int position) {
        // final so the listeners below keep the file this row was bound to.
        final File _file = m_recordingFiles[position];
        String _filePath = _file.getAbsolutePath();

        // Get the duration of this mp3 file
        MediaMetadataRetriever _metadataRetriever = new MediaMetadataRetriever();
        // Stays 0 when reading the metadata fails, so such rows show 00:00.
        long _duration = 0;
        try {
            _metadataRetriever.setDataSource(_filePath);
            _duration = Long.parseLong(_metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            // A file that is not audio, or has no duration, shows 00:00.
            e.printStackTrace();
        }
        // release gets its own try so a failure there still lets the row be filled in.
        try {
            _metadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Minutes are not capped at 59: 125000 ms gives 2 and 5, shown as 02:05, while 3700000 ms
        // gives 61 and 40, shown as 61:40.
        long _minutes = TimeUnit.MILLISECONDS.toMinutes(_duration);
        long _seconds = TimeUnit.MILLISECONDS.toSeconds(_duration) - TimeUnit.MINUTES.toSeconds(_minutes);

        holder.m_nameText.setText(_file.getName());
        holder.m_durationText.setText(String.format("%02d:%02d", _minutes, _seconds));
        // Uses the default locale and time zone; HH gives a 24-hour clock.
        SimpleDateFormat _simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        holder.m_createTimeText.setText(_simpleDateFormat.format(new Date(_file.lastModified())));

        // If no app can play the file, startActivity throws and the catch shows the error toast
        // instead.
        holder.m_listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent _intent = new Intent();
                    _intent.setAction(Intent.ACTION_VIEW);
                    _intent.setDataAndType(Uri.fromFile(_file), "audio/*");
                    m_Context.startActivity(_intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(m_Context, m_Context.getString(R.string.string_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The menu is built on each long press; the order the strings are added fixes the index
        // each choice gets below.
        holder.m_listItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ArrayList<String> _dialogTextArrayList = new ArrayList<String>();
                _dialogTextArrayList.add(m_Context.getString(R.string.string_dialog_item_rename));
                _dialogTextArrayList.add(m_Context.getString(R.string.string_dialog_item_delete));
                _dialogTextArrayList.add(m_Context.getString(R.string.string_dialog_item_share));
                CharSequence[] _items = _dialogTextArrayList.toArray(new CharSequence[_dialogTextArrayList.size()]);
                AlertDialog.Builder _alertDialog = new AlertDialog.Builder(m_Context);
                _alertDialog.setTitle(m_Context.getString(R.string.string_dialog_title));
                _alertDialog.setItems(_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // i is the index in _items. The adapter position is read when the choice
                        // is made, not the position captured at bind time, so it follows any shift
                        // since binding.
                        if(0 == i)
                            renameFileDialog(_file);
                        else if(1 == i)
                            deleteFileDialog(_file, holder.getAdapterPosition());
                        else if(2 == i)
                            shareFileDialog(_file);
                    }
                });
                _alertDialog.setCancelable(true);
                _alertDialog.setNegativeButton(m_Context.getString(R.string.string_dialog_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                _alertDialog.create().show();
                // Returning true consumes the long press, so the tap listener does not also open
                // the file.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the snapshot, so files added to the folder later appear only after a rename or
        // delete refreshes it.
        return m_recordingFiles.length;
    }

    /**
     * Holds the row's views, looked up once per inflated row, so binding only sets text and
     * listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        protected TextView m_nameText;
        protected TextView m_durationText;
        protected TextView m_createTimeText;
        protected LinearLayout m_listItem;

        public ViewHolder(View itemView) {
            super(itemView);
            this.m_nameText = itemView.findViewById(R.id.file_name_text);
            this.m_durationText = itemView.findViewById(R.id.file_duration_text);
            this.m_createTimeText = itemView.findViewById(R.id.file_create_time_text);
            this.m_listItem = itemView.findViewById(R.id.list_item);
        }
    }

    /**
     * Asks for a new name and renames the file inside the Recorder folder.
     */
    public void renameFileDialog(final File file) {
        View _view = LayoutInflater.from(m_Context).inflate(R.layout.layout_rename_dialog, null);
        final EditText _editText = _view.findViewById(R.id.new_filename_input);
        AlertDialog.Builder _renameAlertDialog = new AlertDialog.Builder(m_Context);
        _renameAlertDialog.setTitle(m_Context.getString(R.string.string_rename_dialog_title));
        _renameAlertDialog.setCancelable(true);
        _renameAlertDialog.setPositiveButton(m_Context.getString(R.string.string_dialog_button_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Whatever the old extension, the new name gets .mp3: input " memo " becomes
                // "memo.mp3".
                String _newFileName = _editText.getText().toString().trim() + ".mp3";
                String _absFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Recorder/" + _newFileName;
                File _temp = new File(_absFilePath);
                // An existing plain file with the new name blocks the rename and shows a toast. An
                // existing directory with that name is left to renameTo, whose failure shows the
                // error toast.
                if(_temp.exists() && !_temp.isDirectory())
                    Toast.makeText(m_Context, m_Context.getString(R.string.string_toast_filename_existed), Toast.LENGTH_SHORT).show();
                else if(!file.renameTo(_temp))
                    Toast.makeText(m_Context, m_Context.getString(R.string.string_error), Toast.LENGTH_SHORT).show();
                else {
                    // Update m_recordingFiles. The new name can take another place in the
                    // folder's order, so every row is bound again.
                    m_recordingFiles = new File(m_filesFolder).listFiles();
                    notifyDataSetChanged();
                }
                // Runs after every outcome, so the dialog closes on success and on failure alike.
                dialogInterface.cancel();
            }
        });
        _renameAlertDialog.setNegativeButton(m_Context.getString(R.string.string_dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        _renameAlertDialog.setView(_view);
        _renameAlertDialog.create().show();
    }

    /**
     * position is the row's adapter position, which is passed to notifyItemRemoved after a
     * successful delete.
     */
    public void deleteFileDialog(final File file, final int position)
    {
        AlertDialog.Builder _confirmDeleteAlertDialog = new AlertDialog.Builder(m_Context);
        _confirmDeleteAlertDialog.setTitle(m_Context.getString(R.string.string_delete_dialog_title));
        _confirmDeleteAlertDialog.setMessage(m_Context.getString(R.string.string_delete_dialog_message));
        _confirmDeleteAlertDialog.setCancelable(true);
        _confirmDeleteAlertDialog.setPositiveButton(m_Context.getString(R.string.string_dialog_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // On failure m_recordingFiles and the list stay as they were.
                if(!file.delete()) {
                    Toast.makeText(m_Context, m_Context.getString(R.string.string_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Read again before notifyItemRemoved so getItemCount already reports one fewer;
                // with 5 files and position 2 deleted, the array has 4 entries and the rows after
                // 2 move up one place.
                m_recordingFiles = new File(m_filesFolder).listFiles();
                Toast.makeText(m_Context, m_Context.getString(R.string.string_toast_file_deleted), Toast.LENGTH_SHORT).show();
                dialogInterface.cancel();
                notifyItemRemoved(position);
            }
        });

        _confirmDeleteAlertDialog.setNegativeButton(m_Context.getString(R.string.string_dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        _confirmDeleteAlertDialog.create().show();
    }

    /**
     * Opens the system chooser so the user picks an app to send the file to.
     */
    public void shareFileDialog(File file)
    {
        Intent _intent = new Intent();
        _intent.setAction(Intent.ACTION_SEND);
        _intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // The type is audio/mp3 for every file, whatever its real format.
        _intent.setType("audio/mp3");
        m_Context.startActivity(Intent.createChooser(_intent, m_Context.getString(R.string.string_share_dialog_title)));
    }
}
