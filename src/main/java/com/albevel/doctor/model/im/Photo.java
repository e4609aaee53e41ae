/*
 * Holds three image URL strings (realityUrl, largeurl, thumbnailsurl), set once by the
 * constructor. SessionMessage decodes photo message content into this class and uses
 * thumbnailsurl.
 */
package com.albevel.doctor.model.im;

import java.io.Serializable;

public class Photo implements Serializable {

    /**
     * Protected, so subclasses and classes in this package can change them even though there are
     * no setters.
     */
    protected String realityUrl;
    protected String largeurl;
    protected String thumbnailsurl;

    public Photo(String realityUrl, String largeurl, String thumbnailsurl) {
        this.realityUrl = realityUrl;
        this.largeurl = largeurl;
        this.thumbnailsurl = thumbnailsurl;
    }

    @Override
    public String toString() {
        return "Photo{" +
                "realityUrl='" + realityUrl + '\'' +
                ", largeurl='" + largeurl + '\'' +
                ", thumbnailsurl='" + thumbnailsurl + '\'' +
                '}';
    }

    public String getRealityUrl() {
        return realityUrl;
    }

    public String getLargeurl() {
        return largeurl;
    }

    public String getThumbnailsurl() {
        return thumbnailsurl;
    }
}
