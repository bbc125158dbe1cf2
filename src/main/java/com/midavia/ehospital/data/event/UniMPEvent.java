package com.midavia.ehospital.data.event;

import java.io.Serializable;

/** An event for or from the mini-program, sent in broadcasts; its object is kept as JSON text. */
public class UniMPEvent implements Serializable {

    private final String event;
    private final String object;

    private UniMPEvent(String event, Object object) {
        this.event = event;
        this.object = object == null ? null : object.toString();
    }

    public static UniMPEvent getNewInstance(String event, Object object) {
        return new UniMPEvent(event, object);
    }

    public String getEvent() {
        return event;
    }

    public Object getObject() {
        return object;
    }
}
