/*
 * A plain data holder for one station, built from the bundled list or from a database row; only
 * the favourite flag can change after construction.
 */
package com.dorbeno.radio.radio.classes;

/**
 * One station of the "radio" table. The description holds the station's category.
 */
public class Radio {

    private int id;
    private String name;
    private String stream;
    private String description;
    private String image;
    private boolean isFavorited;

    /**
     * Leaves id at 0, description null and the favourite flag false.
     */
    public Radio(String name, String stream, String image) {
        this.name = name;
        this.stream = stream;
        this.image = image;
    }

    public Radio(int id, String name, String stream, String description, String image, boolean isFavorited) {
        this(name, stream, image);
        this.id = id;
        this.description = description;
        this.isFavorited = isFavorited;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStream() {
        return stream;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    /**
     * Changes only this object; MainActivity then passes it to DBHelperLocal.setFavorited to store
     * the change.
     */
    public void setFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }
}
