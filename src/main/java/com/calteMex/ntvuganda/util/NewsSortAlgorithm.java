package com.calteMex.ntvuganda.util;

import com.calteMex.ntvuganda.model.NewsItem;

import java.util.Comparator;

/**
 * Orders a list of stories newest first. Anything else in the list (an advert) goes after the
 * stories, keeping its order.
 */
public class NewsSortAlgorithm implements Comparator<Object> {

    @Override
    public int compare(Object lhs, Object rhs) {
        boolean lhsIsNews = lhs instanceof NewsItem;
        boolean rhsIsNews = rhs instanceof NewsItem;
        if (lhsIsNews && rhsIsNews) {
            long lhsDate = ((NewsItem) lhs).getPubDate();
            long rhsDate = ((NewsItem) rhs).getPubDate();
            return lhsDate > rhsDate ? -1 : (lhsDate < rhsDate ? 1 : 0);
        }
        if (lhsIsNews == rhsIsNews) {
            return 0;
        }
        return lhsIsNews ? -1 : 1;
    }
}
