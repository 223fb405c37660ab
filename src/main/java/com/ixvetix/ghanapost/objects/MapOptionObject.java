package com.ixvetix.ghanapost.objects;

/**
 * One row of the navigator and map choosers: a name, a description and a drawable id.
 */
public class MapOptionObject {
    private final String name;
    private final String description;
    /**
     * A drawable resource id. None of the fields can change after construction.
     */
    private final int image;

    public MapOptionObject(String name, String description, int image) {
        this.name = name;
        this.description = description;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getImage() {
        return image;
    }
}
