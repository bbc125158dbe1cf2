/*
 * Tab list answer: each ResultsBean holds a tab name and an int sortNum. The class keeps the order
 * received and never sorts by sortNum.
 */
package com.midavia.ehospital.data.model.yipus;

import java.io.Serializable;
import java.util.List;

public class YiPusTabInfo implements Serializable {

    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean implements Serializable {

        private String name;
        private int sortNum;

        public String getName() {
            return name;
        }

        public int getSortNum() {
            return sortNum;
        }
    }
}
