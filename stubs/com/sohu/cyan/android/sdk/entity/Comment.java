// Stand-in for the comment entity of the comment service's SDK: the fields the app reads.
package com.sohu.cyan.android.sdk.entity;

public class Comment {
    public long comment_id;
    /** Text, or "[reply]" and a JSON object {comment, by_reply_name, by_reply_content}. */
    public String content;
    public int support_count;
    public Passport passport;

    public static class Passport {
        public String nickname;
        public String img_url;
    }
}
