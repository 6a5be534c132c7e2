/*
 * Shows the driver's past trips in a RecyclerView: the rider's photo and first name, a status
 * label chosen from the numeric status, the fare from the first payment, the vehicle, the booking
 * time and the destination. The context captured when a holder is created serves both binding and
 * the "need help" button. That button looks up the tapped trip's id and opens a mail chooser
 * addressed to support with the booking id in the body.
 */
package com.wm.taxidriver.adapters;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wm.taxidriver.R;
import com.wm.taxidriver.Utils.CommonMethod;
import com.wm.taxidriver.response.TripHistoryResponse;

import java.util.List;

public class TripHistoryAdapter extends RecyclerView.Adapter<TripHistoryAdapter.ViewHolder> {
    private List<TripHistoryResponse.Result> list;
    private Context context;

    public TripHistoryAdapter(List<TripHistoryResponse.Result> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_history_adapter
                , parent, false);
        // Taken from the first inflated view; onBindViewHolder and openEmailChooser use it, and a
        // holder is always created before it is bound.
        context = view.getContext();
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TripHistoryResponse.Result response = list.get(position);
        // With no user attached, the photo and name are left as the recycled row had them.
        if(response.users != null){
            CommonMethod.loadImageResized("https://www.cabservice.example/" + response.users.userImage,
                    holder.image);

            holder.name.setText(response.users.firstName);
        }
        // Status 2 is shown as cancelled with payment details hidden. Statuses 5, 6 and 7 are
        // shown as success. Any other value shows no label and hides the payment details, so a
        // recycled row keeps nothing of the trip it showed before.
        if(response.status==2)
        {
            holder.status.setText(context.getString(R.string.cancelled));
            holder.status.setTextColor(context.getResources().getColor(R.color.red));
            holder.payment_image.setVisibility(View.GONE);
            holder.amount_layout.setVisibility(View.GONE);
        }
        else if(response.status==5||response.status==6||response.status==7)
        {
            holder.payment_image.setVisibility(View.VISIBLE);
            holder.amount_layout.setVisibility(View.VISIBLE);
            holder.status.setText(context.getString(R.string.success));
            holder.status.setTextColor(context.getResources().getColor(R.color.green));

            // Only the first payment's amount is shown; with an empty list the amount text is not
            // changed.
            if(response.payments.size()!=0){
                String amount = response.payments.get(0).amount;
                holder.amount.setText(context.getString(R.string.euro).concat(amount));
            }
        }
        else
        {
            holder.status.setText("");
            holder.payment_image.setVisibility(View.GONE);
            holder.amount_layout.setVisibility(View.GONE);
        }
        // Every "null" substring is replaced with placeholder text; a taxi_name of "null" shows
        // "Audi" and a taxi_number of "null" shows "001".
        holder.vichle_name.setText(response.taxi_name.replace("null", "Audi") + " " +
                response.taxi_number.replace("null","001"));
        // Shown as the converted booking date, a comma, then the booking time as received.
        holder.time.setText(CommonMethod.convertDate(response.dateOfBooking)+","+response.timeOfBooking);

        holder.address.setText(response.destination);


    }


    /**
     * Writes the euro string followed by fare_distance only when fare_time is smaller; for example
     * 3.0 and 5.5 write 5.5, while equal or larger fare_time leaves the view as it was.
     */
    private void getAmount(double fare_time, double fare_distance, TextView amount) {
            if( Double.compare(fare_time,fare_distance)<0){
            amount.setText(context.getString(R.string.euro).concat(String.valueOf(fare_distance)));
            Log.e("Status :","fare_time is Less than fare_distance");

        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image,payment_image;
        TextView name, status, vichle_name, time, address, amount, payment_type, btn_need_help;

        LinearLayout amount_layout;

        ViewHolder(@NonNull View view) {
            super(view);
            image = view.findViewById(R.id.image);
            payment_image = view.findViewById(R.id.payment_image);
            name = view.findViewById(R.id.name);
            status = view.findViewById(R.id.status);
            vichle_name = view.findViewById(R.id.vichle_name);
            time = view.findViewById(R.id.time);
            address = view.findViewById(R.id.address);
            amount = view.findViewById(R.id.amount);
            payment_type = view.findViewById(R.id.payment_type);
            btn_need_help = view.findViewById(R.id.btn_need_help);
            amount_layout = view.findViewById(R.id.amount_layout);
            btn_need_help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the booking matches the row as it is
                    // now bound.
                    TripHistoryResponse.Result bookingHistory = list.get(getAdapterPosition());
                    Integer bookingId = bookingHistory.id;
                    openEmailChooser(bookingId);
                }
            });
        }
    }

    /**
     * Builds a SEND intent with fixed support addresses, subject and a body carrying the booking
     * id, limited to the Gmail package; if no activity can take it, the exception is printed and
     * nothing else happens.
     */
    private void openEmailChooser(Integer bookingId) {
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent .putExtra(Intent.EXTRA_EMAIL, new String[]{"support@cabservice.example"});
            emailIntent.putExtra(Intent.EXTRA_CC, new String[]{"support@cabservice.example"});
            emailIntent .putExtra(Intent.EXTRA_SUBJECT,"Issue with CabService Android Driver App");
            emailIntent .putExtra(Intent.EXTRA_TEXT, "Hi Admin \n My BookingId: " + bookingId);
            emailIntent.setType("text/html");
            emailIntent.setPackage("com.google.android.gm");
            context.startActivity(Intent.createChooser(emailIntent, "Send mail"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
