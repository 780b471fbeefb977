/*
 * Shows one level of a category tree; opening a category starts a new instance with the level
 * raised by one and the chosen id added to the path, so the back stack follows the user's path
 * down the tree. The categories come from the NLevelWorkFlowData passed along, or from
 * Dependencies when none is passed. A level with no matching categories fetches the products of
 * the last chosen id instead. The cart is the shared list from
 * Dependencies.getSelectedProductsArrayList: rows here use the cart's own product objects, so
 * quantities stay in step with the checkout screen, and onResume redraws from that list.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.NLevelWorkFlowModel.Datum;
import com.mivalio.models.NLevelWorkFlowModel.NLevelWorkFlowData;
import com.mivalio.models.userdata.Category;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the product catalogue. It lists the categories of this level under the chosen
 * parent ("parent_id" holds the ids chosen so far), each opening the next level; a category with
 * none below it lists its products (get_products_for_category) to put in the cart. The cart goes
 * on to CheckOutActivity.
 */
public class NLevelWorkFlowActivity extends BaseActivity implements View.OnClickListener {
    private UserData userData;
    /**
     * The whole tree, indexed first by level and then by category.
     */
    private NLevelWorkFlowData nLevelWorkFlowData;
    private ArrayList<Integer> parentIds;
    /**
     * Index into the tree's outer list; a level past its end has no categories.
     */
    private int categoryLevel;
    /**
     * Defaults to true and is passed as false to deeper levels; onBackPressed uses it.
     */
    private boolean isFirstScreen;
    private LinearLayout llCatalogue;
    private TextView tvNoData;
    /**
     * Null until a product fetch succeeds; onResume uses this to tell whether there are product
     * rows to redraw.
     */
    private List<com.mivalio.models.ProductCatalogueData.Datum> products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nlevel_workflow);
        mActivity = this;
        Intent intent = getIntent();
        userData = (UserData) intent.getSerializableExtra(UserData.class.getName());
        nLevelWorkFlowData = (NLevelWorkFlowData) intent.getSerializableExtra(NLevelWorkFlowData.class.getName());
        // With no tree in the intent, the one held by Dependencies is used.
        if (nLevelWorkFlowData == null)
            nLevelWorkFlowData = Dependencies.getNLevelData();
        String header = intent.getStringExtra("header_name");
        isFirstScreen = intent.getBooleanExtra("is_first_screen", true);
        categoryLevel = intent.getIntExtra("category_level", 0);
        // Ids chosen so far from the top down; the last one is the parent of this level.
        parentIds = intent.getIntegerArrayListExtra("parent_id");
        if (parentIds == null)
            parentIds = new ArrayList<>();

        ((TextView) findViewById(com.gokada.userapp.R.id.tvHeading)).setText(header != null ? header : Utils.assign(Dependencies.getNLevelHeader()));
        llCatalogue = findViewById(R.id.llCatalogue);
        tvNoData = findViewById(com.gokada.userapp.R.id.tvNoData);
        Utils.setOnClickListener(this, findViewById(com.gokada.userapp.R.id.ibBack), findViewById(R.id.tvCheckout));

        // Example: with path [3, 8] and no category under 8 at this level, the products of
        // category 8 are fetched; on the first level with no categories, only the no-data text
        // shows.
        List<Datum> categories = getCategories();
        if (!categories.isEmpty())
            renderCategories(categories);
        else if (!parentIds.isEmpty())
            getProducts(parentIds.get(parentIds.size() - 1));
        else
            tvNoData.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, when products is still null, so then only the
        // cart bar is refreshed.
        super.onResume();
        // Quantities may have changed on the checkout screen.
        if (products != null)
            renderProducts();
        updateCart();
    }

    /** This level's categories under the last chosen one (all of level 0 on the first level). */
    private List<Datum> getCategories() {
        List<Datum> categories = new ArrayList<>();
        // A missing tree or a level past its end gives an empty list, which makes this screen a
        // product list.
        if (nLevelWorkFlowData == null || nLevelWorkFlowData.getData() == null || categoryLevel >= nLevelWorkFlowData.getData().size())
            return categories;
        // On the first level there is no parent, so every category of that level is kept.
        Integer parentId = parentIds.isEmpty() ? null : parentIds.get(parentIds.size() - 1);
        for (Datum category : nLevelWorkFlowData.getData().get(categoryLevel)) {
            if (parentId == null || parentId.equals(category.getParentId()))
                categories.add(category);
        }
        return categories;
    }

    private void renderCategories(List<Datum> categories) {
        for (final Datum category : categories) {
            View row = getLayoutInflater().inflate(R.layout.item_nlevel_category, llCatalogue, false);
            ((TextView) row.findViewById(R.id.tvCategoryName)).setText(category.getName());
            row.setOnClickListener(v -> openCategory(category));
            llCatalogue.addView(row);
        }
    }

    private void openCategory(Datum category) {
        if (!Utils.preventMultipleClicks())
            return;
        // Copied so this screen's own path stays as it was when the user comes back to it.
        ArrayList<Integer> ids = new ArrayList<>(parentIds);
        ids.add(category.getId());
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        // The whole tree goes to the next level so it does not have to be fetched again.
        bundle.putSerializable(NLevelWorkFlowData.class.getName(), nLevelWorkFlowData);
        bundle.putString("header_name", category.getName());
        bundle.putBoolean("is_first_screen", false);
        bundle.putInt("category_level", categoryLevel + 1);
        bundle.putIntegerArrayList("parent_id", ids);
        Transition.transit(this, NLevelWorkFlowActivity.class, bundle);
    }

    private void getProducts(int categoryId) {
        // Delivery coordinates are added only when a filter location is known.
        Location filterLocation = LocationUtils.getFilterLocation(this);
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_access_token", Dependencies.getAccessToken(this))
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .add("parent_category_id", categoryId)
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_device_type", Dependencies.getDeviceType(this));
        if (filterLocation != null)
            builder.add("delivery_latitude", filterLocation.getLatitude()).add("delivery_longitude", filterLocation.getLongitude());
        RestClient.getApiInterface(this).getProductCatalogue(builder.build().getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            protected void success(BaseModel baseModel) {
                // The untyped data is turned back into JSON and parsed as a typed product list; a
                // null result becomes an empty list.
                List<com.mivalio.models.ProductCatalogueData.Datum> result = new Gson().fromJson(new Gson().toJson(baseModel.data),
                        new TypeToken<List<com.mivalio.models.ProductCatalogueData.Datum>>() {
                        }.getType());
                products = result == null ? new ArrayList<>() : result;
                renderProducts();
            }

            @Override
            protected void failure(APIError error) {
                // On failure the no-data text shows and no products are set.
                tvNoData.setVisibility(View.VISIBLE);
            }
        });
    }

    /** The cart's own entry for a product, so both screens change the same quantity. */
    private com.mivalio.models.ProductCatalogueData.Datum getCartProduct(com.mivalio.models.ProductCatalogueData.Datum product) {
        // Matches on id; a product not yet in the cart is returned as fetched.
        for (com.mivalio.models.ProductCatalogueData.Datum cartProduct : Dependencies.getSelectedProductsArrayList())
            if (cartProduct.getId() == product.getId())
                return cartProduct;
        return product;
    }

    private void renderProducts() {
        // Clears the category or product rows already shown before redrawing.
        llCatalogue.removeAllViews();
        tvNoData.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
        for (int i = 0; i < products.size(); i++) {
            // Storing the cart's object back in the list means later redraws and clicks work on
            // the same object the cart holds.
            final com.mivalio.models.ProductCatalogueData.Datum product = getCartProduct(products.get(i));
            products.set(i, product);
            // A product missing from the cart always shows 0, even if its object still carries a
            // count.
            if (!Dependencies.getSelectedProductsArrayList().contains(product))
                product.setSelectedQuantity(0);
            final View row = getLayoutInflater().inflate(R.layout.item_cart, llCatalogue, false);
            ((TextView) row.findViewById(R.id.tvProductName)).setText(product.getName());
            ((TextView) row.findViewById(R.id.tvProductPrice)).setText(String.format("%s%s", Utils.getCurrencyCode(), Utils.convertToTwoDecimal(product.getPrice())));
            row.findViewById(R.id.tvMinus).setOnClickListener(v -> changeQuantity(product, -1, row));
            row.findViewById(R.id.tvPlus).setOnClickListener(v -> changeQuantity(product, 1, row));
            showQuantity(product, row);
            llCatalogue.addView(row);
        }
    }

    private void showQuantity(com.mivalio.models.ProductCatalogueData.Datum product, View row) {
        ((TextView) row.findViewById(R.id.tvQuantity)).setText(String.valueOf(product.getSelectedQuantity()));
        // Minus is disabled at zero, so the count cannot go below it through this button.
        row.findViewById(R.id.tvMinus).setEnabled(product.getSelectedQuantity() > 0);
    }

    /** The first unit puts the product in the cart, the last one taken away removes it. */
    private void changeQuantity(com.mivalio.models.ProductCatalogueData.Datum product, int change, View row) {
        // The clamp keeps the count at zero or above: 0 and -1 give 0.
        int quantity = Math.max(0, product.getSelectedQuantity() + change);
        product.setSelectedQuantity(quantity);
        ArrayList<com.mivalio.models.ProductCatalogueData.Datum> cart = Dependencies.getSelectedProductsArrayList();
        // At zero the product leaves the cart; the first unit adds it, and any later unit only
        // raises the count.
        if (quantity == 0) {
            cart.remove(product);
        } else if (!cart.contains(product)) {
            cart.add(product);
            // The product's address and location are recorded only when the address and both
            // coordinates are present.
            if (!Utils.isEmpty(product.getAddress()) && product.getLatitude() != null && product.getLongitude() != null) {
                Location location = new Location("");
                location.setLatitude(product.getLatitude());
                location.setLongitude(product.getLongitude());
                Dependencies.setLastSelectedProduct(product.getAddress(), location);
            }
        }
        showQuantity(product, row);
        updateCart();
    }

    /**
     * Counts units, not products: 2 of one and 3 of another give 5, which shows the cart bar with
     * a plural text; the total comes from Dependencies.
     */
    private void updateCart() {
        int units = 0;
        for (com.mivalio.models.ProductCatalogueData.Datum product : Dependencies.getSelectedProductsArrayList())
            units += product.getSelectedQuantity();
        findViewById(R.id.llCart).setVisibility(units > 0 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tvCartSize)).setText(getResources().getQuantityString(R.plurals.cart_items, units, units));
        ((TextView) findViewById(R.id.tvCartTotal)).setText(String.format("%s%s", Utils.getCurrencyCode(),
                Utils.convertToTwoDecimal(Dependencies.getProductListSubtotal())));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.gokada.userapp.R.id.ibBack) {
            onBackPressed();
        } else if (v.getId() == R.id.tvCheckout && Utils.preventMultipleClicks()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(UserData.class.getName(), userData);
            // An empty services list is sent, since the cart holds only products.
            bundle.putSerializable("selected_services_list", new ArrayList<Category>());
            Transition.transitForResult(this, CheckOutActivity.class, 515, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The checkout screen hands back the (possibly refreshed) user data on its back press.
        if (requestCode == 515 && resultCode == RESULT_OK && data != null && data.getSerializableExtra(UserData.class.getName()) != null)
            userData = (UserData) data.getSerializableExtra(UserData.class.getName());
    }

    @Override
    public void onBackPressed() {
        // The first level, when several workflows are configured, goes back to
        // MultipleWorkflowActivity with the user data; any other screen just closes and returns to
        // the previous level.
        if (isFirstScreen && AppConfig.isMultipleWorkflow(this)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(UserData.class.getName(), userData);
            Transition.exit(this, MultipleWorkflowActivity.class, bundle);
        } else {
            Transition.exit(this);
        }
    }
}
