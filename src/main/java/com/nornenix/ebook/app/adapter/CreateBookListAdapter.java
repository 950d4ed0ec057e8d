/*
 * Binds candidate books for building a book list. Each row has a cover, name, author, latest
 * chapter or category, and an editable intro field. The text typed for each book lives in
 * inputTexts keyed by book id, not in the row views, so it survives scrolling and view recycling.
 * bindData keeps one TextWatcher per EditText, held in a view tag, and moves it from the old book
 * to the new one. A non-empty filterText shows or hides a label on each row by comparing it with
 * the book's image string.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.app.ImageLoader;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.BookImageView;
import com.nornenix.ebook.app.widget.labelview.LabelView;

import java.util.HashMap;
import java.util.Map;

public class CreateBookListAdapter extends BaseRecyclerAdapter<Book> {

    private String filterText;
    /**
     * Intro text per book id. An id with no entry reads as empty through getInputText.
     */
    private Map<String, String> inputTexts;
    private String authorLabel;
    private String updatedPrefix;

    public CreateBookListAdapter(Context context) {
        super(context);
        inputTexts = new HashMap<>();
        authorLabel = ResourceUtils.getString(R.string.author_txt);
        updatedPrefix = ResourceUtils.getString(R.string.newest_hint_txt);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_create_booklist_view;
    }

    @Override
    public void bindData(BaseViewHolder holder, int position, Book data) {
        LabelView labelView = (LabelView) holder.getView(R.id.item_cover_image);
        if (!TextUtils.isEmpty(filterText)) {
            // The label shows when either string contains the other. Example: filter "abc" against
            // image "ab" gives "abc".contains("ab") true, so the label shows. When the filter is
            // empty or null, the label's visibility is left untouched.
            boolean hidden = !filterText.contains(data.getImg()) && !data.getImg().contains(filterText);
            labelView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }

        try {
            ImageLoader.displayImageWithDefault(data.getImg(), (BookImageView) holder.getView(R.id.item_simple_book_image), R.drawable.default_cover);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            holder.setText(R.id.item_simple_book_name_txt, data.getName());
            holder.setText(R.id.item_simple_book_type_txt, authorLabel + data.getAuthor());
            // With no latest chapter, the line falls back to the category name and the updated
            // prefix is not used.
            if (!TextUtils.isEmpty(data.getLastChapter())) {
                holder.setText(R.id.item_simple_book_simple_info_txt, updatedPrefix + data.getLastChapter());
            } else {
                holder.setText(R.id.item_simple_book_simple_info_txt, data.getCName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView cancelImage = (ImageView) holder.getView(R.id.item_create_cancel_input_image);
        EditText editText = (EditText) holder.getView(R.id.item_create_element_intro_txt);
        // A recycled view still carries the watcher of its previous book; drop it first
        Object oldWatcher = editText.getTag(R.id.item_create_element_intro_txt);
        if (oldWatcher instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        // setText runs after the old watcher is removed and before the new one is attached.
        // Loading the stored text therefore does not write into another book's entry; the cancel
        // icon is set from it here.
        editText.setText(getInputText(data.getId()));
        cancelImage.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
        InputWatcher watcher = new InputWatcher(data.getId(), cancelImage);
        editText.addTextChangedListener(watcher);
        // The tag is keyed by the EditText's own id, which is the slot read back at the start of
        // the next bind.
        editText.setTag(R.id.item_create_element_intro_txt, watcher);
    }

    /**
     * Makes no rebind; rows take the new filter on their next bind.
     */
    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    /**
     * Returns the stored text, or "" when the id has no entry. A null stored through setInputText
     * comes back as null.
     */
    public String getInputText(String id) {
        if (inputTexts.containsKey(id)) {
            return inputTexts.get(id);
        }
        return "";
    }

    public void setInputText(String id, String text) {
        inputTexts.put(id, text);
    }

    /**
     * After removal, that book's field shows empty on its next bind.
     */
    public void removeInputText(String id) {
        inputTexts.remove(id);
    }

    /**
     * Tied to one book id and one cancel icon. Each change copies the whole current text into
     * inputTexts and shows the cancel icon only while the text is non-empty.
     */
    private class InputWatcher implements TextWatcher {

        private String id;
        private ImageView cancelImage;

        public InputWatcher(String id, ImageView cancelImage) {
            this.id = id;
            this.cancelImage = cancelImage;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setInputText(id, s.toString());
            cancelImage.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
