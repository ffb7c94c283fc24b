/*
 * Carries a stored object's attributes from a session's getAttr to the reply: size, creation and
 * modification times, user metadata, checksum and content type. It only holds values, so a field
 * the session leaves unset stays 0 or null.
 */
package com.i2.dto.grpc.mode;

import java.util.Map;

/**
 * The attributes of a stored object.
 */
public class ObjectAttr {
    private long size;
    private long createTime;
    private long modifyTime;
    /**
     * The tests expect metadata set through setFileAttr to come back here under the same key.
     */
    private Map<String, String> userMetadata;
    private String checksum;
    private String contentType;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Map<String, String> getUserMetadata() {
        return userMetadata;
    }

    public void setUserMetadata(Map<String, String> userMetadata) {
        this.userMetadata = userMetadata;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
