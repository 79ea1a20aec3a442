package com.obsarel.langquan.dao.bean;

/**
 * A comment tag; select is its on-screen selection state.
 */
public class LabelData {
    private String label;
    /**
     * Defaults to false and changes only on screen.
     */
    private boolean select;

    public String getLabel() {
        return label;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
