/*
 * Drives the bookshelf of CollectBook entries in grid or list layout, with ad cells, swipeable
 * rows and an edit mode for multi-selection. Each item reports its own view type. itemViewType
 * maps the plain type 0 to 3 or 5 by gridMode, and OnCreateViewHolder builds one of five holder
 * shapes, of which types 1, 2 and 4 create an AdController over their view. The selection lives in
 * selectedBooks keyed by collect id and is read by binds in edit mode. selectAll, toggleSelection
 * and setEditMode follow each change with a notify call.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.AdController;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.app.ImageLoader;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.ui.book.BackgroundExecutor;
import com.nornenix.ebook.app.ui.book.PushSwitch;
import com.nornenix.ebook.app.utils.AppConstants;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.swipe.SwipeItemLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookShelfAdapter extends RecyclerArrayAdapter<CollectBook> {

    /**
     * Prefix placed before the latest chapter name. It is assigned by the background task the
     * constructor starts.
     */
    private String newestHint;
    private int itemLayoutRes;
    /**
     * gridMode picks the type mapping in itemViewType and is also checked by the type 5 bind;
     * editMode makes binds show the selection image.
     */
    private boolean gridMode, editMode;
    /**
     * Selected books keyed by collect id, in the order they were selected. A second put with the
     * same id replaces the first rather than adding an entry.
     */
    private LinkedHashMap<String, CollectBook> selectedBooks;
    /**
     * Selection size recorded by the last select-all. Starting at -1 keeps the first selectAll
     * call from clearing, because no selection size can equal it.
     */
    private int selectAllCount = -1;
    /**
     * Whether shelf list and grid ads are enabled, read from AdConfig by the constructor's
     * background task. selectAll uses them to decide whether ad entries are selectable.
     */
    private boolean listAdEnabled;
    private boolean gridAdEnabled;

    private boolean swipeEnabled = true;
    /**
     * currentView and swipeLayout hold the view inflated by the latest OnCreateViewHolder call of
     * the matching kind; the next such call overwrites them.
     */
    private SwipeItemLayout swipeLayout;
    private View currentView;

    public BookShelfAdapter(Context context) {
        super(context);
        selectedBooks = new LinkedHashMap<>();
        // The hint text and both ad flags are loaded on BackgroundExecutor, not on the calling
        // thread. Until that task runs, the three fields keep their defaults: null and false.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                newestHint = ResourceUtils.getString(R.string.newest_hint_txt);
                listAdEnabled = AdConfig.getInstance().isAdEnabled(AdConfig.getInstance().getShelfListAd());
                gridAdEnabled = AdConfig.getInstance().isAdEnabled(AdConfig.getInstance().getShelfGridAd());
            }
        });
    }

    /**
     * The layout resource is inflated for types 2 to 5, so it must be set before the first such
     * holder is created. Holders built earlier keep the layout they were inflated with.
     */
    public void setLayoutConfig(int layoutRes, boolean gridMode) {
        this.itemLayoutRes = layoutRes;
        this.gridMode = gridMode;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
        // Rebinds every row, because the swipe flag is only applied during bind, and only on types
        // 2 and 3.
        notifyDataSetChanged();
    }

    @Override
    protected int itemViewType(int position) {
        // Example: an item reporting 0 becomes 3 when gridMode is true and 5 otherwise. Any other
        // value, such as the ad types 1, 2 or 4, passes through unchanged.
        int viewType = getItem(position).getItemViewType();
        if (gridMode) {
            if (viewType == 0) {
                viewType = 3;
            }
        } else {
            if (viewType == 0) {
                viewType = 5;
            }
        }
        return viewType;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        if (viewType == 1) {// 广告
            // Type 1 takes its layout from the shelf list style switch: style 0 inflates the full
            // list layout, any other value the small one.
            int resource = PushSwitch.getInstance().getShelfListStyle() == 0 ? R.layout.include_book_shelf_list : R.layout.include_book_shelf_list_small;
            currentView = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            // Each ad holder replaces adController, so pauseAds, resumeAds and destroyAds reach
            // only the controller of the newest ad holder.
            adController = new AdController(getContext(), AdConfig.getInstance().getShelfListAd(), currentView);
            viewHolder = new BaseViewHolder<CollectBook>(currentView) {
                @Override
                public void bind(CollectBook data) {
                    super.bind(data);
                    // Ad rows always show the new flag, whatever the item's data says.
                    ImageView newFlagView = (ImageView) self.getView(R.id.item_book_shelf_new_flag_view);
                    newFlagView.setVisibility(View.VISIBLE);
                }
            };
        } else if (viewType == 2) {// 列表模式广告
            swipeLayout = (SwipeItemLayout) LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
            adController = new AdController(getContext(), AdConfig.getInstance().getShelfListAd(), swipeLayout);
            viewHolder =  new BaseViewHolder<CollectBook>(swipeLayout) {
                @Override
                public void bind(CollectBook data) {
                    super.bind(data);
                    ((SwipeItemLayout) itemView).setSwipeEnable(swipeEnabled);
                    ImageView newFlagView = (ImageView) self.getView(R.id.item_book_shelf_new_flag_view);
                    newFlagView.setVisibility(View.VISIBLE);

                    ImageView selectView = (ImageView) self.getView(R.id.item_book_shelf_edit_image);
                    // The null check allows item layouts without a selection image. When the image
                    // exists, the adController field's editing flag is set to match editMode on
                    // each bind.
                    if (selectView != null) {
                        if (editMode) {
                            selectView.setSelected(selectedBooks.containsKey(data.getCollectId()));
                            selectView.setVisibility(View.VISIBLE);
                            adController.setEditing(true);
                        } else {
                            selectView.setVisibility(View.GONE);
                            adController.setEditing(false);
                        }
                    }
                }
            };
        } else if (viewType == 3) {// 列表模式
            swipeLayout = (SwipeItemLayout) LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
            viewHolder = new BaseViewHolder<CollectBook>(swipeLayout) {
                @Override
                public void bind(CollectBook data) {
                    super.bind(data);
                    try {
                        ((SwipeItemLayout) itemView).setSwipeEnable(swipeEnabled);
                        self.setText(R.id.item_book_shlef_grid_name, data.getName());

                        ImageView selectView = (ImageView) self.getView(R.id.item_book_shelf_edit_image);
                        if (editMode) {
                            selectView.setSelected(selectedBooks.containsKey(data.getCollectId()));
                            selectView.setVisibility(View.VISIBLE);
                        } else {
                            selectView.setVisibility(View.GONE);
                        }
                        TextView bookTitleTxt = (TextView) self.getView(R.id.item_book_name_txt);
                        bookTitleTxt.setVisibility(View.GONE);
                        ImageView imageView = (ImageView) self.getView(R.id.item_book_shlef_grid_head);
                        imageView.setTag(String.valueOf(data.getCollectId()));
                        // A book with file type 1 gets a fixed cover, its name drawn over it, and
                        // a fixed caption in place of the chapter line. Any other book loads its
                        // icon and shows newestHint followed by its last chapter name.
                        if (data.getFileType() == 1) { // 本地书籍
                            imageView.setImageResource(R.drawable.import_book_deafault);
                            bookTitleTxt.setText(data.getName());
                            bookTitleTxt.setVisibility(View.VISIBLE);
                            self.setText(R.id.item_book_shelf_new_capter_txt, ResourceUtils.getString(R.string.import_book_title_txt));
                        } else {
                            ImageLoader.displayImageWithDefault(data.getIcon(), imageView, R.drawable.default_cover);
                            bookTitleTxt.setVisibility(View.GONE);
                            self.setText(R.id.item_book_shelf_new_capter_txt, newestHint + data.getLastCapterName());
                        }
                        self.setText(R.id.item_book_shelf_new_capter_time_txt, data.getLastUpdateTime());

                        boolean newBook = data.isNew();
                        // The new flag and the stick marker are set both ways on each bind, so a
                        // recycled row shows this book's state. A book counts as stuck when its
                        // stick time is non-empty.
                        self.getView(R.id.item_book_shelf_new_flag_view).setVisibility(newBook ? View.VISIBLE : View.GONE);

                        boolean stick = !TextUtils.isEmpty(data.getStickTime());
                        self.getView(R.id.item_book_shelf_stick_view).setVisibility(stick ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } else if (viewType == 4) { // 网格模式广告
            currentView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
            adController = new AdController(getContext(), AdConfig.getInstance().getShelfGridAd(), currentView);
            viewHolder = new BaseViewHolder<CollectBook>(currentView) {
                @Override
                public void bind(CollectBook data) {
                    super.bind(data);
                    View newFlagView = self.getView(R.id.item_book_shelf_new_flag_view);
                    newFlagView.setVisibility(View.VISIBLE);

                    ImageView selectView = (ImageView) self.getView(R.id.item_book_shelf_edit_image);
                    if (selectView != null) {
                        if (editMode) {
                            selectView.setSelected(selectedBooks.containsKey(data.getCollectId()));
                            selectView.setVisibility(View.VISIBLE);
                            adController.setEditing(true);
                        } else {
                            selectView.setVisibility(View.GONE);
                            adController.setEditing(false);
                        }
                    }
                }
            };
        } else if (viewType == 5) {// 网格模式
            currentView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
            // Unlike type 3, this holder leaves swipe alone. For a file type 1 book it loads the
            // icon and uses the import cover only as the fallback.
            viewHolder = new BaseViewHolder<CollectBook>(currentView) {
                @Override
                public void bind(CollectBook data) {
                    super.bind(data);
                    try {
                        self.setText(R.id.item_book_shlef_grid_name, data.getName());

                        ImageView selectView = (ImageView) self.getView(R.id.item_book_shelf_edit_image);
                        if (editMode) {
                            selectView.setSelected(selectedBooks.containsKey(data.getCollectId()));
                            selectView.setVisibility(View.VISIBLE);
                        } else {
                            selectView.setVisibility(View.GONE);
                        }
                        TextView bookTitleTxt = (TextView) self.getView(R.id.item_book_name_txt);
                        ImageView imageView = (ImageView) self.getView(R.id.item_book_shlef_grid_head);
                        if (data.getFileType() == 1) { // 本地书籍
                            ImageLoader.displayImageWithDefault(data.getIcon(), imageView, R.drawable.import_book_deafault);
                            bookTitleTxt.setText(data.getName());
                            bookTitleTxt.setVisibility(View.VISIBLE);
                        } else {
                            ImageLoader.displayImageWithDefault(data.getIcon(), imageView, R.drawable.default_cover);
                            bookTitleTxt.setVisibility(View.GONE);
                        }
                        // The chapter line and update time are set only when gridMode is true. A
                        // file type 1 book shows a fixed local-book caption instead of a chapter.
                        if (gridMode) {
                            if (data.getFileType() == 1) { // 本地书籍
                                self.setText(R.id.item_book_shelf_new_capter_txt, ResourceUtils.getString(R.string.main_edit_local_book_txt));
                            } else {
                                self.setText(R.id.item_book_shelf_new_capter_txt, newestHint + data.getLastCapterName());
                            }
                            self.setText(R.id.item_book_shelf_new_capter_time_txt, data.getLastUpdateTime());
                        }

                        ImageView newFlagView = (ImageView) self.getView(R.id.item_book_shelf_new_flag_view);
                        boolean newBook = data.isNew();
                        if (newBook) {
                            newFlagView.setVisibility(View.VISIBLE);
                        } else {
                            newFlagView.setVisibility(View.GONE);
                        }

                        boolean stick = !TextUtils.isEmpty(data.getStickTime());
                        self.getView(R.id.item_book_shelf_stick_view).setVisibility(stick ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        return viewHolder;
    }

    private AdController adController;

    public void pauseAds() {
        if (adController != null) {
            adController.pause();
        }
    }

    public void resumeAds() {
        if (adController != null) {
            adController.resume();
        }
    }

    public void destroyAds() {
        if (adController != null) {
            adController.destroy();
        }
    }

    /**
     * Builds a new list of the selected books in selection order. Changing the returned list does
     * not change the selection.
     */
    public List<CollectBook> getSelectedBooks() {
        List<CollectBook> datas = new ArrayList<>();
        for (Map.Entry<String, CollectBook> book : selectedBooks.entrySet()) {
            datas.add(book.getValue());
        }
        return datas;
    }

    /**
     * Unlike setEditMode, this makes no notify call.
     */
    public void clearSelection() {
        selectedBooks.clear();
    }

    public void setEditMode(boolean editMode) {
        // Entering or leaving edit mode always starts from an empty selection. The full rebind
        // then shows or hides the selection image on every row.
        this.editMode = editMode;
        selectedBooks.clear();
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * 选中或取消选中当前页面所有item
     */
    public int selectAll() {
        try {
            // Works as a toggle: if the selection still has exactly the size the last select-all
            // produced, it is cleared. Example: with five eligible books, the first call selects
            // five and records 5, and a second call finds 5 and clears to 0. If one book is
            // deselected in between, the size is 4, which differs, so the call selects all five
            // again.
            if (selectedBooks.size() == selectAllCount) {
                selectedBooks.clear();
            } else {
                List<CollectBook> datas = getAllData();
                for (CollectBook data : datas) {
                    String collectId = data.getCollectId();
                    boolean isAdd = true;
                    // In grid mode, an entry with the list ad id is skipped while list ads are
                    // disabled. Otherwise, an entry with the grid ad id is skipped while grid ads
                    // are disabled. All other entries are added.
                    if (gridMode) {
                        if (AppConstants.LIST_AD_ID.equals(collectId) && !listAdEnabled) {
                            isAdd = false;
                        }
                    } else {
                        if (AppConstants.GRID_AD_ID.equals(collectId) && !gridAdEnabled) {
                            isAdd = false;
                        }
                    }
                    if (isAdd) {
                        selectedBooks.put(collectId, data);
                    }
                }
                // Recorded after adding, so books that were already selected before the call count
                // only once.
                selectAllCount = selectedBooks.size();
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The count reflects whatever was added before any exception, because the catch falls
        // through to here.
        return selectedBooks.size();
    }

    /**
     * 选中/取消当前item
     */
    public int toggleSelection(int position) {
        try {
            // The position is an index into the data list, not counting headers. Toggling is keyed
            // by collect id, so entries sharing an id share one selection state.
            String collectId = getCollectIdAt(position);
            if (selectedBooks.containsKey(collectId)) {
                selectedBooks.remove(collectId);
            } else {
                selectedBooks.put(collectId, getItem(position));
            }
            // Adds the header count because a data item's RecyclerView position comes after any
            // headers. Only this one row is rebound.
            notifyItemChanged(getHeaderCount() + position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedBooks.size();
    }

    private String getCollectIdAt(int pos) {
        return getItem(pos).getCollectId();
    }
}
