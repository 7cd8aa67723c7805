/*
 * Adapts a list of OrderView rows to a list widget. ArrayAdapter stores and indexes the items, and
 * getView fills one row per position with that item's name, quantity and price strings.
 */
package cordova.plugin.iminpos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import capacitor.android.plugins.R;

import java.util.ArrayList;

/**
 * Binds each order's name, quantity and price into the row layout.
 */
public class OrderListAdapter extends ArrayAdapter<OrderView> {
    private final int layoutId;

    public OrderListAdapter(Context context, int layoutId, ArrayList<OrderView> orders) {
        super(context, layoutId, orders);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row from the list is reused when one is offered, and the layout is inflated
        // only otherwise. The inflate call passes false for attachToRoot because the list attaches
        // the returned row to parent itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        // setText receives the quantity and price strings as they are, so they must already be
        // formatted for display.
        OrderView order = getItem(position);
        ((TextView) row.findViewById(R.id.orderName)).setText(order.getName());
        ((TextView) row.findViewById(R.id.orderQuantity)).setText(order.getQuantity());
        ((TextView) row.findViewById(R.id.orderPrice)).setText(order.getPrice());
        return row;
    }
}
