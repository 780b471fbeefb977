/*
 * Checks the shop path through the catalogue: two packs of water added at the drinks level reach
 * the checkout's cart with their count and price. Opening another offering and then cancelling its
 * dialog must keep the cart and the shop offering's tip and agent settings.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class OfferingCatalogueTest extends OrderingTestBase {

    @Test
    public void offeringCatalogueAndCartReachTheCheckout() throws Exception {
        CheckOutActivity checkout = twoPacksOfWater(offerings());
        assertEquals(1, Dependencies.getSelectedProductsArrayList().size());
        // The badge counts units, 2, while the cart holds one product entry.
        assertEquals("2", ((TextView) checkout.findViewById(R.id.tvCartSize)).getText().toString());
        tap(checkout.findViewById(R.id.rlCartHeader));
        withText(checkout.findViewById(R.id.rvCart), "Bottled water (12)");
        withText(checkout.findViewById(R.id.rvCart), "₦4800.00");
    }

    @Test
    public void cancellingAnotherOfferingKeepsTheCartsOfferingSettings() throws Exception {
        CheckOutActivity checkout = twoPacksOfWater(offerings());
        // Reopens the offerings carrying the checkout intent's extras.
        MultipleWorkflowActivity offerings = host.launch(MultipleWorkflowActivity.class,
                new Intent(host.app, MultipleWorkflowActivity.class).putExtras(checkout.getIntent()));
        tap(offerings.findViewById(R.id.viewPager), "Send a Package");
        // Cancelling the other offering's dialog must leave the tip values, tip type, agent
        // setting and cart as they were.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvOptionsNegative));
        assertEquals("[5,10,15,20]", AppConfig.getTipValues(host.app));
        assertEquals(1, AppConfig.getTipType(host.app));
        assertEquals(0, AppConfig.getIsMultipleAgents(host.app));
        assertEquals(1, Dependencies.getSelectedProductsArrayList().size());
    }
}
