package com.midavia.ehospital.data.model.me;

/** A row of the message centre's paged list: the same fields as MessageInfo. */
public class NewMessageInfo extends MessageInfo {
}
