/*
 * Function layout answer: a flat commonList of HomeFunctionInfo, and a groupList whose
 * GroupListBean entries each pair a group name with its FunctionConfsInfo items. Either list is
 * null when never filled.
 */
package com.midavia.ehospital.data.model.home;

import java.io.Serializable;
import java.util.List;

public class HomeGroupListInfo implements Serializable {

    private List<HomeFunctionInfo> commonList;
    private List<GroupListBean> groupList;

    public List<HomeFunctionInfo> getCommonList() {
        return commonList;
    }

    public List<GroupListBean> getGroupList() {
        return groupList;
    }

    /**
     * Static nested class, so it needs no outer instance and can be created and serialised on its
     * own.
     */
    public static class GroupListBean implements Serializable {

        private String funcGroupName;
        private List<FunctionConfsInfo> functionConfs;

        public String getFuncGroupName() {
            return funcGroupName;
        }

        public List<FunctionConfsInfo> getFunctionConfs() {
            return functionConfs;
        }
    }
}
