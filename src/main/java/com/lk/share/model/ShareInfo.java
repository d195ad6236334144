/*
 * Plain mutable holder for the text, link and image fields of one share request.
 */
package com.lk.share.model;

import java.util.ArrayList;

public class ShareInfo {
    public String title;
    public String shareInfo;
    public String link;
    public String imageUrl;
    public String imagePath;
    public ArrayList<String> imgReferences;
    /**
     * username starts as an empty string while the other fields start as null, and imgReferences
     * is left out of toString.
     */
    public String username = "";

    @Override
    public String toString() {
        return "title=" + title + ",shareInfo=" + shareInfo + ",link=" + link + ",imageUrl=" + imageUrl + ",imagePath=" + imagePath + ",username=" + username;
    }
}
