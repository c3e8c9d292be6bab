/*
 * Two kinds of home slide, with no mapping to or from text.
 */
package com.talrerel.quadenix.core.model.enums.home_slides

/** What a home slide shows: a home page or a trend. */
enum class HomeSlideType {
    HOMEPAGE,
    TREND,
}
