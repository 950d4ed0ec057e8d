/*
 * Lists TaskInfo download entries and draws each row from the DownloadTask that the
 * DownloadManager holds for the entry's URL hash code. In select mode the per-row download and
 * open buttons are replaced by a selection marker. Selections are kept in a map keyed by book id.
 * setSelectMode clears the selections, toggleSelect flips one id, and selectAll adds every item;
 * each of these then notifies the list so the rows redraw. getSelectedMap hands out the live map
 * rather than a copy.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.bean.TaskInfo;
import com.nornenix.ebook.app.downloader.DownloadService;
import com.nornenix.ebook.app.downloader.manager.DownloadManager;
import com.nornenix.ebook.app.downloader.task.DownloadTask;
import com.nornenix.ebook.app.utils.FileSizeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * txt下载列表的适配器
 * 
 */
public class TxtDownloadListAdapter extends RecyclerArrayAdapter<TaskInfo> {

	private boolean selectMode;
	/**
	 * Keyed by book id, so entries that share a book id count as one selection.
	 */
	private Map<String, TaskInfo> selectedTasks = new HashMap<String, TaskInfo>();
	private final DownloadManager downloadManager;

	public TxtDownloadListAdapter(Context context) {
		super(context);
		// Obtained once and shared by every row bind to look up tasks.
		downloadManager = DownloadService.getDownloadManager(context.getApplicationContext());
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	public void setSelectMode(boolean mode) {
		this.selectMode = mode;
		// Entering or leaving select mode always drops earlier selections.
		selectedTasks.clear();
		notifyDataSetChanged();
	}

	public void toggleSelect(int position) {
		TaskInfo info = getItem(position);
		String id = info.getBookId();
		if (selectedTasks.containsKey(id)) {
			selectedTasks.remove(id);
		} else {
			selectedTasks.put(id, info);
		}
		// Only the toggled row is redrawn.
		notifyItemChanged(position);
	}

	public int getSelectedCount() {
		return selectedTasks.size();
	}

	public void selectAll() {
		// Every item is added, including entries that have no task. Those rows still hide the
		// marker.
		for (TaskInfo info : getAllData()) {
			selectedTasks.put(info.getBookId(), info);
		}
		notifyDataSetChanged();
	}

	public Map<String, TaskInfo> getSelectedMap() {
		return selectedTasks;
	}

	@Override
	public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
		return new BaseViewHolder<TaskInfo>(parent, R.layout.item_txt_download_layout) {
			@Override
			public void bind(TaskInfo data) {
				super.bind(data);
				// Tasks are found by the hash code of the URL. A null task means the manager has
				// none for this entry, which the final else handles.
				DownloadTask task = downloadManager.getTask(data.getUrl().hashCode());
				TextView download_file_name = (TextView) self.getView(R.id.item_download_file_name);
				TextView download_file_size = (TextView) self.getView(R.id.item_download_file_size);
				TextView download_file_state = (TextView) self.getView(R.id.item_download_file_state);
				ProgressBar download_file_progressbar = (ProgressBar) self.getView(R.id.item_download_file_progressbar);
				ImageView download_file_download = (ImageView) self.getView(R.id.item_download_file_download);
				TextView finish_openread = (TextView) self.getView(R.id.item_download_finish_openread);
				ImageView itemSelected = (ImageView) self.getView(R.id.item_download_select_item);

				download_file_name.setText(data.getName());
				if (task != null) {
					download_file_size.setText(FileSizeUtils.formatSize(task.getDownloadedSize()) + "/"
							+ FileSizeUtils.formatSize(task.getTotalSize()));
					download_file_progressbar
							.setProgress((int) (task.getDownloadedSize() * 100.0 / task.getTotalSize()));
					boolean isStop = task.isStopped();
					int state = task.getState();
					// 状态5：下载完成
					if (state == DownloadTask.STATE_DONE) {
						download_file_state.setText(context.getString(R.string.download_success_txt));
						if (selectMode) {
							itemSelected.setVisibility(View.VISIBLE);
							itemSelected.setSelected(selectedTasks.containsKey(data.getBookId()));
							finish_openread.setVisibility(View.GONE);
							download_file_download.setVisibility(View.GONE);
						} else {
							itemSelected.setVisibility(View.GONE);
							finish_openread.setVisibility(View.VISIBLE);
							download_file_download.setVisibility(View.GONE);
						}
					} else {
						if (selectMode) {
							itemSelected.setVisibility(View.VISIBLE);
							itemSelected.setSelected(selectedTasks.containsKey(data.getBookId()));
							finish_openread.setVisibility(View.GONE);
							download_file_download.setVisibility(View.GONE);
						} else {
							itemSelected.setVisibility(View.GONE);
							finish_openread.setVisibility(View.GONE);
							download_file_download.setVisibility(View.VISIBLE);
						}
						// For unfinished rows, the selected state of the download button marks a
						// running task (true) or a stopped one (false).
						download_file_download
								.setImageResource(R.drawable.download_checkbox_bg);
						if (isStop) {
							// 状态6：下载失败
							if (state == DownloadTask.STATE_FAILED) {
								download_file_state.setText(context.getString(R.string.download_faild_txt));
							} else {
								download_file_state.setText(context.getString(R.string.download_pause_txt));
							}
							download_file_download.setSelected(false);
						} else {
							download_file_state.setText(context.getString(R.string.download_ding_txt));
							download_file_download.setSelected(true);
						}
					}
				} else {
					// With no task, the row shows zero size and progress and an empty state. The
					// download button is made invisible, so it keeps its space, while the marker
					// and the open button are removed.
					download_file_size.setText("0/0");
					download_file_progressbar.setProgress(0);
					download_file_state.setText("");
					download_file_download.setVisibility(View.INVISIBLE);
					itemSelected.setVisibility(View.GONE);
					finish_openread.setVisibility(View.GONE);
				}
			}
		};
	}

	@Override
	protected int itemViewType(int position) {
		// One view type for all rows.
		return 0;
	}

}
