/*
 * Shows one book. It starts from the Book in the intent, which may carry only an id, then loads
 * the full record and the comment list with two independent requests; the info answer replaces the
 * book field and fills the header, and a failure shows a retry tip. Shelf membership is looked up
 * in the local LitePal CollectBook table on every resume, and adding to the shelf saves a
 * CollectBook copy and posts a refresh event. Reading opens the stored shelf row when there is
 * one, otherwise an unsaved copy. A native ad block follows the activity's resume, pause and
 * destroy.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.NativeAdListController;
import com.nornenix.ebook.app.adapter.CommentAdapter;
import com.nornenix.ebook.app.adapter.RecommendAdapter;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.app.ActivityNavigator;
import com.nornenix.ebook.app.app.ImageLoader;
import com.nornenix.ebook.app.app.UrlBuilder;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.CommentItem;
import com.nornenix.ebook.app.callback.DataCallback;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.BookImageView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.util.List;

/** A book's page (extra "book"): info, add to shelf, read, directory, same-category books, ads, comments */
public class BookDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts as the intent's book and is replaced by the server's copy once loaded; until then its
     * name may be null, which the shelf and read buttons check.
     */
    private Book book;
    private Button addShelfButton;
    private RecommendAdapter recommendAdapter;
    private CommentAdapter commentAdapter;
    private NativeAdListController nativeAdListController;

    /**
     * Sends the whole Book as a serializable extra under "book", the key onCreate reads.
     */
    public static void start(Context context, Book book) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("book", book);
        ActivityNavigator.getInstance().startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        book = (Book) getIntent().getSerializableExtra("book");
        Toolbar toolbar = (Toolbar) findViewById(R.id.net_toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // No case in onClick matches the navigation click, so it falls to default and finishes the
        // screen.
        toolbar.setNavigationOnClickListener(this);
        setTitleBar(toolbar);
        addShelfButton = (Button) findViewById(R.id.book_detail_add_shelf_bt);
        addShelfButton.setOnClickListener(this);
        findViewById(R.id.book_detail_read_bt).setOnClickListener(this);
        findViewById(R.id.book_detail_dir_txt).setOnClickListener(this);
        // The tip doubles as a retry button that calls load again.
        findViewById(R.id.net_tips_txt).setOnClickListener(this);

        RecyclerView recommendView = (RecyclerView) findViewById(R.id.book_detail_recommend_recyclerView);
        // Four recommended books per row; nested scrolling is off, so the grid scrolls with the
        // enclosing page rather than on its own.
        recommendView.setLayoutManager(new GridLayoutManager(this, 4));
        recommendView.setNestedScrollingEnabled(false);
        recommendAdapter = new RecommendAdapter(this);
        recommendAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Book other = new Book();
                // A recommendation opens a new detail screen with an id-only Book, which fills in
                // through that screen's own load.
                other.setId(recommendAdapter.getItemData(position).getId());
                start(BookDetailActivity.this, other);
            }
        });
        recommendView.setAdapter(recommendAdapter);

        RecyclerView commentView = (RecyclerView) findViewById(R.id.book_detail_comment_recyclerView);
        commentView.setLayoutManager(new LinearLayoutManager(this));
        commentView.setNestedScrollingEnabled(false);
        commentAdapter = new CommentAdapter(this);
        commentAdapter.setOnInViewClickListener(R.id.visible_more_view, new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View parentView, View childView, Integer position) {
                // Expansion is remembered by comment id rather than position, and then only that
                // row is rebound.
                commentAdapter.markExpanded(commentAdapter.getItem(position).getComment().comment_id + "");
                commentAdapter.notifyItemChanged(position);
            }
        });
        commentView.setAdapter(commentAdapter);

        nativeAdListController = new NativeAdListController();
        nativeAdListController.show(this, (ViewStub) findViewById(R.id.book_detail_native_ad_stub));
        load();
    }

    private void load() {
        // Hidden before each attempt, so the tip shows again only on a fresh failure.
        findViewById(R.id.net_tips_txt).setVisibility(View.GONE);
        // Both results arrive on the main thread, null on failure, in either order.
        BookRequestManager.requestJson(UrlBuilder.bookInfoUrl(book.getId()), new DataCallback() {
            @Override
            public void onResult(Object object) {
                // A null answer or one without an id parses to null and shows the retry tip.
                Book loaded = GsonDataHelper.formBook((JSONObject) object);
                // Results that arrive after the screen has started finishing are dropped.
                if (isFinishing()) {
                    return;
                }
                if (loaded == null) {
                    findViewById(R.id.net_tips_txt).setVisibility(View.VISIBLE);
                } else {
                    showBook(loaded);
                }
            }
        });
        BookRequestManager.requestJson(UrlBuilder.commentsUrl(book.getId()), new DataCallback() {
            @Override
            public void onResult(Object object) {
                List<CommentItem> comments = GsonDataHelper.formList((JSONObject) object, "comments", CommentItem.class);
                // A failed comments request changes nothing and leaves the current list and tip in
                // place; an empty list shows the no-comments tip.
                if (!isFinishing() && comments != null) {
                    commentAdapter.clear();
                    commentAdapter.addAll(comments);
                    findViewById(R.id.book_detail_comment_tips_txt).setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void showBook(Book loaded) {
        // From here on, clicks act on the full server record.
        book = loaded;
        ((Toolbar) findViewById(R.id.net_toolbar)).setTitle(book.getName());
        ImageLoader.displayImageWithDefault(book.getImg(), (BookImageView) findViewById(R.id.book_detail_cover_image), R.drawable.default_cover);
        ((TextView) findViewById(R.id.book_detail_name_txt)).setText(book.getName());
        ((TextView) findViewById(R.id.book_detail_author_txt)).setText(ResourceUtils.getFormattedString(R.string.net_author_txt, new Object[]{book.getAuthor()}));
        ((TextView) findViewById(R.id.book_detail_type_txt)).setText(book.getCName());
        ((TextView) findViewById(R.id.book_detail_score_txt)).setText(book.getScore() != 0 ? book.getScore() + ResourceUtils.getString(R.string.book_detail_score_txt) : "");
        ((TextView) findViewById(R.id.book_detail_desc_txt)).setText(book.getDesc());
        ((TextView) findViewById(R.id.book_detail_dir_txt)).setText(TextUtils.isEmpty(book.getLastChapter()) ? ResourceUtils.getString(R.string.net_dir_txt)
                : ResourceUtils.getFormattedString(R.string.net_last_chapter_txt, new Object[]{book.getLastChapter()}));
        // Clears, refills and redraws the grid with the book's same-category list.
        recommendAdapter.clearItems();
        recommendAdapter.addData(book.getSameCategoryBooksName());
        recommendAdapter.notifyDataSetChanged();
    }

    static CollectBook findShelfBook(String bookId) {
        // Matches on collectId, the server book id that toCollectBook stores; if several rows
        // match, the first is used.
        List<CollectBook> books = DataSupport.where("collectId = ?", bookId).find(CollectBook.class);
        return books.isEmpty() ? null : books.get(0);
    }

    private void showShelfState() {
        boolean onShelf = findShelfBook(book.getId()) != null;
        // A book already on the shelf shows the on-shelf label with the button disabled, so it
        // can't be added twice from here.
        addShelfButton.setText(onShelf ? R.string.net_on_shelf_txt : R.string.net_add_shelf_txt);
        addShelfButton.setEnabled(!onShelf);
    }

    /**
     * Builds the shelf row from the book without saving it; stick time starts empty and save time
     * is the current epoch milliseconds as text.
     */
    public static CollectBook toCollectBook(Book book) {
        CollectBook collectBook = new CollectBook();
        collectBook.setCollectId(book.getId());
        collectBook.setName(book.getName());
        collectBook.setIcon(book.getImg());
        collectBook.setAuthor(book.getAuthor());
        collectBook.setDesc(book.getDesc());
        collectBook.setBookType(book.getCName());
        collectBook.setFirstChapterId(book.getFirstChapterId());
        collectBook.setLastCapterId(book.getLastChapterId());
        collectBook.setLastCapterName(book.getLastChapter());
        collectBook.setStickTime("");
        collectBook.setSaveTime(String.valueOf(System.currentTimeMillis()));
        return collectBook;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.book_detail_add_shelf_bt:
                // Only a book the server described (it has a name) goes on the shelf.
                if (book.getName() != null && findShelfBook(book.getId()) == null) {
                    toCollectBook(book).save();
                    EventMessage<Object> event = new EventMessage<>();
                    event.setKey("refresh_shelf_book");
                    // Posted on the default EventBus with the key refresh_shelf_book for
                    // subscribers that hold the shelf.
                    EventBus.getDefault().post(event);
                    showShelfState();
                }
                break;
            case R.id.book_detail_read_bt:
                if (book.getName() != null) {
                    // The stored row is preferred; otherwise an unsaved copy is passed and nothing
                    // is added to the shelf.
                    CollectBook shelfBook = findShelfBook(book.getId());
                    Intent intent = new Intent(this, BookReadActivity.class);
                    intent.putExtra("collectBook", shelfBook != null ? shelfBook : toCollectBook(book));
                    ActivityNavigator.getInstance().startActivity(this, intent);
                }
                break;
            case R.id.book_detail_dir_txt:
                Intent intent = new Intent(this, BookNovelDirActivity.class);
                // Passes the current book, which may still be the id-only one if loading has not
                // finished.
                intent.putExtra("book", book);
                ActivityNavigator.getInstance().startActivity(this, intent);
                break;
            case R.id.net_tips_txt:
                load();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, so a shelf change made on another screen shows here.
        showShelfState();
        // The ad controller follows the activity lifecycle: resume, pause and destroy are each
        // forwarded.
        nativeAdListController.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        nativeAdListController.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        nativeAdListController.destroy();
    }
}
