package com.bravenix.audiorecorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.bravenix.audiorecorder.listview.FileViewActivity;
import com.bravenix.audiorecorder.service.ServiceRecording;
import com.bravenix.audiorecorder.util.PermittedUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The start screen: Record starts and stops ServiceRecording, Recordings opens the list of the
 * Recorder folder. Both ask for the permissions first.
 */
public class MainActivity extends BaseActivity {

    private String                      m_filesFolder                       = Environment.getExternalStorageDirectory().getAbsolutePath() +  "/Recorder/";
    // Static, so that a screen made again while the service records still offers Stop.
    private static boolean              m_isRecording                       = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        m_layoutId = R.layout.activity_main;
        super.onCreate(savedInstanceState);
        init();
    }

    private void init()
    {
        final Button _recordButton = findViewById(R.id.record_button);
        if(m_isRecording)
            _recordButton.setText(R.string.string_button_stop);
        _recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent _intent = new Intent(MainActivity.this, ServiceRecording.class);
                if(m_isRecording) {
                    stopService(_intent);
                    m_isRecording = false;
                    _recordButton.setText(R.string.string_button_record);
                } else if(PermittedUtil.permitted(MainActivity.this)) {
                    new File(m_filesFolder).mkdirs();
                    // The time to the millisecond keeps two recordings from sharing a name.
                    String _fileName = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".mp3";
                    _intent.putExtra("filePath", m_filesFolder + _fileName);
                    startService(_intent);
                    m_isRecording = true;
                    _recordButton.setText(R.string.string_button_stop);
                }
            }
        });

        findViewById(R.id.recordings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(PermittedUtil.permitted(MainActivity.this)) {
                    // The list reads this folder and counts its files, so it has to exist.
                    new File(m_filesFolder).mkdirs();
                    startActivity(new Intent(MainActivity.this, FileViewActivity.class));
                }
            }
        });
    }
}
