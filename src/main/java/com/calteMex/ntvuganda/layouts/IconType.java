/*
 * Three icon styles, heart, thumb and star, as plain enum constants.
 */
package com.calteMex.ntvuganda.layouts;

public enum IconType {
        Heart,
        Thumb,
        Star
}
