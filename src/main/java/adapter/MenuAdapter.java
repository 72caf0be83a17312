package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tm.alashow.ctkm.model.MenuActivity;
import tm.alashow.ctkm.saztoleg.R;

/**
 * Adapter of the drawer list: one item_menu row per MenuActivity, showing its icon and title. A
 * row's position is the item's index in the list it was built with.
 */
public class MenuAdapter extends ArrayAdapter<MenuActivity> {

    public MenuAdapter(Context context, List<MenuActivity> menuActivities) {
        super(context, R.layout.item_menu, menuActivities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_menu, parent, false);
        }

        MenuActivity menuActivity = getItem(position);
        ImageView icon = view.findViewById(R.id.menu_icon);
        TextView title = view.findViewById(R.id.menu_title);
        icon.setImageResource(menuActivity.mIconResource);
        title.setText(menuActivity.mTitle);
        return view;
    }
}
