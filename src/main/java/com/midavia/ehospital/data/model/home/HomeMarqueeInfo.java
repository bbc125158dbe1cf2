package com.midavia.ehospital.data.model.home;

import java.io.Serializable;
import java.util.List;

/** Answer of the marquee list; its code comes as text. */
public class HomeMarqueeInfo implements Serializable {

    public String code;
    public List<DataBean> data;

    public static class DataBean implements Serializable {

        public String content;

        /** The marquee shows an item by its text. */
        @Override
        public String toString() {
            return content;
        }
    }
}
