/*
 * Drives MainActivity and ServiceRecording under Robolectric through a whole recording. A granted
 * Record click starts the service with an .mp3 path in the Recorder folder, and the service's
 * recorder then records from the microphone to that path. A new screen still offers Stop, Stop
 * stops the service, and destroying the service leaves its recorder released. A replacement
 * MediaRecorder shadow covers failing starts and stops, and the last two tests check the
 * permission gate and the Recordings button.
 */
package com.bravenix.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.Button;

import com.bravenix.audiorecorder.listview.FileViewActivity;
import com.bravenix.audiorecorder.service.ServiceRecording;
import com.bravenix.audiorecorder.util.PermittedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The folder MainActivity builds from external storage plus "/Recorder/"; comparing File
     * objects ignores that trailing slash.
     */
    private final File m_folder = new File(Environment.getExternalStorageDirectory(), "Recorder");
    /**
     * setup runs the lifecycle through resume, so init has wired both buttons before any test
     * clicks them.
     */
    private final MainActivity m_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ShadowApplication m_application = shadowOf(m_activity.getApplication());

    @Test
    public void record_startsServiceThatRecords_stopStopsAndReleases() {
        // Without this grant, PermittedUtil.permitted asks for permissions and returns false, so
        // no service would start, as the test at record_withoutPermissions shows.
        m_application.grantPermissions(PermittedUtil._PERMISSIONS);
        Button _record = m_activity.findViewById(R.id.record_button);
        _record.performClick();
        Intent _intent = m_application.getNextStartedService();
        String _path = _intent.getStringExtra("filePath");
        assertEquals(m_folder, new File(_path).getParentFile());
        assertTrue(_path.endsWith(".mp3"));
        assertTrue(m_folder.isDirectory());
        assertEquals(m_activity.getString(R.string.string_button_stop), _record.getText().toString());

        // The service is built from the very intent the click sent, so it sees the same filePath
        // extra; startCommand passes flags 0 and start id 1.
        ServiceController<ServiceRecording> _service = Robolectric.buildService(ServiceRecording.class, _intent).create().startCommand(0, 1);
        // Reads the private recorder field by its name, so renaming that field in the service
        // breaks this test.
        MediaRecorder _recorder = ReflectionHelpers.getField(_service.get(), "m_Recorder");
        ShadowMediaRecorder _shadow = shadowOf(_recorder);
        assertEquals(MediaRecorder.AudioSource.MIC, _shadow.getAudioSource());
        assertEquals(_path, _shadow.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, _shadow.getState());

        // A second MainActivity models a screen made again while recording; it shows Stop only
        // because m_isRecording is static and still true.
        _record = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.record_button);
        assertEquals(m_activity.getString(R.string.string_button_stop), _record.getText().toString());
        _record.performClick();
        // The stop is checked only by the component it names, since the stop intent carries no
        // extra.
        assertEquals(ServiceRecording.class.getName(), m_application.getNextStoppedService().getComponent().getClassName());
        assertEquals(m_activity.getString(R.string.string_button_record), _record.getText().toString());
        // The click only records a stop in the shadow, so the test destroys the controller itself
        // to run onDestroy and check the release.
        _service.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, _shadow.getState());
    }

    /** Opens the output file in prepare, as a device does, and gets no audio, so stop throws. */
    @Implements(MediaRecorder.class)
    public static class ShadowSilentRecorder extends ShadowMediaRecorder {
        /**
         * Creating the output file here makes a bad path fail during prepare, as on a device.
         */
        @Implementation
        protected void prepare() {
            try {
                new FileOutputStream(getOutputPath()).close();
            } catch (IOException e) {
                // Wraps the IOException so a missing folder comes out as an IllegalStateException
                // from prepare.
                throw new IllegalStateException(e);
            }
            // Once the file opens, the stock shadow's prepare advances the state as usual.
            super.prepare();
        }

        @Implementation
        protected void stop() {
            // Every stop throws, like a recorder stopped before any audio arrived.
            throw new IllegalStateException("no audio yet");
        }
    }

    @Test
    @Config(shadows = ShadowSilentRecorder.class)
    public void service_failedStart_earlyStop_andRestartWithoutIntent_releaseAndEnd() {
        // The "none" subfolder is never made, so opening the file in prepare fails.
        Intent _intent = new Intent(m_activity, ServiceRecording.class).putExtra("filePath", m_folder + "/none/a.mp3");
        // The failed start must end in the error toast, and the destroy that follows must not
        // throw.
        Robolectric.buildService(ServiceRecording.class, _intent).create().startCommand(0, 1).destroy();
        assertEquals(m_activity.getString(R.string.string_error), ShadowToast.getTextOfLatestToast());

        // With the folder present, prepare succeeds and the service reaches recording.
        m_folder.mkdirs();
        _intent.putExtra("filePath", m_folder + "/a.mp3");
        ServiceController<ServiceRecording> _service = Robolectric.buildService(ServiceRecording.class, _intent).create().startCommand(0, 1);
        MediaRecorder _recorder = ReflectionHelpers.getField(_service.get(), "m_Recorder");
        // Destroying while stop throws must still release the recorder.
        _service.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(_recorder).getState());

        ServiceRecording _restarted = Robolectric.buildService(ServiceRecording.class).create().get();
        // A null intent with START_FLAG_RETRY models a restart by the system that has no path; the
        // service has to stop itself.
        _restarted.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        assertTrue(shadowOf(_restarted).isStoppedBySelf());
    }

    @Test
    public void record_withoutPermissionsAsksAndStartsNothing() {
        // No permission is granted here, so the click must only request permissions.
        m_activity.findViewById(R.id.record_button).performClick();
        assertNotNull(shadowOf(m_activity).getLastRequestedPermission());
        assertNull(m_application.getNextStartedService());
    }

    @Test
    public void recordings_makesTheFolderAndOpensTheList() {
        m_application.grantPermissions(PermittedUtil._PERMISSIONS);
        m_activity.findViewById(R.id.recordings_button).performClick();
        assertTrue(m_folder.isDirectory());
        // Robolectric records the started activity instead of running it, so its component name is
        // checked.
        assertEquals(FileViewActivity.class.getName(), m_application.getNextStartedActivity().getComponent().getClassName());
    }
}
