/*
 * Kinds of action button reported through OnLikeListener: like, share and comment.
 */
package com.calteMex.ntvuganda.layouts;

public enum ButtonType {
        LIKE,
        SHARE,
        COMMENT,
 }
