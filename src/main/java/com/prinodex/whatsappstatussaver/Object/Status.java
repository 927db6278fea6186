/*
 * Holds a title and a file path given to the constructor, exposing them with an id through getters
 * and toString.
 */
package com.prinodex.whatsappstatussaver.Object;

public class Status {
    private int Id;
    private String Path;
    private String Title;

    public Status(String title, String path) {
        Path = path;
        Title = title;
    }

    public int getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getFilePath() {
        return Path;
    }

    @Override
    public String toString() {
        // Output starts with a space and leaves out the id, for example " Title: a Path: b".
        return " Title: " + Title
                + " Path: " + Path
                ;
    }
}
