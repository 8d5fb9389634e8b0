/*
 * Shows a list of payment cards in a RecyclerView, one inflated row per card with its number, a
 * brand icon, and a banner shown only for the default card. The constructor reorders the shared
 * list so the default card comes first, and getItemCount and binding read that same list, so rows
 * follow its order. Tapping a row serializes that card to JSON with Gson and opens
 * CardDetailsActivity with it under the "card_details" extra.
 */
package com.fenrolix.cab9.driversapp.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.activities.CardDetailsActivity;
import com.fenrolix.cab9.driversapp.models.PaymentCard;
import com.google.gson.Gson;

import java.util.ArrayList;

public class CardsRecyclerAdapter extends RecyclerView.Adapter<CardsRecyclerAdapter.ViewHolder> {
    private ArrayList<PaymentCard> cardsList;
    /**
     * Used to build and start the details Intent. Starting an activity from a non-Activity context
     * without FLAG_ACTIVITY_NEW_TASK throws, so an Activity context is expected.
     */
    private Context mContext;

    /**
     * The list is stored by reference, not copied. It is a raw ArrayList, so its elements are cast
     * to PaymentCard when read. A default card is moved to index 0 here, before any row is bound;
     * because that list is the caller's own object, the caller's order changes too.
     */
    public CardsRecyclerAdapter(Context context, ArrayList cardsList) {
        this.mContext = context;
        this.cardsList = cardsList;
        // Starts at 1 because a default card already at index 0 needs no move. With zero or one
        // card the loop body never runs.
        for (int i = 1; i < this.cardsList.size(); i++) {
            if (this.cardsList.get(i).DefaultCard) {
                // remove(i) returns the card, which is then inserted at the front, and the other
                // cards keep their relative order; for example [A, B, C*] becomes [C*, A, B].
                this.cardsList.add(0, this.cardsList.remove(i));
                // Only the first default card found after index 0 is moved; any later ones stay
                // where they were.
                break;
            }
        }
    }

    /**
     * Looks up the row's views once per inflation, so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView cardImg;
        public TextView cardNo;
        public TextView bannerBg;
        LinearLayout linearLayout;
        public ViewHolder(View v) {
            super(v);
            cardImg = (ImageView)v.findViewById(R.id.item_card_img);
            cardNo = (TextView)v.findViewById(R.id.item_card_name);
            bannerBg = (TextView)v.findViewById(R.id.txtDefaultBg);
            linearLayout = (LinearLayout)v.findViewById(R.id.card_item_layout);
        }
    }

    @Override
    public CardsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_recycler_item, parent, false);
        return new CardsRecyclerAdapter.ViewHolder(v);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(final CardsRecyclerAdapter.ViewHolder holder, final int position) {
        // The tag holds the bound card, so code that has only the row view can reach it.
        holder.itemView.setTag(cardsList.get(position));
        try {
            final PaymentCard paymentCard = cardsList.get(position);
            holder.cardNo.setText(paymentCard.CardNumber);
            // A card with no type gets the unknown-brand icon, and a type matching no known brand
            // gets the same icon from getCardTypeDrawable.
            if (paymentCard.Type != null) {
                holder.cardImg.setImageResource(getCardTypeDrawable(paymentCard.Type));
            } else {
                holder.cardImg.setImageResource(R.drawable.bt_ic_unknown);
            }
            // Both branches set visibility because a recycled holder keeps the previous card's
            // state.
            if (paymentCard.DefaultCard) {
                holder.bannerBg.setVisibility(View.VISIBLE);
            } else {
                holder.bannerBg.setVisibility(View.GONE);
            }
            // The listener captures this card and is replaced on every bind, so a recycled row
            // never opens the card it showed before.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String paymentDetailsJson = new Gson().toJson(paymentCard);
                    Intent cardDetailsIntent = new Intent(mContext, CardDetailsActivity.class);
                    cardDetailsIntent.putExtra("card_details", paymentDetailsJson);
                    mContext.startActivity(cardDetailsIntent);
                }
            });

        } catch (Exception e) {
            // A failure while binding is only printed, and the row may keep values from an earlier
            // card.
            e.printStackTrace();
        }
    }

    /**
     * Lower-cases the type, then checks substrings in a fixed order and returns the first match.
     * For example, "Visa Electron" becomes "visa electron" and gets the Visa icon. A string
     * containing two brand words gets the icon of the one checked first.
     */
    private int getCardTypeDrawable(String type) {
        type = type.toLowerCase();
        int cardType = R.drawable.bt_ic_unknown;
        if (type.contains("visa")) {
            cardType = R.drawable.bt_ic_visa;
        } else if (type.contains("mastercard")) {
            cardType = R.drawable.bt_ic_mastercard;
        } else if (type.contains("diners")) {
            cardType = R.drawable.bt_ic_diners_club;
        } else if (type.contains("amex")) {
            cardType = R.drawable.bt_ic_amex;
        } else if (type.contains("discover")) {
            cardType = R.drawable.bt_ic_discover;
        } else if (type.contains("maestro")) {
            cardType = R.drawable.bt_ic_maestro;
        } else if (type.contains("unionpay")) {
            cardType = R.drawable.bt_ic_unionpay;
        } else if (type.contains("jcb")) {
            cardType = R.drawable.bt_ic_jcb;
        }
        return cardType;
    }

    @Override
    public int getItemCount() {
        return cardsList.size();
    }
}
