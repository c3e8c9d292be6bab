/*
 * Turns the furniture check buckets into a standalone UTF-8 HTML page. Four lists are checked in a
 * fixed order: roomNodes, itemNodes, summaries and standNodes. Each non-empty list gets a heading
 * followed by one entry per element, and an empty list adds nothing. A no-problem heading appears
 * only when no list wrote anything.
 */
package app.configuration.export

import app.catalog.tasks.FurnitureLoader
import app.text.util.HtmlFormatter
import io.reactivex.rxjava3.functions.Function

/**
 * Builds an HTML report from the furniture check results.
 */
object ReportHtmlBuilder : Function<FurnitureLoader.ResultBuckets, String> {
    override fun apply(
        `object`: FurnitureLoader.ResultBuckets,
    ): String {
        // 2000 is only the starting capacity; the builder grows as needed.
        val stringBuilder = StringBuilder(2000)
        stringBuilder.append(
            """<!DOCTYPE html>
<html><head>
<meta charset="UTF-8">
</head>
<body>"""
        )
        // Every section that writes entries clears this flag, so it stays true only if all four
        // lists are empty.
        var noProblems = true

        if (!`object`!!.roomNodes.isEmpty()) {
            HtmlFormatter.appendHeading3(stringBuilder, "Meubles sans structure associee", true)
            for (roomNode in `object`.roomNodes) {
                stringBuilder.append(roomNode.id).append(" - ")
                // A link opens only for a positive categoryId, and the close uses the same test,
                // so the tags stay paired. Example: id 12 with categoryId 3 gives "12 - " and then
                // a link built from catalog 3 and furniture 12; with categoryId 0, the same text
                // is written plain.
                if (roomNode.categoryId > 0L) {
                    stringBuilder
                        .append("<a target=\"_blank\" href=\"https://backoffice.example/admin/catalogs/")
                        .append(roomNode.categoryId)
                        .append("/furnitures/")
                        .append(roomNode.id)
                        .append("\">")
                }
                // The entry text is the reference, then the imageUrl in parentheses.
                stringBuilder
                    .append(roomNode.reference)
                    .append(" ( Ref : ")
                    .append(roomNode.imageUrl)
                    .append(")")
                if (roomNode.categoryId > 0L) {
                    stringBuilder.append("</a>")
                }
                // Every entry in all four sections ends with appendLineBreak and then a literal
                // break tag.
                HtmlFormatter.appendLineBreak(stringBuilder, true)
                stringBuilder.append("<br/>")
            }
            noProblems = false
        }
        // Uses the same entry layout as the first section, applied to itemNodes.
        if (!`object`.itemNodes.isEmpty()) {
            HtmlFormatter.appendHeading3(stringBuilder, "Meubles sans theme par defaut", true)
            for (itemNode in `object`.itemNodes) {
                stringBuilder.append(itemNode.id).append(" - ")
                if (itemNode.categoryId > 0L) {
                    stringBuilder
                        .append("<a target=\"_blank\" href=\"https://backoffice.example/admin/catalogs/")
                        .append(itemNode.categoryId)
                        .append("/furnitures/")
                        .append(itemNode.id)
                        .append("\">")
                }
                stringBuilder
                    .append(itemNode.reference)
                    .append(" ( Ref : ")
                    .append(itemNode.imageUrl)
                    .append(")")
                if (itemNode.categoryId > 0L) {
                    stringBuilder.append("</a>")
                }
                HtmlFormatter.appendLineBreak(stringBuilder, true)
                stringBuilder.append("<br/>")
            }
            noProblems = false
        }
        // Theme entries gate both optional links on a positive sortRank. That same sortRank also
        // fills the catalog segment of the second link. Example: id 7, parentId 4 and sortRank 2
        // give "7 - ", the label linked from dressing 4 and theme 7, " -- ", and the caption
        // linked from catalog 2 and dressing 4. With sortRank 0, both parts are plain.
        if (!`object`.summaries.isEmpty()) {
            HtmlFormatter.appendHeading3(stringBuilder, "Themes sans coloris selectionnes", true)
            for (summary in `object`.summaries) {
                stringBuilder.append(summary.id).append(" - ")
                if (summary.sortRank > 0L) {
                    stringBuilder
                        .append("<a target=\"_blank\" href=\"https://backoffice.example/admin/dressings/")
                        .append(summary.parentId)
                        .append("/themes/")
                        .append(summary.id)
                        .append("\">")
                }
                stringBuilder.append(summary.label)
                if (summary.sortRank > 0L) {
                    stringBuilder.append("</a>")
                }
                stringBuilder.append(" -- ")
                if (summary.sortRank > 0L) {
                    stringBuilder
                        .append("<a target=\"_blank\" href=\"https://backoffice.example/admin/catalogs/")
                        .append(summary.sortRank)
                        .append("/dressings/")
                        .append(summary.parentId)
                        .append("\">")
                }
                stringBuilder
                    .append(" Habillage du theme (").append(summary.parentId).append(")")
                if (summary.sortRank > 0L) {
                    stringBuilder.append("</a>")
                }
                HtmlFormatter.appendLineBreak(stringBuilder, true)
                stringBuilder.append("<br/>")
            }
            noProblems = false
        }
        // The last section uses the furniture entry layout again, for standNodes.
        if (!`object`.standNodes.isEmpty()) {
            HtmlFormatter.appendHeading3(
                stringBuilder,
                "Meubles sans matching Ecolix sur le theme par defaut",
                true
            )
            for (standNode in `object`.standNodes) {
                stringBuilder.append(standNode.id).append(" - ")
                if (standNode.categoryId > 0L) {
                    stringBuilder
                        .append("<a target=\"_blank\" href=\"https://backoffice.example/admin/catalogs/")
                        .append(standNode.categoryId)
                        .append("/furnitures/")
                        .append(standNode.id)
                        .append("\">")
                }
                stringBuilder
                    .append(standNode.reference)
                    .append(" ( Ref : ")
                    .append(standNode.imageUrl)
                    .append(")")
                if (standNode.categoryId > 0L) {
                    stringBuilder.append("</a>")
                }
                HtmlFormatter.appendLineBreak(stringBuilder, true)
                stringBuilder.append("<br/>")
            }
            noProblems = false
        }
        // True only when nothing was written, so the body then holds just this heading.
        if (noProblems) {
            HtmlFormatter.appendHeading3(stringBuilder, "Aucun probleme detecte", true)
        }
        stringBuilder.append("</body>\n</html>")
        return stringBuilder.toString()
    }
}
