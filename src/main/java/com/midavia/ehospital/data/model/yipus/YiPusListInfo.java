/*
 * Result list: each ResultsBean carries id, title, description, link, cover URL and dataType as
 * read-only strings. getResults hands back the field itself, not a copy, and gives null when the
 * answer had no results.
 */
package com.midavia.ehospital.data.model.yipus;

import java.io.Serializable;
import java.util.List;

public class YiPusListInfo implements Serializable {

    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    /**
     * Static nested class, so entries serialise without an outer YiPusListInfo.
     */
    public static class ResultsBean implements Serializable {

        private String id;
        private String title;
        private String description;
        private String link;
        private String coverUrl;
        /** "video", "picture-text" or "link". */
        private String dataType;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getLink() {
            return link;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getDataType() {
            return dataType;
        }
    }
}
