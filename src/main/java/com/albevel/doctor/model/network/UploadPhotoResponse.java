/*
 * Extends Photo with an integer code, so an upload reply carries the three image URLs plus a
 * result code. getPhotoObj copies the three URLs into a plain Photo without the code, and toString
 * prints all four values.
 */
package com.albevel.doctor.model.network;

import com.albevel.doctor.model.im.Photo;

import java.io.Serializable;

public class UploadPhotoResponse extends Photo implements Serializable {

    /**
     * Never assigned in this class, so it stays 0 unless set from outside the constructor.
     */
    private int code;

    public UploadPhotoResponse(String realityUrl, String largeUrl, String thumbnailsUrl) {
        super(realityUrl, largeUrl, thumbnailsUrl);
    }

    @Override
    public String toString() {
        return "UploadPhotoResponse{" +
                "realityUrl='" + realityUrl + '\'' +
                ", largeurl='" + largeurl + '\'' +
                ", thumbnailsurl='" + thumbnailsurl + '\'' +
                ", code=" + code +
                '}';
    }

    public int getCode() {
        return code;
    }

    public Photo getPhotoObj() {
        return new Photo(realityUrl, largeurl, thumbnailsurl);
    }
}
