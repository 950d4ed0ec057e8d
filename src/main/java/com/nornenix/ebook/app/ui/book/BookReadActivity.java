/*
 * Shows a book as horizontally paged screens and keeps the reading place. Loading waits for the
 * pager's first layout, which fixes the page size. loadBook then gets the chapter list, split from
 * the local TXT or fetched from the server. loadChapter gets one chapter's text on
 * BackgroundExecutor, cuts it with paginate and hands the pages to showPages, which merges them
 * into the flat pages list behind the adapter. onPageShown asks for the next or previous chapter
 * whenever the first or last page comes on screen. Shared lists and maps are changed only on the
 * main thread, in the done half of background.
 */
package com.nornenix.ebook.app.ui.book;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.ReadEndAdManager;
import com.nornenix.ebook.app.adapter.BookReadAdapter;
import com.nornenix.ebook.app.adapter.ChapterSourceAdapter;
import com.nornenix.ebook.app.adapter.FontAdapter;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.app.UrlBuilder;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.bean.ChapterSource;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.Footprint;
import com.nornenix.ebook.app.bean.ReadFont;
import com.nornenix.ebook.app.manager.FontManager;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.ui.activity.BookNovelDirActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ToastUtils;
import com.nornenix.ebook.app.widget.BookContentTextView;
import com.nornenix.ebook.app.widget.viewpager.RecyclerViewPager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The reader (extra "collectBook", optional "chapterId"); a local book (file type 1) reads the TXT file at collectId. */
public class BookReadActivity extends AppCompatActivity {

    /**
     * A heading is a whole line holding either 第, a number in digits or Chinese numerals and one
     * of 章节回卷, or the word chapter and an Arabic or Roman number, each followed by a short title.
     * Group 1 is that heading without the surrounding spaces. Example: the line "  第十二章 归来"
     * matches with group 1 "第十二章 归来". MULTILINE makes ^ and $ work per line, and the length caps
     * keep long text lines from counting as headings.
     */
    private static final Pattern CHAPTER_HEADING = Pattern.compile(
            "^[ \\t\\u3000]*(第[0-9零〇一二两三四五六七八九十百千万]+[章节回卷][^\\n]{0,30}|chapter[ \\t]*[0-9ivxlc]+\\b[^\\n]{0,40})[ \\t]*$",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
    /**
     * Characters per part when a TXT file has no headings; the actual cut may move forward to the
     * next line end.
     */
    private static final int LOCAL_PART_SIZE = 3000;
    private static final int REPLACE = 0;
    private static final int APPEND = 1;
    private static final int PREPEND = 2;
    private static final int RELOAD = 3;

    private CollectBook book;
    private RecyclerViewPager pager;
    private BookReadAdapter adapter;
    private View menuLayout;
    private RecyclerView panelList;
    private ChapterSourceAdapter sourceAdapter;
    private FontAdapter fontAdapter;
    /**
     * chapterIds and chapterNames are parallel: index i of both describes the same chapter, in
     * reading order.
     */
    private final List<String> chapterIds = new ArrayList<>();
    private final List<String> chapterNames = new ArrayList<>();
    /** Chapter texts had so far, kept to cut pages again. */
    private final Map<String, String> texts = new HashMap<>();
    /**
     * Every page now in the pager, chapters in reading order; adapter positions equal indexes
     * here.
     */
    private final List<BookChapter> pages = new ArrayList<>();
    /**
     * Chapter ids with a load in flight, so a page shown twice does not start the same chapter
     * twice.
     */
    private final Set<String> loading = new HashSet<>();
    /**
     * Null means the server's default source; set when a source is chosen in the panel and sent
     * with later chapter requests.
     */
    private String sourceId;
    private TextPaint paint;
    private int pageWidth;
    /**
     * Text lines per page; it stays 0 until the pager has a height, and that first real layout is
     * what starts loading.
     */
    private int pageLines;
    private String startChapterId;
    /**
     * 1-based page in startChapterId to open at; it stays 0 when a chapterId extra is given, and
     * loadBook raises that to 1.
     */
    private int startPage;
    /**
     * The end-of-book ad is asked for at most once per screen.
     */
    private boolean endAdAsked;
    /**
     * Set in onDestroy so callbacks posted by background do nothing after the screen is gone.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_read);
        book = (CollectBook) getIntent().getSerializableExtra("collectBook");
        startChapterId = getIntent().getStringExtra("chapterId");
        if (TextUtils.isEmpty(startChapterId)) {
            // With no chapter given, reading resumes from the place saveProgress last kept on the
            // shelf book.
            startChapterId = book.getReadChapterId();
            startPage = book.getReadPage();
        }
        menuLayout = findViewById(R.id.book_read_menu_layout);
        panelList = (RecyclerView) findViewById(R.id.book_read_panel_list);
        panelList.setLayoutManager(new LinearLayoutManager(this));
        sourceAdapter = new ChapterSourceAdapter(this);
        fontAdapter = new FontAdapter(this, panelList);
        // One listener serves both adapters; the list now showing decides what a tap means.
        RecyclerArrayAdapter.OnItemClickListener panelListener = new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (panelList.getAdapter() == fontAdapter) {
                    onFontTapped(fontAdapter.getItem(position));
                    return;
                }
                // A new source re-fetches the chapter on screen from it; other cached chapters
                // keep the text they already have.
                sourceId = sourceAdapter.getItem(position).getSourceId();
                showMenu(false);
                BookChapter current = currentPage();
                if (current != null) {
                    reload(current.getChapterId());
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        };
        sourceAdapter.setOnItemClickListener(panelListener);
        fontAdapter.setOnItemClickListener(panelListener);
        pager = (RecyclerViewPager) findViewById(R.id.book_read_pager);
        adapter = new BookReadAdapter(this, pager);
        pager.setAdapter(adapter);
        pager.setOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                onPageShown(newPosition);
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a page toggles the menu.
                showMenu(menuLayout.getVisibility() != View.VISIBLE);
            }
        });
        pager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs only once, on the first layout with a real height, since pageLines is
                // nonzero afterwards. Example: a 1000 px pager, 40 px info lines and 50 px text
                // lines give (1000 − 80) / 50 = 18 lines per page. The floor of TITLE_LINES + 1
                // leaves page 1 at least one text line.
                if (pageLines == 0 && v.getHeight() > 0) {
                    int padding = getResources().getDimensionPixelSize(R.dimen.read_page_padding);
                    int infoLine = getResources().getDimensionPixelSize(R.dimen.read_info_line_height);
                    paint = BookContentTextView.createTextPaint(BookReadActivity.this);
                    pageWidth = v.getWidth() - 2 * padding;
                    pageLines = Math.max(BookContentTextView.TITLE_LINES + 1,
                            (v.getHeight() - 2 * infoLine) / BookContentTextView.lineHeight(paint));
                    loadBook();
                }
            }
        });
    }

    /** The menu's android:onClick. */
    public void onMenuClick(View v) {
        if (v.getId() == R.id.book_read_menu_dir_txt) {
            openDirectory();
        } else if (v.getId() == R.id.book_read_menu_font_txt) {
            showPanel("fonts", fontAdapter, R.string.read_font_list_failed_txt);
        } else if (currentPage() == null || isLocal()) {
            ToastUtils.show(this, R.string.read_no_source_txt);
        } else {
            showPanel("book/" + Uri.encode(book.getCollectId()) + "/sources", sourceAdapter, R.string.read_no_source_txt);
        }
    }

    /** The load-failed page's reload button's android:onClick. */
    public void onReloadClick(View button) {
        // The button sits inside a page view, so its containing item view gives the adapter
        // position of the failed page.
        int position = pager.getChildAdapterPosition(pager.findContainingItemView(button));
        if (position >= 0 && position < pages.size()) {
            reload(pages.get(position).getChapterId());
        }
    }

    private boolean isLocal() {
        return book.getFileType() == 1;
    }

    private static JSONArray requestArray(String url, String key) {
        JSONObject json = BookRequestManager.requestJson(url, true, false, true);
        // Null when the request fails or the key is absent.
        return json == null ? null : json.optJSONArray(key);
    }

    /** Runs work off the main thread, then done on it (unless the screen is gone). */
    private void background(final Runnable work, final Runnable done) {
        // work runs on the shared pool; done is then posted to the main thread, where all of this
        // screen's fields are changed.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                work.run();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread after posting, so a screen destroyed while
                        // work ran gets no view updates; work itself still runs to the end.
                        if (!destroyed) {
                            done.run();
                        }
                    }
                });
            }
        });
    }

    /** Loads the chapter list, then opens the start chapter (or its load-failed page). */
    private void loadBook() {
        // Filled on the pool thread and read only in done, after work has finished. Entries are
        // {id, name, text}, with text null for remote chapters.
        final List<String[]> found = new ArrayList<>();
        background(new Runnable() {
            @Override
            public void run() {
                if (isLocal()) {
                    String text = readText(new File(book.getCollectId()));
                    if (text != null) {
                        found.addAll(splitChapters(text, book.getName()));
                    }
                } else {
                    JSONArray array = requestArray(UrlBuilder.chaptersUrl(book.getCollectId()), "chapters");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject chapter = array.optJSONObject(i);
                        found.add(new String[]{chapter.optString("chapterId"), chapter.optString("chapterName"), null});
                    }
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                chapterIds.clear();
                chapterNames.clear();
                for (String[] chapter : found) {
                    chapterIds.add(chapter[0]);
                    chapterNames.add(chapter[1]);
                    // Local chapters arrive with their text and are cached here, so loadChapter
                    // needs no request for them.
                    if (chapter[2] != null) {
                        texts.put(chapter[0], chapter[2]);
                    }
                }
                // No chapters at all (a read or network failure, or an empty file) gives one
                // failed page; its reload button then reaches loadBook again through reload.
                if (chapterIds.isEmpty()) {
                    String id = TextUtils.isEmpty(startChapterId) ? book.getFirstChapterId() : startChapterId;
                    showPages(failedPage(id == null ? "" : id, null), REPLACE, 1);
                    return;
                }
                // A saved or passed chapter not in the list falls back to the book's first
                // chapter, else to index 0, from page 1.
                if (!chapterIds.contains(startChapterId)) {
                    startChapterId = chapterIds.contains(book.getFirstChapterId()) ? book.getFirstChapterId() : chapterIds.get(0);
                    startPage = 1;
                }
                loadChapter(startChapterId, REPLACE, Math.max(1, startPage));
            }
        });
    }

    /**
     * Gets a chapter's text (kept, or from the chosen source) and pages it: REPLACE shows only them
     * at page, APPEND/PREPEND add them after/before, RELOAD puts them in place of the chapter's pages.
     */
    private void loadChapter(final String chapterId, final int mode, final int page) {
        // A chapter already loading is dropped, not queued, so the mode and page of this later
        // call are lost.
        if (!loading.add(chapterId)) {
            return;
        }
        // A one-element array lets the pool thread hand the text back to done.
        final String[] text = {texts.get(chapterId)};
        // Built on the main thread, so a source chosen later does not change a request already
        // started.
        final String url = UrlBuilder.api("book/" + Uri.encode(book.getCollectId()) + "/chapter/"
                + Uri.encode(chapterId) + (sourceId == null ? "" : "?source=" + Uri.encode(sourceId)));
        background(new Runnable() {
            @Override
            public void run() {
                // Only remote chapters without cached text are fetched; a local chapter missing
                // from texts stays null and becomes a failed page.
                if (text[0] == null && !isLocal()) {
                    JSONObject json = BookRequestManager.requestJson(url, true, false, true);
                    text[0] = json == null ? null : json.optString("content", null);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Cleared before the pages are shown, so a failed chapter can be requested again.
                loading.remove(chapterId);
                int index = chapterIds.indexOf(chapterId);
                String name = index < 0 ? null : chapterNames.get(index);
                List<BookChapter> cut;
                if (text[0] == null) {
                    cut = failedPage(chapterId, name);
                } else {
                    texts.put(chapterId, text[0]);
                    // paint, pageWidth and pageLines are set by the first layout, which runs
                    // before any load.
                    cut = paginate(book.getCollectId(), chapterId, name, text[0], paint, pageWidth, pageLines);
                }
                showPages(cut, mode, page);
            }
        });
    }

    /**
     * A single page, 1 of 1, whose only line is LOAD_FAILED; this is the load-failed page that
     * carries the reload button.
     */
    private List<BookChapter> failedPage(String chapterId, String name) {
        return Collections.singletonList(new BookChapter(book.getCollectId(), chapterId, name,
                Collections.singletonList("LOAD_FAILED"), 1, 1));
    }

    private void showPages(List<BookChapter> cut, int mode, int page) {
        // position is the index to land on after the merge.
        int position = pager.getCurrentPosition();
        if (mode == REPLACE) {
            pages.clear();
            pages.addAll(cut);
            // page is 1-based and may be past the end, as when a font change made the chapter
            // shorter: a saved page 7 of a chapter now cut into 5 pages gives position 4.
            position = Math.min(page, cut.size()) - 1;
        } else if (mode == APPEND) {
            pages.addAll(cut);
        } else if (mode == PREPEND) {
            pages.addAll(0, cut);
            // Pages inserted in front push the current one back by their count, so the reader
            // stays on the same page: at position 0 with 12 new pages, position becomes 12.
            position += cut.size();
        } else {
            // paginate and failedPage never return an empty list, so cut.get(0) always exists.
            String id = cut.get(0).getChapterId();
            int first = -1;
            // Walks backwards so removals do not shift the indexes still to visit; first ends at
            // the chapter's lowest index, where the new pages go.
            for (int i = pages.size() - 1; i >= 0; i--) {
                if (id.equals(pages.get(i).getChapterId())) {
                    pages.remove(i);
                    first = i;
                }
            }
            // The chapter is no longer in pages, as after a REPLACE cleared them meanwhile, so the
            // result is discarded.
            if (first < 0) {
                return;
            }
            pages.addAll(first, cut);
            position = first;
        }
        // The adapter gets the whole list again after every merge.
        adapter.clearItems();
        adapter.addData(pages);
        adapter.notifyDataSetChanged();
        // When the position stays the same, onPageShown is called here so the end checks also run
        // for the new pages.
        if (position != pager.getCurrentPosition()) {
            pager.scrollToPosition(position);
        } else {
            onPageShown(position);
        }
    }

    /** The page at position is on screen: keep the place, load the neighbour chapter at an end. */
    private void onPageShown(int position) {
        if (position < 0 || position >= pages.size()) {
            return;
        }
        BookChapter page = pages.get(position);
        int index = chapterIds.indexOf(page.getChapterId());
        // On the last page, the next chapter is appended. At the end of the book, on a page that
        // loaded, the end ad is asked for once.
        if (position == pages.size() - 1 && index >= 0) {
            if (index + 1 < chapterIds.size()) {
                loadChapter(chapterIds.get(index + 1), APPEND, 1);
            } else if (!page.isLoadFailed() && !endAdAsked) {
                endAdAsked = true;
                ReadEndAdManager.getInstance().showReadEndAd(this);
            }
        }
        // On the first page of a chapter that has one before it, that chapter is loaded in front;
        // a one-page chapter can trigger both loads.
        if (position == 0 && index > 0) {
            loadChapter(chapterIds.get(index - 1), PREPEND, 1);
        }
    }

    private BookChapter currentPage() {
        int position = pager.getCurrentPosition();
        return position >= 0 && position < pages.size() ? pages.get(position) : null;
    }

    private void reload(String chapterId) {
        // An empty list means the chapter list itself failed, so the whole book is loaded again.
        if (chapterIds.isEmpty()) {
            loadBook();
        } else {
            // Dropping the cached text forces a new request, from the current source.
            texts.remove(chapterId);
            loadChapter(chapterId, RELOAD, 1);
        }
    }

    /** Cuts a chapter into pages of indented lines broken at spaces; page 1 leaves room for the name. */
    public static List<BookChapter> paginate(String novelId, String chapterId, String name, String text,
                                             Paint paint, int width, int lines) {
        List<String> all = new ArrayList<>();
        // Each paragraph is trimmed of ASCII whitespace and ideographic spaces at both ends, blank
        // ones are dropped, and two ideographic spaces are put in front as indentation.
        for (String paragraph : text.split("\n")) {
            String rest = paragraph.replaceAll("^[\\s\\u3000]+|[\\s\\u3000]+$", "");
            if (rest.isEmpty()) {
                continue;
            }
            rest = "\u3000\u3000" + rest;
            while (!rest.isEmpty()) {
                // breakText gives how many leading chars fit in width; at least 1 is taken, so a
                // char wider than the page still moves on.
                int n = Math.max(1, paint.breakText(rest, true, width, null));
                // If the cut falls between two letters or digits, it moves to just after the last
                // space at or before it, so words are not split. A space at index 2 or less would
                // leave little more than the indentation and is ignored. Example: a line that
                // fills up inside "reading" ends after the space before it, and "reading" starts
                // the next line with its leading spaces removed.
                if (n < rest.length() && Character.isLetterOrDigit(rest.charAt(n))
                        && Character.isLetterOrDigit(rest.charAt(n - 1))) {
                    int space = rest.lastIndexOf(' ', n);
                    if (space > 2) {
                        n = space + 1;
                    }
                }
                all.add(rest.substring(0, n));
                rest = rest.substring(n).replaceAll("^ +", "");
            }
        }
        List<List<String>> groups = new ArrayList<>();
        int start = 0;
        // The first page holds TITLE_LINES fewer lines to leave room for the chapter name, and
        // later pages hold lines each. The do-while always makes at least one page, empty when the
        // text has no lines.
        int size = Math.max(1, lines - BookContentTextView.TITLE_LINES);
        do {
            groups.add(new ArrayList<>(all.subList(start, Math.min(all.size(), start + size))));
            start += size;
            size = lines;
        } while (start < all.size());
        List<BookChapter> pages = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            // Each page knows its 1-based number and the chapter's page count.
            pages.add(new BookChapter(novelId, chapterId, name, groups.get(i), i + 1, groups.size()));
        }
        return pages;
    }

    /**
     * A TXT file's chapters as {id, name, text}: split at headings (text before the first is named
     * after the book); without headings, parts of LOCAL_PART_SIZE characters cut at line ends.
     */
    public static List<String[]> splitChapters(String text, String bookName) {
        List<String[]> chapters = new ArrayList<>();
        Matcher m = CHAPTER_HEADING.matcher(text);
        int end = 0;
        String name = bookName;
        // Each heading closes the text before it as a chapter named by the previous heading. The
        // first chunk is named after the book and is kept only if it is not blank.
        while (m.find()) {
            String before = text.substring(end, m.start());
            if (end > 0 || !before.trim().isEmpty()) {
                // Ids are the chapter's index in the list as a string: "0", "1", and so on.
                chapters.add(new String[]{String.valueOf(chapters.size()), name, before});
            }
            name = m.group(1).trim();
            end = m.end();
        }
        // end > 0 exactly when some heading matched, since a match always ends after at least one
        // char; the text after the last heading becomes the last chapter.
        if (end > 0) {
            chapters.add(new String[]{String.valueOf(chapters.size()), name, text.substring(end)});
            return chapters;
        }
        for (int start = 0; start < text.length(); ) {
            // Without headings, the cut comes after LOCAL_PART_SIZE chars and moves forward to
            // just past the next line end if that is at most half a part further. Example: from 0
            // with a newline at 3200, the part is 0..3201; with the next newline at 5000, 2000 >
            // 1500, so the cut stays at 3000.
            int cut = Math.min(text.length(), start + LOCAL_PART_SIZE);
            int lineEnd = text.indexOf('\n', cut);
            cut = lineEnd < 0 || lineEnd - cut > LOCAL_PART_SIZE / 2 ? cut : lineEnd + 1;
            // Parts are named after the book with a 1-based number, as "Name (1)"; empty text
            // yields no chapters.
            chapters.add(new String[]{String.valueOf(chapters.size()), bookName + " (" + (chapters.size() + 1) + ")",
                    text.substring(start, cut)});
            start = cut;
        }
        return chapters;
    }

    /** A TXT file's text: UTF-8 when it decodes as such, else GBK; null when it can't be read. */
    public static String readText(File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            String text;
            try {
                // A strict decoder throws on bytes that are not valid UTF-8 instead of replacing
                // them, and that is what sends the text to GBK.
                text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException e) {
                text = new String(bytes, Charset.forName("GBK"));
            }
            // Removes byte order marks and turns CRLF and lone CR into LF, the only line break
            // that paginate and the heading pattern look for.
            return text.replace("\uFEFF", "").replace("\r\n", "\n").replace('\r', '\n');
        } catch (Exception e) {
            e.printStackTrace();
            // Any read failure gives null, which loadBook turns into an empty chapter list.
            return null;
        }
    }

    private void showMenu(boolean show) {
        menuLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // The panel is hidden whenever the menu is shown or hidden; showPanel opens it again.
        panelList.setVisibility(View.GONE);
    }

    private void openDirectory() {
        Book target = new Book();
        target.setId(book.getCollectId());
        target.setName(book.getName());
        target.setAuthor(book.getAuthor());
        target.setImg(book.getIcon());
        target.setFirstChapterId(book.getFirstChapterId());
        Intent intent = new Intent(this, BookNovelDirActivity.class);
        intent.putExtra("book", target);
        startActivity(intent);
        // the directory opens a new reader at the chapter chosen
        finish();
    }

    /** Fills the panel with the list api(path) gives: the chapter's sources or the fonts. */
    private void showPanel(final String path, final RecyclerArrayAdapter panelAdapter, final int emptyText) {
        final List<Object> found = new ArrayList<>();
        background(new Runnable() {
            @Override
            public void run() {
                // The adapter passed in decides which key is read and how the items are built.
                boolean fonts = panelAdapter == fontAdapter;
                JSONArray array = requestArray(UrlBuilder.api(path), fonts ? "fonts" : "sources");
                try {
                    if (fonts) {
                        // A failed request leaves array null; the exception this causes is caught,
                        // found stays empty and done shows emptyText.
                        found.addAll(FontManager.getInstance().parseFonts(array.toString()));
                    }
                    for (int i = 0; !fonts && i < array.length(); i++) {
                        JSONObject source = array.optJSONObject(i);
                        found.add(new ChapterSource(source.optString("sid"), source.optString("webName")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // An empty list, from a failure or an empty answer, shows the toast and leaves the
                // panel closed.
                if (found.isEmpty()) {
                    ToastUtils.show(BookReadActivity.this, emptyText);
                    return;
                }
                panelAdapter.clear();
                panelAdapter.addAll(found);
                panelList.setAdapter(panelAdapter);
                panelList.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void onFontTapped(ReadFont font) {
        FontManager fonts = FontManager.getInstance();
        if (FontManager.MORE_TITLE_ID.equals(font.getFid())) {
            return;
        }
        if (fonts.isReady(font)) {
            fonts.use(font);
            fontAdapter.notifyDataSetChanged();
            // paint is shared with paginate, so the new typeface changes how many chars fit on a
            // line.
            paint.setTypeface(fonts.getTypeface());
            BookChapter current = currentPage();
            // The current chapter is cut again from its cached text and reopened at the same page
            // number, which showPages clamps if the chapter got shorter; other chapters keep their
            // old pages.
            if (current != null && texts.containsKey(current.getChapterId())) {
                loadChapter(current.getChapterId(), REPLACE, current.getReadPage());
            }
        } else if (font.isStartDownload()) {
            // A tap on a font that is being downloaded cancels the download.
            fonts.cancel(font);
            fontAdapter.refreshTxt(font);
        } else {
            // The listener refreshes the row on each change and toasts on failure; the font is
            // applied only by a later tap, once it is ready.
            fonts.download(this, font, new FontManager.FontListener() {
                @Override
                public void onFontChanged(ReadFont changed, boolean failed) {
                    if (failed) {
                        ToastUtils.show(BookReadActivity.this, R.string.read_font_download_failed_txt);
                    }
                    fontAdapter.refreshTxt(changed);
                }
            });
        }
    }

    /** Keeps the place read on the shelf book (and tells the shelf) and leaves a footprint of the book. */
    private void saveProgress() {
        BookChapter page = currentPage();
        // Nothing is saved before a page is shown, or for a failed page without a chapter id.
        if (page == null || TextUtils.isEmpty(page.getChapterId())) {
            return;
        }
        // Both the passed book and every stored shelf row with this collectId get the place.
        book.setReadChapterId(page.getChapterId());
        book.setReadPage(page.getReadPage());
        ContentValues values = new ContentValues();
        values.put("readChapterId", page.getChapterId());
        values.put("readPage", page.getReadPage());
        DataSupport.updateAll(CollectBook.class, values, "collectId = ?", book.getCollectId());
        // Deleting before saving keeps one footprint per book, with the latest chapter name and
        // time.
        DataSupport.deleteAll(Footprint.class, "bookId = ?", book.getCollectId());
        Footprint footprint = new Footprint();
        footprint.setBookId(book.getCollectId());
        footprint.setName(book.getName());
        footprint.setAuthor(book.getAuthor());
        footprint.setIcon(book.getIcon());
        footprint.setCategory(book.getBookType());
        footprint.setContent(page.getChapterName());
        footprint.setTime(System.currentTimeMillis());
        footprint.save();
        EventMessage<Object> event = new EventMessage<>();
        // Tells the shelf to reload so it shows the new place.
        event.setKey("refresh_shelf_book");
        EventBus.getDefault().post(event);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the menu and panel; only a second press leaves.
        if (menuLayout.getVisibility() == View.VISIBLE) {
            showMenu(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.resumeAds();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.pauseAds();
        // Runs on every pause, so the place is kept when the reader leaves or the app goes to the
        // background.
        saveProgress();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that any done callback from background that runs after now
        // does nothing.
        destroyed = true;
        adapter.destroyAds();
        super.onDestroy();
    }
}
