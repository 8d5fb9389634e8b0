/*
 * Shows the driver's saved payment cards in a list and opens the add-card screen. Each time the
 * fragment resumes it shows a progress wheel and asks RetrofitPaymentCardsHandler for the saved
 * cards, passing itself as the callback. The handler reports back through the viewInteract
 * methods: processgetSavedCardsResponse fills the RecyclerView and processPaymentCardErrorResponse
 * shows a toast. Both callbacks dismiss the wheel that onResume stored, so onResume must have run
 * before either of them arrives.
 */
package com.fenrolix.cab9.driversapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.activities.AddCardActivity;
import com.fenrolix.cab9.driversapp.adapters.CardsRecyclerAdapter;
import com.fenrolix.cab9.driversapp.models.PaymentCard;
import com.fenrolix.cab9.driversapp.network.networkhandlers.RetrofitPaymentCardsHandler;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;

public class PaymentCardFragment extends Fragment implements RetrofitPaymentCardsHandler.viewInteract {

    KProgressHUD progressLayout;
    RetrofitPaymentCardsHandler retrofitPaymentCardsHandler;

    RecyclerView cardsRecyclerView;
    LinearLayout addCardLayout;
    TextView lbl_savedcards;


    public PaymentCardFragment() {
    }


    public static PaymentCardFragment newInstance() {
        return new PaymentCardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_payment_card, container, false);
        // The views are kept in fields because the card list and the label are filled later, when
        // the network callback arrives, not while the view is being created.
        addCardLayout = (LinearLayout) view.findViewById(R.id.add_card_layout);
        cardsRecyclerView = (RecyclerView) view.findViewById(R.id.cardsRecyclerView);
        lbl_savedcards = (TextView) view.findViewById(R.id.lbl_savedcards);

        // After AddCardActivity closes, this fragment resumes again, and onResume fetches the list
        // again, so a card added there shows up here without extra wiring.
        addCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addnewCardIntent = new Intent(getActivity(), AddCardActivity.class);
                startActivity(addnewCardIntent);
            }
        });
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // A new wheel and a new handler are made on every resume, so each return to this
            // screen shows the wheel and starts a fresh request. A failure here is only printed,
            // which leaves the list as it was and no wheel open.
            progressLayout = SweetAlertUtils.showProgressWheel(getActivity(), false);
            progressLayout.show();
            retrofitPaymentCardsHandler = new RetrofitPaymentCardsHandler(this);
            retrofitPaymentCardsHandler.getSavedCards();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            FragmentActivity activity = getActivity();
            // The toolbar belongs to the host activity, so it can only be looked up once that
            // activity exists. A missing view throws here and goes to handleException.
            TextView title = (TextView) activity.findViewById(R.id.toolbar_title);
            title.setText(getActivity().getResources().getString(R.string.profile_notification_email));
            Button chatBtn = (Button) activity.findViewById(R.id.btn_chat_tb);
            View chatContainerLayout = activity.findViewById(R.id.chat_layout);
            Button dashBoardBtn = (Button) activity.findViewById(R.id.btn_dashboard_tb);

            // Chat and dashboard are hidden only when both are visible; if either is already
            // hidden, neither is changed.
            if (chatContainerLayout.getVisibility() == View.VISIBLE && dashBoardBtn.getVisibility() == View.VISIBLE) {
                chatContainerLayout.setVisibility(View.GONE);
                dashBoardBtn.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ApplicationClass.handleException(ex);
        }
    }

    @Override
    public void processAddCardResponse(String res) {

        //ignore
    }

    @Override
    public void processDeleteCardResponse(String res) {
        //ignore
    }

    @Override
    public void processgetSavedCardsResponse(ArrayList<PaymentCard> paymentCards) {

        try {

            // A null list and an empty list get the same "No card is added" label; an empty list
            // also clears the rows of cards since deleted. A non-empty list puts back the
            // "Saved cards" label.
            progressLayout.dismiss();
            if (paymentCards != null) {
                if (paymentCards.size() <= 0) {
                    lbl_savedcards.setText("No card is added");
                    cardsRecyclerView.setAdapter(null);
                } else {
                    lbl_savedcards.setText(R.string.saved_cards);
                    // use a linear layout manager
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    cardsRecyclerView.setLayoutManager(layoutManager);

                    // specify an adapter
                    final CardsRecyclerAdapter recyclerAdapter = new CardsRecyclerAdapter(getActivity(), paymentCards);
                    cardsRecyclerView.setAdapter(recyclerAdapter);

                    // The post queues the refresh on the view's message queue, so it runs after
                    // the adapter swap has been handled rather than during it.
                    cardsRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerAdapter.notifyDataSetChanged();
                        }
                    });
                }
            } else {
                lbl_savedcards.setText("No card is added");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void processPaymentCardErrorResponse(String errormessage) {
        try {
            // Closes the wheel opened in onResume. The message text from the handler is shown
            // unchanged; a screen already left has no activity to show it in.
            progressLayout.dismiss();
            Toast.makeText(getActivity(), errormessage, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    public void processDefaultCardResponse(String res) {
        //ignore
    }
}
