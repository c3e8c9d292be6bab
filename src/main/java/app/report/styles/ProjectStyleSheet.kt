/*
 * Holds the CSS for the project report as one style block: full-width rows and images, floated
 * columns, half-width large-2 columns, and a page break for printing.
 */
package app.report.styles

object ProjectStyleSheet {
    /**
     * .column spans 100% by default and .large-2 narrows it to 50%, so two large-2 columns fill
     * one row. box-sizing: border-box keeps the .9375rem side paddings inside that width. In
     * print, every .project-footer forces a page break after itself, so whatever follows a footer
     * starts on a new sheet.
     */
    @JvmField
    val styleProvider: () -> String = {
        "<style>\n" +
                "                 body{\n" +
                "                    font-family: Roboto, sans serif;\n" +
                "                }\n" +
                "                 h2{\n" +
                "                     border-bottom:1px solid gray;\n" +
                "                     clear: left;\n" +
                "                }\n" +
                "                 .project-img{\n" +
                "                     width: 100%;\n" +
                "                     height: auto;\n" +
                "                     margin-left: auto;\n" +
                "                     margin-right: auto;\n" +
                "                }\n" +
                "                 .row{\n" +
                "                     width: 100%;\n" +
                "                     margin-right: auto;\n" +
                "                     margin-left: auto;\n" +
                "                }\n" +
                "                 .column{\n" +
                "                     width: 100%;\n" +
                "                     float: left;\n" +
                "                     padding-left: .9375rem;\n" +
                "                     padding-right: .9375rem;\n" +
                "                     box-sizing: border-box;\n" +
                "                }\n" +
                "                 .large-2{\n" +
                "                     width: 50%;\n" +
                "                }\n" +
                "                 @media print{\n" +
                "                     .project-footer {\n" +
                "                         page-break-after: always;\n" +
                "                    }\n" +
                "                }\n" +
                "        </style>"
    }
}
