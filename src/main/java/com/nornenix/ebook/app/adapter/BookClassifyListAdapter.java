/*
 * Binds Book items to one row layout showing cover, name, category and author, description and
 * score. Every row uses view type 0, so one holder shape serves the whole list. The score suffix
 * is read once in the constructor and appended on each bind.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.app.ImageLoader;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.BookImageView;

public class BookClassifyListAdapter extends RecyclerArrayAdapter<Book> {

    /**
     * Text appended after the numeric score, loaded once so bind does not look up the resource for
     * every row.
     */
    private String scoreSuffix;

    public BookClassifyListAdapter(Context context) {
        super(context);
        scoreSuffix = ResourceUtils.getString(R.string.book_detail_score_txt);
    }

    @Override
    protected int itemViewType(int position) {
        return 0;
    }

    @Override

    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder<Book>(parent, R.layout.item_simple_book_list_view) {
            @Override
            public void bind(Book book) {
                super.bind(book);

                // Image, text and score are bound in separate try blocks, so a failure in one,
                // such as a null field, still lets the others fill in.
                try {
                    ImageLoader.displayImageWithDefault(book.getImg(), (BookImageView) self.getView(R.id.item_simple_book_image), R.drawable.default_cover);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    self.setText(R.id.item_simple_book_name_txt,book.getName());
                    // Category and author share one line, joined by two spaces, a bar and two more
                    // spaces.
                    self.setText(R.id.item_simple_book_type_txt,book.getCName()+"  |  "+book.getAuthor());
                    self.setText(R.id.item_simple_book_simple_info_txt,book.getDesc());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 书籍的评分
                try {
                    TextView scoreTxt = (TextView) self.getView(R.id.item_simple_book_score_txt);
                    // A score of zero counts as no score and hides the view; GONE rather than
                    // INVISIBLE, so the row does not keep space for it.
                    if (book.getScore() != 0) {
                        scoreTxt.setText(String.valueOf(book.getScore()) + scoreSuffix);
                        scoreTxt.setVisibility(View.VISIBLE);
                    } else {
                        scoreTxt.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
