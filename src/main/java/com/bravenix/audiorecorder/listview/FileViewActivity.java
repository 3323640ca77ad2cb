/*
 * Shows the recording list screen: a vertical RecyclerView with dividers and default animations,
 * fed by a FileListViewAdapter that reads the Recorder folder when it is created. m_layoutId is
 * set before BaseActivity's onCreate runs, and the list is set up only after it returns.
 */
package com.bravenix.audiorecorder.listview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bravenix.audiorecorder.BaseActivity;
import com.bravenix.audiorecorder.R;

public class FileViewActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        m_layoutId = R.layout.activity_files;
        super.onCreate(savedInstanceState);
        init();
    }

    private void init()
    {
        RecyclerView _recyclerView = findViewById(R.id.file_recycler_view);
        // Lets RecyclerView skip laying itself out again when adapter changes only alter its
        // contents.
        _recyclerView.setHasFixedSize(true);

        LinearLayoutManager _linearLayoutManager = new LinearLayoutManager(this);
        _linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Change the order of the list items
        _linearLayoutManager.setReverseLayout(true);
        // Reverse layout puts adapter position 0 at the end, so the folder's last entries are
        // shown first.
        _linearLayoutManager.setStackFromEnd(true);

        _recyclerView.setLayoutManager(_linearLayoutManager);
        _recyclerView.setItemAnimator(new DefaultItemAnimator());

        _recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The activity itself is the context, which the adapter's dialogs and toasts use.
        FileListViewAdapter _fileListViewAdapter = new FileListViewAdapter(this);
        _recyclerView.setAdapter(_fileListViewAdapter);
    }
}
