package model;

import java.util.ArrayList;

/**
 * The recent search keywords, newest first, stored as JSON (Gson) in files/searchRecent.txt.
 */
public class SearchHistory {
    private ArrayList<String> keywords = new ArrayList<>();

    public SearchHistory() {
    }

    public ArrayList<String> getKeywords() {
        return keywords;
    }
}
