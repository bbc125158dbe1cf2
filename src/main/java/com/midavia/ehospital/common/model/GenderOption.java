package com.midavia.ehospital.common.model;

public class GenderOption {

    public GenderOption(String label) {
        // nothing reads the label
    }
}
