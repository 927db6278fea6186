/*
 * Holds a title and a file path, both set once by the constructor and read back through getters
 * and toString.
 */
package com.prinodex.whatsappstatussaver.Object;

public class SavedStatuses {
    private String Path;
    private String Title;

    /**
     * Takes the title first, then the path.
     */
    public SavedStatuses(String title, String path) {
        Path = path;
        Title = title;
    }

    public String getTitle() {
        return Title;
    }

    public String getFilePath() {
        return Path;
    }

    @Override
    public String toString() {
        return " Title: " + Title
                + " Path: " + Path
                ;
    }
}
