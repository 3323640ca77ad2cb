/*
 * Exercises FileViewActivity's list of the Recorder folder through its rows, playing, renaming,
 * deleting and sharing. Each test starts with two recordings whose durations come from the
 * metadata shadow and one text file that has no metadata. A long press opens an item dialog whose
 * entries 0, 1 and 2 lead to rename, delete and share. Rows are found by their shown name, because
 * the test only checks that the order is reversed. After each click, the main looper is idled so
 * that posted work and dialogs settle before the asserts.
 */
package com.bravenix.audiorecorder.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.bravenix.audiorecorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FileViewActivityTest {

    private File m_folder;
    private File m_first;
    private File m_second;
    private File m_third;
    private FileViewActivity m_activity;
    private RecyclerView m_list;

    @Before
    public void setUp() throws Exception {
        // The same folder MainActivity builds, under Robolectric's external storage directory.
        m_folder = new File(Environment.getExternalStorageDirectory(), "Recorder");
        m_folder.mkdirs();
        // 61000 ms and 125000 ms show as 01:01 and 02:05 in minutes and seconds.
        m_first = recording("first.mp3", "61000");
        m_second = recording("second.mp3", "125000");
        // Gets no metadata entry, so its row must fall back to 00:00.
        m_third = new File(m_folder, "notes.txt");
        m_third.createNewFile();
        // The activity is built after the files exist, so its first load of the folder sees all
        // three.
        m_activity = Robolectric.buildActivity(FileViewActivity.class).setup().get();
        m_list = m_activity.findViewById(R.id.file_recycler_view);
        // Idling lets the list lay out, so findViewHolderForAdapterPosition returns holders.
        idle();
    }

    private File recording(String name, String duration) throws Exception {
        File _file = new File(m_folder, name);
        _file.createNewFile();
        // A fixed modification time makes the shown create time predictable; the browse test
        // formats the same value with the row's pattern.
        _file.setLastModified(1700000000000L);
        // The shadow keys metadata by absolute path, and durations are given as millisecond
        // strings.
        ShadowMediaMetadataRetriever.addMetadata(_file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        return _file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView text(int position, int id) {
        // Only works for bound positions; for an unbound one the holder is null and this throws a
        // NullPointerException.
        return m_list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * A linear scan over all rows by shown file name; it returns -1 when no row has that name,
     * which the delete test relies on.
     */
    private int position(File file) {
        for (int i = 0; i < m_list.getAdapter().getItemCount(); i++)
            if (text(i, R.id.file_name_text).getText().toString().equals(file.getName()))
                return i;
        return -1;
    }

    private AlertDialog longPress(File file, int item) {
        // performLongClick returns true only when a listener handled it, so this asserts that the
        // row has a long-click listener.
        assertTrue(m_list.findViewHolderForAdapterPosition(position(file)).itemView.performLongClick());
        // Chooses the dialog entry by index and returns whatever dialog that entry opened, whose
        // buttons the callers then press.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent nextStarted() {
        // Robolectric queues started activities, so this returns the intent just sent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void browse_showsEveryFileWithDurationAndTime_reversed() {
        // All three files are listed, including the one that isn't audio.
        assertEquals(3, m_list.getAdapter().getItemCount());
        String _time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1700000000000L));
        int _first = position(m_first), _second = position(m_second);
        assertEquals("01:01", text(_first, R.id.file_duration_text).getText().toString());
        assertEquals("02:05", text(_second, R.id.file_duration_text).getText().toString());
        assertEquals(_time, text(_first, R.id.file_create_time_text).getText().toString());
        // Row 0 lies below row 1, so the list is drawn from the bottom up.
        assertTrue(m_list.findViewHolderForAdapterPosition(0).itemView.getTop()
                > m_list.findViewHolderForAdapterPosition(1).itemView.getTop());
        // With no duration metadata the row shows 00:00 rather than failing.
        assertEquals("00:00", text(position(m_third), R.id.file_duration_text).getText().toString());
    }

    @Test
    public void play_viewsTheFile_orShowsErrorWhenNoAppTakesIt() {
        m_list.findViewHolderForAdapterPosition(position(m_first)).itemView.performClick();
        Intent _intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, _intent.getAction());
        assertEquals(Uri.fromFile(m_first), _intent.getData());
        assertEquals("audio/*", _intent.getType());

        // With checkActivities on, startActivity throws when no activity resolves the intent, so
        // the second click must end in the error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        m_list.findViewHolderForAdapterPosition(position(m_first)).itemView.performClick();
        assertEquals(m_activity.getString(R.string.string_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rename_savesTrimmedNameAsMp3_refusesExistingName() {
        File _renamed = new File(m_folder, "take 2.mp3");
        // The renamed path needs its own metadata entry because the shadow keys by absolute path.
        ShadowMediaMetadataRetriever.addMetadata(_renamed.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "61000");
        AlertDialog _dialog = longPress(m_first, 0);
        ((EditText) _dialog.findViewById(R.id.new_filename_input)).setText("  take 2 ");
        // "  take 2 " is trimmed and given .mp3, which gives "take 2.mp3", the file asserted
        // below.
        _dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(_renamed.exists());
        assertFalse(m_first.exists());
        assertTrue(position(_renamed) >= 0);
        // The rename must leave the other rows in place.
        assertTrue(position(m_second) >= 0 && position(m_third) >= 0);

        // "second" becomes second.mp3, which already exists, so the rename is refused with a toast
        // and both files stay.
        _dialog = longPress(_renamed, 0);
        ((EditText) _dialog.findViewById(R.id.new_filename_input)).setText("second");
        _dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(m_activity.getString(R.string.string_toast_filename_existed), ShadowToast.getTextOfLatestToast());
        assertTrue(_renamed.exists());
        assertTrue(m_second.exists());
    }

    @Test
    public void delete_okDeletesFileAndRow_cancelKeepsIt() {
        // Takes the top row's name instead of assuming which file sorts first.
        File _top = new File(m_folder, text(0, R.id.file_name_text).getText().toString());
        // Entry 1 is delete; the negative button cancels and the file must survive.
        longPress(_top, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(_top.exists());

        longPress(_top, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(_top.exists());
        assertEquals(m_activity.getString(R.string.string_toast_file_deleted), ShadowToast.getTextOfLatestToast());
        // The count drops from 3 to 2, so the row left the adapter as well as the disk.
        assertEquals(2, m_list.getAdapter().getItemCount());
        assertEquals(-1, position(_top));

        // The row that moved up is deleted at its new place.
        File _next = new File(m_folder, text(0, R.id.file_name_text).getText().toString());
        longPress(_next, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(_next.exists());
        // Both the file and its row must be gone.
        assertEquals(-1, position(_next));
    }

    @Test
    public void share_offersChooserForSendingTheFile() {
        // Entry 2 is share.
        longPress(m_first, 2);
        Intent _chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, _chooser.getAction());
        // The chooser wraps the actual send intent under EXTRA_INTENT.
        Intent _send = _chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, _send.getAction());
        assertEquals("audio/mp3", _send.getType());
        // The stream extra is a file Uri of the recording.
        assertEquals(Uri.fromFile(m_first), _send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
