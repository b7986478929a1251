package com.cyvatix.heartrate.item;

/**
 * One row of the settings list: its position id, icon and title (resource ids), a short text
 * shown beside the title, and the arrow icon.
 */
public class SettingModel {
    private int id;
    private int icon;
    private int title;
    private String time;
    private int go;

    public SettingModel(int id, int icon, int title, String time, int go) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.time = time;
        this.go = go;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public int getGo() {
        return go;
    }
}
