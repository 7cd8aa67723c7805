/*
 * Builds a real CDSActivity, passes a check JSON and an ads array to UpdateCDSView.getInstance,
 * and reads the result back by resource id. Orders from every seat are flattened into one list,
 * and the test checks the totals, whether the discount row shows, what the ad slider holds, and
 * the banner shown without a check. Calls repeated on the same screen are expected to rerender,
 * not to add to what is already shown.
 */
package cordova.plugin.iminpos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import capacitor.android.plugins.R;

import com.smarteist.autoimageslider.SliderView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The customer display drawn by UpdateCDSView on CDSActivity. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCDSViewTest {
    private CDSActivity screen;

    @Before
    public void openScreen() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test looks them up.
        screen = Robolectric.buildActivity(CDSActivity.class).setup().get();
    }

    private static JSONObject order(String menu, String size, String quantity, String price) throws Exception {
        return new JSONObject().put("menuName", menu).put("servingSizeName", size)
                .put("displayQuantityStr", quantity).put("totalPriceStr", price);
    }

    /**
     * Three orders across two seats. totalDiscountAmount decides the discount row: 100 shows it
     * and 0 hides it.
     */
    private static JSONObject check(int discount) throws Exception {
        return new JSONObject().put("ticketNo", "T-42").put("customerName", "Ana")
                .put("seats", new JSONArray()
                        .put(new JSONObject().put("orders", new JSONArray()
                                .put(order("Latte", "Large", "1", "$4.50")).put(order("Bagel", "Plain", "2", "$5.00"))))
                        .put(new JSONObject().put("orders", new JSONArray()
                                .put(order("Tea", "Small", "1", "$2.00")))))
                .put("totalSaleAmountStr", "$12.04").put("subTotalStr", "$11.50").put("totalDiscountAmount", discount)
                .put("totalDiscountAmountStr", "-$1.00").put("totalTaxAmountStr", "$0.54").put("paidAmountStr", "$0.00");
    }

    /**
     * A black PNG 30 pixels high, Base64 with no data-URL prefix; a caller adds the prefix where
     * the test needs one.
     */
    private static String png(int width) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String row(int position, int id) {
        ListView list = screen.findViewById(R.id.listview);
        // Passing no convert view makes the adapter build a new row view on each read.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCheckWithItsOrdersTotalsAndGivenAds() throws Exception {
        // One ad is bare Base64 and the other carries a data: prefix; the slider is expected to
        // show both.
        JSONArray ads = new JSONArray().put(png(300)).put("data:image/png;base64," + png(200));
        UpdateCDSView.getInstance(screen, check(100), ads, screen);

        // Seats with 2 and 1 orders flatten to 3 rows; each name is the menu and the serving size
        // joined by a space, for example "Latte Large".
        assertEquals(3, ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals("Latte Large", row(0, R.id.orderName));
        assertEquals("2", row(1, R.id.orderQuantity));
        assertEquals("$2.00", row(2, R.id.orderPrice));
        assertEquals("T-42", text(R.id.checkno));
        assertEquals("Ana", text(R.id.checkdetail));
        assertEquals("$12.04", text(R.id.total));
        // The same total is expected in both total views.
        assertEquals("$12.04", text(R.id.total1));
        assertEquals("$11.50", text(R.id.subtotal));
        assertEquals("$0.54", text(R.id.tax));
        assertEquals("-$1.00", text(R.id.discount));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.discountText).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.cdsBanner).getVisibility());

        SliderView slider = screen.findViewById(R.id.sliderView);
        assertEquals(2, slider.getChildCount());
        ImageView first = (ImageView) slider.getChildAt(0);
        // The first ad was encoded 300 pixels wide but is expected as a bitmap 100 pixels wide.
        assertEquals(100, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aSecondCallRerendersWithoutDiscountAndWithTheBundledAds() throws Exception {
        UpdateCDSView.getInstance(screen, check(100), null, screen);
        JSONObject next = check(0);
        // Removing the Bagel's totalPriceStr drops that order from the list, so only 2 rows remain
        // and Tea moves up to row 1.
        next.getJSONArray("seats").getJSONObject(0).getJSONArray("orders").getJSONObject(1).remove("totalPriceStr");
        UpdateCDSView.getInstance(screen, next.put("ticketNo", "T-43"), new JSONArray(), screen);

        assertEquals("T-43", text(R.id.checkno));
        assertEquals(2, ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals("Tea Small", row(1, R.id.orderName));
        assertEquals(View.GONE, screen.findViewById(R.id.discount).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.discountText).getVisibility());
        SliderView slider = screen.findViewById(R.id.sliderView);
        // An empty ads array makes the slider show the bundled drawables: 3 children, the first
        // built from R.drawable.ad1.
        assertEquals(3, slider.getChildCount());
        assertEquals(R.drawable.ad1, shadowOf(((ImageView) slider.getChildAt(0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutACheckTheBannerReplacesTheOrders() throws Exception {
        UpdateCDSView.getInstance(screen, check(0), null, screen);
        // A null check after a real one hides the orders and their background and shows the banner
        // instead.
        UpdateCDSView.getInstance(screen, null, null, screen);

        assertEquals(View.GONE, screen.findViewById(R.id.orders).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.orderSlideBg).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cdsBanner).getVisibility());
    }
}
