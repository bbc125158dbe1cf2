package com.midavia.ehospital.data.bus;

/** A consultation was refilled (posted when the mini-program reports an unpaid refill). */
public class RefillEvent {
}
