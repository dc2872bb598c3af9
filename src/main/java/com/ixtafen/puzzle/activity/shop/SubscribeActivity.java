/*
 * Shows the subscription ids as a plain list and starts BillingApi's purchase for the tapped row.
 * The back button closes the screen.
 */
package com.ixtafen.puzzle.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.ixtafen.lib.billing.BillingApi;
import com.ixtafen.puzzle.activity.base.AppActivity;

import app.puzzle.ProductIds;

/**
 * Lists the subscriptions; tapping one asks BillingApi to purchase it.
 */
public class SubscribeActivity extends AppActivity {

    @Override
    protected void initData() {
        // Clears AppActivity's canShowAd flag during initData, before any view is built.
        canShowAd = false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.subscribe_activity_layout);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ListView listView = findViewById(R.id.listView);
        // The rows are SUBSCRIPTION_IDS in order, so a row's position is the index that
        // getSubscriptionId receives.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ProductIds.SUBSCRIPTION_IDS));
        // BillingApi is set up before the click listener exists, so no purchase can start before
        // init.
        BillingApi.init(this);
        listView.setOnItemClickListener((parent, view, position, id) ->
                BillingApi.purchase(this, ProductIds.getSubscriptionId(position)));
    }

    @Override
    protected void afterInit() {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }
}
