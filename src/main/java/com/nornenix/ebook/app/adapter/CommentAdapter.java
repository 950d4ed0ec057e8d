/*
 * Renders comment rows with avatar, nickname, time, text and support count, taken from CommentItem
 * objects that wrap the SDK Comment entity. If the constructor was given a maxLines value, the
 * text is clamped to that many lines. Otherwise it collapses at six lines, and expanded state is
 * kept per comment id in expandedIds, which markExpanded fills. Reply comments carry a "[reply]"
 * prefix followed by JSON and are rendered as HTML, with the replied-to user highlighted.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.app.ImageLoader;
import com.nornenix.ebook.app.bean.CommentItem;
import com.nornenix.ebook.app.utils.NetworkUtils;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentAdapter extends RecyclerArrayAdapter<CommentItem> {

    /**
     * Zero, the default left by the one-argument constructor, selects the collapsible mode. Any
     * other value clamps every comment to that many lines with an end ellipsis.
     */
    private int maxLines;
    /**
     * Only the keys are consulted; the id is stored as the value too. This adapter only adds
     * entries, so a comment stays expanded for the adapter's lifetime.
     */
    private Map<String, String> expandedIds;
    private String zeroSupportText;

    public CommentAdapter(Context context) {
        super(context);
        expandedIds = new HashMap<>();
        zeroSupportText = ResourceUtils.getString(R.string.book_comment_star_txt);
    }

    public CommentAdapter(Context context, int maxLine) {
        super(context);
        this.maxLines = maxLine;
        expandedIds = new HashMap<>();
        zeroSupportText = ResourceUtils.getString(R.string.book_comment_star_txt);
    }

    @Override
    protected int itemViewType(int position) {
        return 0;
    }

    public void markExpanded(String commentId) {
        // Takes effect on the next bind of that comment's row; this method makes no notify call.
        expandedIds.put(commentId, commentId);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder<CommentItem>(parent, R.layout.item_comment_layout) {
            @Override
            public void bind(CommentItem data) {
                super.bind(data);
                try {
                    final Comment comment = data.getComment();
                    ImageView headImage = (ImageView) self.getView(R.id.item_comment_image);
                    ImageLoader.displayImageWithDefault(comment.passport.img_url, headImage, R.drawable.person_headimg);
                    self.setText(R.id.item_comment_username_txt, comment.passport.nickname);
                    self.setText(R.id.item_comment_time_txt, data.getCreateTime());

                    final TextView visibleMoreView = (TextView) self.getView(R.id.visible_more_view); // 展开/收回
                    final TextView contentTxt = (TextView) self.getView(R.id.item_comment_content_txt); // 评论内容
                    if (maxLines != 0) {
                        contentTxt.setMaxLines(maxLines);
                        contentTxt.setEllipsize(TextUtils.TruncateAt.END);
                    } else {
                        // comment_id is turned into a string to match the keys stored by
                        // markExpanded. An expanded comment hides the toggle and allows up to 100
                        // lines.
                        if (expandedIds.containsKey(comment.comment_id + "")) {
                            visibleMoreView.setVisibility(View.GONE);
                            contentTxt.setMaxLines(100);
                        } else {
                            contentTxt.setMaxLines(6);
                            // The line count is read in a posted runnable, so it runs after the
                            // text has been laid out rather than during bind. More than six lines
                            // shows the toggle; six or fewer hides it.
                            contentTxt.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (contentTxt.getLineCount() > 6) {
                                        visibleMoreView.setVisibility(View.VISIBLE);
                                    } else {
                                        visibleMoreView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }

                    String content = comment.content;
                    // Example:
                    // [reply]{"comment":"ok","by_reply_name":"reader","by_reply_content":"hi"}
                    // renders as ok, then //  @reader in the app normal colour, then a full-width
                    // colon and hi.
                    if (content.startsWith("[reply]")) {
                        try {
                            // The prefix is removed before parsing. If parsing fails, the catch
                            // shows this prefix-free JSON text as plain text. Missing keys come
                            // back from optString as empty strings.
                            content = content.substring("[reply]".length(), content.length());
                            JSONObject jsonObject = new JSONObject(content);
                            String by_reply_name = jsonObject.optString("by_reply_name");
                            String by_reply_content = jsonObject.optString("by_reply_content");
                            String msg = jsonObject.optString("comment");

                            StringBuilder sb = new StringBuilder();
                            sb.append(msg)
                                    .append("//  <font color='")
                                    .append(NetworkUtils.getColorString(R.color.app_normal_color))
                                    .append("'>@")
                                    .append(by_reply_name).
                                    append("</font>")
                                    .append("：")
                                    .append(by_reply_content);
                            content = sb.toString();
                            contentTxt.setText(Html.fromHtml(content));
                        } catch (Exception e) {
                            e.printStackTrace();
                            contentTxt.setText(content);
                        }
                    } else {
                        contentTxt.setText(content);
                    }

                    TextView item_comment_praise_count_txt = (TextView) self.getView(R.id.item_comment_praise_count_txt);
                    // Zero supports shows the placeholder text in the color_949494 resource. Any
                    // other count is shown as a number in color_3498DB.
                    if (comment.support_count == 0) {
                        item_comment_praise_count_txt.setText(zeroSupportText);
                        item_comment_praise_count_txt.setTextColor(ResourceUtils.getColor(R.color.color_949494));
                    } else {
                        item_comment_praise_count_txt.setText(String.valueOf(comment.support_count));
                        item_comment_praise_count_txt.setTextColor(ResourceUtils.getColor(R.color.color_3498DB));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
