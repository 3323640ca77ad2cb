package com.bravenix.audiorecorder.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.widget.Toast;

import com.bravenix.audiorecorder.R;

/**
 * Records mono microphone audio as AAC in an MPEG-4 container to the path from the "filePath"
 * extra. Recording runs until the service is destroyed.
 */
public class ServiceRecording extends Service {

    private MediaRecorder   m_Recorder              = null;
    private String          m_FilePath;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings no intent and so no path.
        if(null == intent)
            stopSelf();
        else {
            m_FilePath =  intent.getStringExtra("filePath");
            startRecording();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if(null != m_Recorder)
            stopRecording();
        super.onDestroy();
    }

    private void startRecording()
    {
        m_Recorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then file and encoder,
        // and prepare before start.
        m_Recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        m_Recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        m_Recorder.setOutputFile(m_FilePath);
        m_Recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        m_Recorder.setAudioChannels(1);

        try {
            m_Recorder.prepare();
            m_Recorder.start();
        } catch (Exception e) {
            // The microphone may be busy. The recorder is released here, so onDestroy stops none.
            e.printStackTrace();
            m_Recorder.release();
            m_Recorder = null;
            Toast.makeText(this, getString(R.string.string_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording()
    {
        // stop has to come before release. Clearing the field makes onDestroy's null check skip a
        // second stop. stop throws when no audio has come in yet; the recorder is released anyway.
        try {
            m_Recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        m_Recorder.release();
        m_Recorder = null;
    }
}
