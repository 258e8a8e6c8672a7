/*
 * Holds two int values, imgId and nameId, behind plain getters and setters; both start at 0 and
 * nothing checks them.
 */
package com.sytanex.android.data.object;

public class ArtNameObject {


    private int imgId;
    private int nameId;

    public int getImgId() {
        return imgId;
    }

    public int getNameId() {
        return nameId;
    }

    public void setImgId(int IdRecource) {
        this.imgId = IdRecource;
    }

    public void setNameId(int IdRecource) {
        this.nameId = IdRecource;
    }


}
