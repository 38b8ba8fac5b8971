/*
 * A face record with an int row id, a uid, its group id and the path of its image. groupId and
 * imagePath have setters only, so this class cannot read them back.
 */
package com.evsabex.ismartandroid2.model;

/**
 * A face stored for recognition (table face).
 */
public class FaceModel {
    private int id;
    private String uid;
    private String groupId;
    private String imagePath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
