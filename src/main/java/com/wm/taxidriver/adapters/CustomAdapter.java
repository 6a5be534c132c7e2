/*
 * Fills a spinner-style list with one row per country result, showing its dialling code and a
 * 50×50 flag loaded with Picasso from the fixed host plus the result's flag path.
 */
package com.wm.taxidriver.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.wm.taxidriver.R;
import com.wm.taxidriver.response.CountryResponse;

import java.util.List;

public class CustomAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    private List<CountryResponse.Result> list;

    public CustomAdapter(Context ctx,List<CountryResponse.Result> countries) {
        context = ctx;
        list=countries;
        inflater = (LayoutInflater.from(ctx));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // No item object or stable id is offered; callers must read the result from their own list
        // by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is ignored, which the lint
        // suppression above allows.
        view = inflater.inflate(R.layout.country_item, null);
        ImageView icon = view.findViewById(R.id.country_flag);
        TextView names = view.findViewById(R.id.country_code);
        names.setText(list.get(i).countryCode);
        Picasso.get().load("https://www.cabservice.example/"+list.get(i).flagImage).resize(50,50).into(icon);
        return view;
    }
}
