package com.obsarel.langquan.dao.bean;

import java.util.List;

/**
 * Product category of addons/unishop/category/all, with its child categories.
 * choose is only the highlight state of the category list on screen.
 */
public class CategoryEntity {
    private String name;
    /**
     * Null when the reply has no child list, because no default is set.
     */
    private List<ChildBean> child;
    /**
     * Defaults to false; only the screen changes it.
     */
    private boolean choose;

    public String getName() {
        return name;
    }

    public List<ChildBean> getChild() {
        return child;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    /**
     * Sub-category; pid is the parent category id.
     */
    public static class ChildBean {
        /**
         * Ids are strings, so compare them with equals, not ==.
         */
        private String id;
        private String pid;
        private String name;
        private String image;

        public String getId() {
            return id;
        }

        public String getPid() {
            return pid;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }
}
