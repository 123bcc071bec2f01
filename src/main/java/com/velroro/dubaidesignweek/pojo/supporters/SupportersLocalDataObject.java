/*
 * Plain holder, filled only through its setters, for one supporters section and the items that
 * belong to it. Its id, sortOrder, title and bgColor match those of a section in the paged reply,
 * and its items are the paged reply's Item objects.
 */
package com.velroro.dubaidesignweek.pojo.supporters;

import java.util.ArrayList;

/**
 * One supporters section as the screen keeps it: the section's fields and the items gathered for
 * it across pages. Built locally, never parsed.
 */
public class SupportersLocalDataObject {

    private String id;
    /**
     * Boxed, so it is null until set, and unboxing it for sorting before then throws.
     */
    private Integer sortOrder;
    private String title;
    private String bgColor;
    /**
     * Stores the very list given to setItems without copying it, so items added to that list later
     * show up here too.
     */
    private ArrayList<SupportersPageResponseDataObject.Item> items;

    public String getBgColor() {
        return bgColor;
    }

    public String getId() {
        return id;
    }

    public ArrayList<SupportersPageResponseDataObject.Item> getItems() {
        return items;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItems(ArrayList<SupportersPageResponseDataObject.Item> items) {
        this.items = items;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
