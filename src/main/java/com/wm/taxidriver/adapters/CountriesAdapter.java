/*
 * Lists countries in a RecyclerView, each row showing the name, the dialling code and a flag
 * loaded with Picasso. filter() narrows the shown list by matching text against several fields. A
 * row tap passes the row's position to the GetMyItem callback. The shown list and the full copy
 * hold the same objects, so a caller that indexes its own list by the reported position gets the
 * tapped country.
 */
package com.wm.taxidriver.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.wm.taxidriver.R;
import com.wm.taxidriver.interfaces.GetMyItem;
import com.wm.taxidriver.response.CountryModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows countries as "name (+code)" with a flag. countries is the list on screen and is the
 * caller's own list, so filter() changes it in place. sortedData is the full set that filter()
 * rebuilds from.
 */
public class CountriesAdapter extends RecyclerView.Adapter<CountriesAdapter.CustomViewHolder> {
    private ArrayList<CountryModel> countries;
    private Activity mContext;
    private int lastPosition = -1;
    private String extension, extension1;

    /**
     * Log tag, taken from the runtime class name.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Receives the adapter position of a tapped row.
     */
    GetMyItem getMyItem;
    ArrayList<CountryModel> sortedData;

    public CountriesAdapter(Activity mContext, ArrayList<CountryModel> countries, GetMyItem getMyItem) {
        this.countries = countries;
        this.mContext = mContext;
        // The copy lets filter() clear countries without losing the originals. It holds the same
        // CountryModel objects, not copies of them.
        sortedData = new ArrayList<>();
        sortedData.addAll(countries);
        this.getMyItem = getMyItem;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_country, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, final int pos) {


        CountryModel model = countries.get(pos);
        holder.tvCountry.setText(model.getName() +" (+"+ model.getCountry_code()+")");
        // The flag URL is the fixed host with the flag_image path appended; an empty path skips
        // the Picasso load.
        if (!countries.get(pos).getFlag_image().isEmpty()) {
            Log.e(TAG, "registry image url :" + "https://www.cabservice.example/" + countries.get(pos).getFlag_image());
            Picasso.get().load("https://www.cabservice.example/" + countries.get(pos).getFlag_image()).into(holder.ivWedding);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos is the row's position in countries when it was bound, so after filter() it
                // indexes the filtered list, not sortedData.
                getMyItem.GetClickedItem(pos);
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return countries != null ? countries.size() : 0;
    }


    public void filter(String text) {
        // Both the query and each field are lower-cased with the default locale, so the match
        // ignores case.
        text = text.toLowerCase(Locale.getDefault());

        // Clearing first means the list is rebuilt from scratch on every call; because countries
        // is the caller's list, the caller sees the result too.
        countries.clear();
        if (text.length() == 0) {
            countries.addAll(sortedData);
        } else {
            // Fields are tried as id, country_code, created_at, name, status, updated_at; the
            // else-if chain adds a country at most once. For example, "ind" matching the name
            // "India" adds it once even if another field also matches. Null entries are skipped.
            for (CountryModel country : sortedData) {
                if (country != null)
                    if (country.getId().toLowerCase(Locale.getDefault())
                            .contains(text)) {
                        countries.add(country);
                    } else if (country.getCountry_code().toLowerCase(Locale.getDefault())
                            .contains(text)) {
                        countries.add(country);
                    } else if (country.getCreated_at().toLowerCase(Locale.getDefault()).contains(text))
                        countries.add(country);
                    else if (country.getName().toLowerCase(Locale.getDefault())
                            .contains(text)) {
                        countries.add(country);
                    } else if (country.getStatus().toLowerCase(Locale.getDefault())
                            .contains(text)) {
                        countries.add(country);
                    } else if (country.getUpdated_at().toLowerCase(Locale.getDefault())
                            .contains(text)) {
                        countries.add(country);
                    }
            }
        }
        notifyDataSetChanged();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected AppCompatTextView tvCountry;
        protected AppCompatImageView ivWedding;

        public CustomViewHolder(View view) {
            super(view);
            ivWedding = view.findViewById(R.id.ivWedding);
            tvCountry = view.findViewById(R.id.tvCountry);
        }
    }

    /**
     * Only the shown list is replaced; sortedData keeps the constructor's list, so a later
     * filter() rebuilds from that.
     */
    public void setData(ArrayList<CountryModel> countries) {
        this.countries = countries;
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a holder is reused only for
        // the same position.
        return position;
    }


}
