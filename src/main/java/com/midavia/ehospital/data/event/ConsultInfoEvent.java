package com.midavia.ehospital.data.event;

/** The open consultation changed; the chat screen reloads its remaining replies. */
public class ConsultInfoEvent {
}
