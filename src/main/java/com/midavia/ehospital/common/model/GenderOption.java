package com.midavia.ehospital.common.model;

public class GenderOption {

    private final String label;

    public GenderOption(String label) {
        this.label = label;
    }
}
