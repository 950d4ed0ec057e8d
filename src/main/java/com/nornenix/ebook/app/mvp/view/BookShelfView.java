/*
 * Callbacks a shelf presenter uses to drive the bookshelf screen: pick a list or grid layout, hand
 * over loaded or refreshed books, and show or hide toasts, loading and progress indicators.
 */
package com.nornenix.ebook.app.mvp.view;

import com.nornenix.ebook.app.bean.CollectBook;

import java.util.List;

public interface BookShelfView {

    /** Rebuilds the shelf as a list (true) or a grid (false) */
    void showShelf(boolean listMode);

    void onBooksLoaded(List<CollectBook> books);

    /** refresh true: books is the whole shelf again; false: books holds only those marked new */
    void onBooksRefreshed(List<CollectBook> books, boolean refresh);

    void showToast(String msg);

    void showLoading(String tips);

    void showProgress(String tips);

    void hideLoading();
}
