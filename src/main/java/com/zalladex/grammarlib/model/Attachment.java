/*
 * Serializable value holding one attachment's id, markup and type, all set once in the
 * constructor.
 */
package com.zalladex.grammarlib.model;

import java.io.Serializable;

/**
 * Question attachment (HTML or SVG markup appended to the question) from tests/attachments.json.
 */
public class Attachment implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String attachment;
    private String type;

    /**
     * The Integer id is unboxed into the int field, so a null id throws NullPointerException.
     */
    public Attachment(Integer id, String attachment, String type) {
        this.id = id;
        this.attachment = attachment;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getAttachment() {
        return attachment;
    }
}
