/*
 * Carries a single item id string, read and written only through its getter and setter.
 */
package com.ixvarex.remoteyun.bean;

public class DeleteJson {
    String itemId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
