package com.zalvolor.picviewer;

/**
 * Class acts as a "Create List" to store information regarding each image upon its processing.
 */
public class CreateList {

    /**
     * All fields start null, and setters store whatever they receive without checks.
     */
    private String image_title;
    private String image_full_title;
    private String image_path;
    /**
     * Boxed Integer, so the id stays null until setImage_ID is called; unboxing it before then
     * throws.
     */
    private Integer image_id;

    // Getters and Setters

    public String getImage_title(){
        return image_title;
    }

    public String getImage_full_title() {
        return image_full_title;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_title(String title) {
        image_title = title;
    }

    public void setImage_full_title(String title) {this.image_full_title = title;}

    public void setImage_path(String path) {
        image_path = path;
    }

    public Integer getImage_ID() {
        return image_id;
    }

    public void setImage_ID(Integer id) {
        image_id = id;
    }

}
