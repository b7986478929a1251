package com.cyvatix.heartrate.item;

/**
 * One row of the settings list (the id is its position, which the list already gives): its icon and title (resource ids), a short text
 * shown beside the title, and the arrow icon.
 */
public class SettingModel {
    /**
     * icon, title and go are resource ids, not text; time is the short text shown beside the
     * title.
     */
    private int icon;
    private int title;
    private String time;
    private int go;

    public SettingModel(int id, int icon, int title, String time, int go) {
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
