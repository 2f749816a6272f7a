/*
 * Callback contract for requesting further articles for one category name.
 */
package com.calteMex.ntvuganda.interfaces;

public interface LoadMoreStories {
    void loadMoreArticles(String category);
}
