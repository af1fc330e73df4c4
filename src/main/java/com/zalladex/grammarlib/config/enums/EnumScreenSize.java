/*
 * Gives each screen size class an asset page. SMALL and NORMAL share the normal page, and LARGE
 * and XLARGE share the large one.
 */
package com.zalladex.grammarlib.config.enums;

/**
 * Screen size class of the device (AppLib.getEnumScreenSize()); it names the page in the assets
 * that the theory and math question WebViews load.
 */
public enum EnumScreenSize {

    SMALL("html/page_normal.html"),
    NORMAL("html/page_normal.html"),
    LARGE("html/page_large.html"),
    XLARGE("html/page_large.html");

    /**
     * Fixed for each constant when the enum is loaded.
     */
    private final String htmlFile;

    EnumScreenSize(String htmlFile) {
        this.htmlFile = htmlFile;
    }

    /**
     * Path of the page relative to the assets folder.
     */
    public String getHTMLFile() {
        return htmlFile;
    }
}
