/*
 * Shows every download task the download manager holds and keeps the rows current while tasks run.
 * onResume registers taskListener and rebuilds the list from getAllTasks. onPause unregisters it,
 * so progress that arrives while the page is hidden is not drawn; the next reload picks it up.
 * Listener callbacks only post one coalesced rebind to the main thread. A row tap either toggles
 * selection (in select mode) or goes to onTaskTapped, which opens, pauses or resumes the task. The
 * edit button switches select mode, and delete removes the chosen tasks by the same URL-hash id
 * used for lookup.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.TxtDownloadListAdapter;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.TaskInfo;
import com.nornenix.ebook.app.downloader.DownloadService;
import com.nornenix.ebook.app.downloader.manager.DownloadManager;
import com.nornenix.ebook.app.downloader.task.DownloadTask;
import com.nornenix.ebook.app.ui.book.BookReadActivity;

import java.util.ArrayList;

/** The download tasks: a tap pauses or resumes one, a finished one opens in the reader */
public class DownloadTxtListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Bound to the main looper so refreshRows always touches the adapter on the UI thread,
     * whatever thread the task callbacks come from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadManager downloadManager;
    private TxtDownloadListAdapter adapter;
    private TextView editTxt;
    private TextView deleteTxt;
    private View bottomBar;
    private View emptyView;
    /**
     * True from a post until refreshRows runs. It is volatile because it is set from the
     * listener's thread and cleared on the main thread.
     */
    private volatile boolean refreshPosted;

    /** Rebinds the rows on the main thread while tasks run (one pending rebind at a time). */
    private final DownloadTask.Listener taskListener = new DownloadTask.Listener() {
        @Override
        public void onProgress(DownloadTask task) {
            postRefresh();
        }

        @Override
        public void onStopped(DownloadTask task) {
            postRefresh();
        }
    };

    /**
     * Clears the flag before rebinding, so an event that arrives during or after this rebind posts
     * a fresh one instead of being lost. Example: 50 progress calls before the main thread runs
     * give one post and one rebind.
     */
    private final Runnable refreshRows = new Runnable() {
        @Override
        public void run() {
            refreshPosted = false;
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_txt_list);
        downloadManager = DownloadService.getDownloadManager(this);
        editTxt = (TextView) findViewById(R.id.download_edit);
        deleteTxt = (TextView) findViewById(R.id.download_delete);
        bottomBar = findViewById(R.id.download_bottom_bar);
        emptyView = findViewById(R.id.download_empty);
        findViewById(R.id.download_back).setOnClickListener(this);
        findViewById(R.id.download_select_all).setOnClickListener(this);
        editTxt.setOnClickListener(this);
        deleteTxt.setOnClickListener(this);

        adapter = new TxtDownloadListAdapter(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.download_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // In select mode a tap only marks the row and updates the delete count; opening,
                // pausing or resuming happens only outside select mode.
                if (adapter.isSelectMode()) {
                    adapter.toggleSelect(position);
                    updateDeleteText();
                } else {
                    onTaskTapped(adapter.getItem(position));
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        // The download and open-to-read buttons inside a row act like tapping the row, even in
        // select mode.
        BaseRecyclerAdapter.OnItemChildClickListener tapTask = new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View parentView, View childView, Integer position) {
                onTaskTapped(adapter.getItem(position));
            }
        };
        adapter.setOnInViewClickListener(R.id.item_download_file_download, tapTask);
        adapter.setOnInViewClickListener(R.id.item_download_finish_openread, tapTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so callbacks only arrive while the page is
        // visible; reload then catches up with any changes made in the meantime.
        downloadManager.addListener(taskListener);
        reload();
    }

    @Override
    protected void onPause() {
        super.onPause();
        downloadManager.removeListener(taskListener);
    }

    private void reload() {
        // Clears before adding so rows are never duplicated across resumes; the empty view follows
        // the count afterwards.
        adapter.clear();
        adapter.addAll(downloadManager.getAllTasks());
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void postRefresh() {
        // Only the first event since the last rebind posts; later ones are absorbed until
        // refreshRows resets the flag.
        if (!refreshPosted) {
            refreshPosted = true;
            handler.post(refreshRows);
        }
    }

    /** A finished task opens in the reader; a running one pauses; a stopped one resumes. */
    private void onTaskTapped(TaskInfo info) {
        // Tasks are looked up by the hashCode of their URL. A task already gone from the manager
        // makes the tap do nothing.
        int id = info.getUrl().hashCode();
        DownloadTask task = downloadManager.getTask(id);
        if (task == null) {
            return;
        }
        if (task.getState() == DownloadTask.STATE_DONE) {
            // The finished file is opened by its absolute path as a type-1 book, the same type the
            // import page gives local .txt books.
            CollectBook book = new CollectBook();
            book.setCollectId(task.getFile().getAbsolutePath());
            book.setName(info.getName());
            book.setFileType(1);
            Intent intent = new Intent(this, BookReadActivity.class);
            intent.putExtra("collectBook", book);
            startActivity(intent);
        } else if (task.isStopped()) {
            downloadManager.resume(id);
        } else {
            downloadManager.pause(id);
        }
        // Rebinds at once so the row shows the new state without waiting for a listener callback.
        adapter.notifyDataSetChanged();
    }

    private void setSelectMode(boolean selectMode) {
        adapter.setSelectMode(selectMode);
        editTxt.setText(selectMode ? R.string.download_edit_done_txt : R.string.download_edit_txt);
        bottomBar.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        updateDeleteText();
    }

    private void updateDeleteText() {
        // Example: three selected rows put the count 3 in the text and enable the button; zero
        // selected rows disable it.
        deleteTxt.setText(getString(R.string.download_delete_selected_txt, adapter.getSelectedCount()));
        deleteTxt.setEnabled(adapter.getSelectedCount() > 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_back:
                finish();
                break;
            case R.id.download_edit:
                setSelectMode(!adapter.isSelectMode());
                break;
            case R.id.download_select_all:
                adapter.selectAll();
                updateDeleteText();
                break;
            case R.id.download_delete:
                // Iterates a copy of the selected rows. It then leaves select mode before reload
                // rebuilds the list from what the manager still holds.
                for (TaskInfo info : new ArrayList<>(adapter.getSelectedMap().values())) {
                    downloadManager.delete(info.getUrl().hashCode());
                }
                setSelectMode(false);
                reload();
                break;
        }
    }
}
