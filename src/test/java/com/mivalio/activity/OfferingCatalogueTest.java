package com.mivalio.activity;

import android.view.View;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OfferingCatalogueTest extends OrderingTestBase {

    @Test
    public void offeringCatalogueAndCartReachTheCheckout() throws Exception {
        MultipleWorkflowActivity offerings = offerings();
        tap(offerings.findViewById(R.id.viewPager), "Shop & Deliver");
        NLevelWorkFlowActivity top = await(NLevelWorkFlowActivity.class);
        tap(top.findViewById(R.id.llCatalogue), "Groceries");
        NLevelWorkFlowActivity groceries = await(NLevelWorkFlowActivity.class);
        tap(groceries.findViewById(R.id.llCatalogue), "Drinks");
        NLevelWorkFlowActivity drinks = await(NLevelWorkFlowActivity.class);
        host.waitFor(() -> drinks.findViewById(R.id.tvPlus) != null, 10000);
        View row = (View) withText(drinks, "Bottled water (12)").getParent().getParent();
        tap(row.findViewById(R.id.tvPlus));
        tap(row.findViewById(R.id.tvPlus));
        assertEquals("2", ((TextView) row.findViewById(R.id.tvQuantity)).getText().toString());
        tap(drinks.findViewById(R.id.tvCheckout));
        CheckOutActivity checkout = await(CheckOutActivity.class);
        assertEquals(1, Dependencies.getSelectedProductsArrayList().size());
        assertEquals("2", ((TextView) checkout.findViewById(R.id.tvCartSize)).getText().toString());
        tap(checkout.findViewById(R.id.rlCartHeader));
        withText(checkout.findViewById(R.id.rvCart), "Bottled water (12)");
    }
}
