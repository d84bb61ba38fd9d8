/*
 * Plain holder for one advert entry with a name, an icon and a package, each a string with a
 * getter and setter.
 */
package com.ixvozo.lock.ui.home.module;

public class Advert {
    private String name;
    private String icon;
    private String pack;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }
}
