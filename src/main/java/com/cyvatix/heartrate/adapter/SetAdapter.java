/*
 * Shows a list of settings rows, each filled from a SettingModel with an icon, a title, a time
 * text and a trailing image.
 */
package com.cyvatix.heartrate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatix.heartrate.R;
import com.cyvatix.heartrate.item.SettingModel;

import java.util.List;

public class SetAdapter extends ArrayAdapter{
    public SetAdapter(Context context, int resource, List<SettingModel> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingModel settingModel = (SettingModel) getItem(position);
        // Every call inflates a new row; convertView is never reused, so each row's views are
        // built from scratch on each bind.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.set_item,null);
       ImageView icon = view.findViewById(R.id.set_icon);
       TextView title = view.findViewById(R.id.set_title);
       TextView time = view.findViewById(R.id.set_text_time);
       ImageView go =  view.findViewById(R.id.set_go);
       icon.setImageResource(settingModel.getIcon());
       title.setText(settingModel.getTitle());
       time.setText(settingModel.getTime());
       go.setImageResource(settingModel.getGo());
       return view;
    }
}
