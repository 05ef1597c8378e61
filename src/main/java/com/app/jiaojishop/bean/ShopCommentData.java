/*
 * One page of comments from CommentApi.getCommentmcl, each comment carrying its images and
 * replies.
 */
package com.app.jiaojishop.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One page of the shop's comments. */
public class ShopCommentData {
    /**
     * Starts empty, so a page without comments gives an empty list rather than null.
     */
    public List<Entity> commentList = new ArrayList<>();

    public List<Entity> getCommentList() {
        return commentList;
    }

    /**
     * Serializable, which needs every field type, including Reply and the ArrayList of images, to
     * be Serializable too.
     */
    public static class Entity implements Serializable {
        public long id;
        public String userId;
        public String userName;
        public String userAvatar;
        /** 10-point score */
        public int score;
        public String content;
        public String date;
        /** comma-separated */
        public String tags;
        /**
         * Declared as ArrayList, unlike replies, and has no initial value, so it is null when the
         * answer carries no images.
         */
        public ArrayList<String> images;
        public List<Reply> replies = new ArrayList<>();

        public long getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public int getScore() {
            return score;
        }

        public String getContent() {
            return content;
        }

        public String getDate() {
            return date;
        }

        public List<String> getImages() {
            return images;
        }

        public List<Reply> getReplies() {
            return replies;
        }
    }
}
