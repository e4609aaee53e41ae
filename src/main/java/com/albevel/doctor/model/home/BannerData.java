/*
 * Immutable banner entry: an id, image URL, schema, remark and a local resource int, all fixed by
 * a constructor and read through getters.
 */
package com.albevel.doctor.model.home;

public class BannerData {

    private int id;
    private String imgUrl;
    private String schema;
    private String remark;
    private int localRes;

    public BannerData(int id, String imgUrl, String schema,String remark, int localRes) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.schema = schema;
        this.remark = remark;
        this.localRes = localRes;
    }

    /**
     * Short form: schema and remark become empty strings, not null.
     */
    public BannerData(int id, String imgUrl, int localRes){
        this(id, imgUrl, "", "", localRes);
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getSchema() {
        return schema;
    }

    public String getRemark() {
        return remark;
    }

    public int getLocalRes() {
        return localRes;
    }
}
