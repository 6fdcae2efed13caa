/*
 * Event posted on EventBus by CommentAdapter. It carries a tag, a cloned CommentBoList and the
 * adapter that posted it. The constructor leaves text null.
 */
package com.solbeno.chaofood.bean;

import com.solbeno.chaofood.activity.adapter.CommentAdapter;

import java.io.Serializable;

public class EventBusBean implements Serializable {

    public String tag;
    public CommentBoList bean;
    public CommentAdapter adapter;
    public String text;

    public EventBusBean(String tag, CommentBoList bean, CommentAdapter adapter) {
        this.tag = tag;
        this.bean = bean;
        this.adapter = adapter;

    }

    private static final long serialVersionUID = 14555523223L;
}
