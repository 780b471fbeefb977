package com.mivalio.activity;

import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OfferingCatalogueTest extends OrderingTestBase {

    @Test
    public void offeringCatalogueAndCartReachTheCheckout() throws Exception {
        CheckOutActivity checkout = twoPacksOfWater(offerings());
        assertEquals(1, Dependencies.getSelectedProductsArrayList().size());
        assertEquals("2", ((TextView) checkout.findViewById(R.id.tvCartSize)).getText().toString());
        tap(checkout.findViewById(R.id.rlCartHeader));
        withText(checkout.findViewById(R.id.rvCart), "Bottled water (12)");
        withText(checkout.findViewById(R.id.rvCart), "₦4800.00");
    }
}
