/*
 * Draws a check on the customer display activity: its order lines in a list, the ticket and
 * customer header, the totals, an optional discount row and an ad image slider. A null check hides
 * the order area and shows the banner instead. All state is static. getInstance with arguments
 * creates the instance when none exists yet, and its constructor renders; otherwise it re-renders
 * directly. Ad images arrive as base64 strings and are decoded and scaled into bitmaps, which
 * replace the bundled drawables whenever at least one is given.
 */
package cordova.plugin.iminpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import capacitor.android.plugins.R;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCDSView {
    private static JSONArray adImages = new JSONArray();
    /**
     * Fallback slides shown when no ad image strings are supplied.
     */
    private static int[] images = {R.drawable.ad1, R.drawable.ad2, R.drawable.ad3};
    private static JSONObject currentCheck;
    private static UpdateCDSView updateCDSView;
    private static SliderView sliderView;
    private static SliderAdapter adapterSlide;

    public static UpdateCDSView getInstance() {
        if(updateCDSView == null) {
            updateCDSView = new UpdateCDSView();
        }
        return updateCDSView;
    }

    /**
     * currentCheck is updated on both branches, before either the first render or a re-render.
     */
    public static UpdateCDSView getInstance(Context context, JSONObject check, JSONArray imageData, CDSActivity uActivity) {
        currentCheck = check;

        if(updateCDSView == null) {
            updateCDSView = new UpdateCDSView(context, check, imageData, uActivity);
        } else {
            reRenderView(context, check, imageData, uActivity);
        }
        return updateCDSView;
    }

    public UpdateCDSView () {

    }

    public UpdateCDSView(Context context, JSONObject check, JSONArray imageData, CDSActivity uActivity) {
        currentCheck = check;

        reRenderView(context, check, imageData, uActivity);
    }

    public static void reRenderView (Context context, JSONObject check, JSONArray imageData, CDSActivity uActivity) {
        ListView listView = uActivity.findViewById(R.id.listview);
        try {
            if(check != null) {
                JSONArray seats = new JSONArray();
                // A check without seats, or a seat without orders, yields an empty list rather
                // than an error.
                if(check.has("seats")) {
                    seats = check.getJSONArray("seats");
                }
                ArrayList<OrderView> orderViews = new ArrayList<OrderView>();
                for(int i = 0; i < seats.length(); i++) {
                    JSONObject seat = seats.getJSONObject(i);
                    JSONArray orders = new JSONArray();
                    if(seat.has("orders")) {
                        orders = seat.getJSONArray("orders");
                    }
                    for(int j=0; j<orders.length(); j++) {
                        // Each order has its own try, so an order missing any of the four keys is
                        // skipped while the others are still listed.
                        try {
                            JSONObject order = orders.getJSONObject(j);
                            // The label joins menu and serving size with a space, so menuName
                            // Latte and servingSizeName Large give Latte Large; the raw order
                            // object is kept with the row.
                            OrderView orderView = new OrderView(order.getString("menuName") + " " + order.getString("servingSizeName"), order.getString("displayQuantityStr"), order.getString("totalPriceStr"), order);
                            orderViews.add(orderView);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                OrderListAdapter customList = new OrderListAdapter(context, R.layout.adapter_view_layout, orderViews);
                listView.setAdapter(customList);

                TextView checkNo = uActivity.findViewById(R.id.checkno);
                // From here on, a missing key throws to the outer catch. That stops the remaining
                // text, visibility and slider updates, while the list adapter already set stays.
                checkNo.setText(check.getString("ticketNo"));
                TextView checkDetail = uActivity.findViewById(R.id.checkdetail);
                checkDetail.setText(check.getString("customerName"));
                TextView checkDate = uActivity.findViewById(R.id.date);
                // Shows the device's current time at render, not a time taken from the check.
                checkDate.setText(new Date().toString());

                TextView total = uActivity.findViewById(R.id.total);
                total.setText(check.getString("totalSaleAmountStr"));

                TextView subTotal = uActivity.findViewById(R.id.subtotal);
                subTotal.setText(check.getString("subTotalStr"));

                // getInt truncates a fractional amount, so 0.5 counts as zero and hides both the
                // discount row and its label.
                if(check.getInt("totalDiscountAmount") > 0) {
                    TextView discountText = uActivity.findViewById(R.id.discount);
                    discountText.setText(check.getString("totalDiscountAmountStr"));
                    discountText.setVisibility(View.VISIBLE);
                    TextView discountTextLabel = uActivity.findViewById(R.id.discountText);
                    discountTextLabel.setVisibility(View.VISIBLE);
                } else {
                    TextView discountTextLabel = uActivity.findViewById(R.id.discountText);
                    TextView discountText = uActivity.findViewById(R.id.discount);
                    discountText.setVisibility(View.GONE);
                    discountTextLabel.setVisibility(View.GONE);
                }

                TextView tax = uActivity.findViewById(R.id.tax);
                tax.setText(check.getString("totalTaxAmountStr"));

                TextView total1 = uActivity.findViewById(R.id.total1);
                // The sale total is written to a second field as well, from the same key.
                total1.setText(check.getString("totalSaleAmountStr"));

                TextView paidamount = uActivity.findViewById(R.id.paidamount);
                paidamount.setText(check.getString("paidAmountStr"));

                // Shows the order area and slider background and hides the banner, the reverse of
                // the null-check branch.
                LinearLayout orders = uActivity.findViewById(R.id.orders);
                orders.setVisibility(View.VISIBLE);
                LinearLayout orderSlideBg = uActivity.findViewById(R.id.orderSlideBg);
                orderSlideBg.setVisibility(View.VISIBLE);
                LinearLayout cdsBanner = uActivity.findViewById(R.id.cdsBanner);
                cdsBanner.setVisibility(View.GONE);

                // The slider is rebuilt only when a check is present; a null check leaves the last
                // adapter in place.
                updateCDSSlideAds(imageData, uActivity);
            } else {
                LinearLayout orders = uActivity.findViewById(R.id.orders);
                orders.setVisibility(View.GONE);
                LinearLayout sliderView = uActivity.findViewById(R.id.orderSlideBg);
                sliderView.setVisibility(View.GONE);
                LinearLayout cdsBanner = uActivity.findViewById(R.id.cdsBanner);
                cdsBanner.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on each call and restarts auto cycling. An array of N strings yields N
     * bitmap slides. A null or empty array passes an empty bitmap array, so the adapter shows the
     * three bundled drawables.
     */
    public static void updateCDSSlideAds (JSONArray imageData, CDSActivity uActivity) {
        try {
            if(imageData != null && imageData.length() > 0) {
                Bitmap[] bitmaps = new Bitmap[imageData.length()];
                for(int i=0; i < imageData.length(); i++) {
                    // A string that fails to decode throws out of the loop, and the empty catch
                    // then leaves the slider with its previous adapter.
                    bitmaps[i] = getBitMap(imageData.getString(i));
                }
                adapterSlide = new SliderAdapter(bitmaps, images);
            } else{
                adapterSlide = new SliderAdapter(new Bitmap[0], images);
            }
            sliderView = uActivity.findViewById(R.id.sliderView);
            sliderView.setSliderAdapter(adapterSlide);
            sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
            sliderView.setIndicatorAnimation(IndicatorAnimationType.DROP);
            sliderView.startAutoCycle();
        } catch (Exception e) {

        }
    }

    public static Bitmap getBitMap(String imageData) {
        // strip a data URI prefix such as "data:image/png;base64,"
        String base64Image = imageData.substring((imageData.indexOf(",") + 1));
        // If the string has no comma, indexOf returns -1, so the whole string is taken as base64.
        byte[] imageAsBytes = Base64.decode(base64Image.getBytes(), Base64.DEFAULT);
        // decodeByteArray returns null for bytes that are not an image; the next line then throws
        // on getHeight, which the caller's catch absorbs.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

        // Width is forced to 100 pixels and height is kept, so a 400 by 300 image becomes 100 by
        // 300; filtering is off.
        return Bitmap.createScaledBitmap(bitmap, 100, bitmap.getHeight(), false);
    }
}
