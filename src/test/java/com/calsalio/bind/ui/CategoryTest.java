/*
 * Walks the category lookup from the product list. The category button opens
 * DeviceTypeInCategoryActivity, where tapping the "Shoe care" type shows its brands. Tapping the
 * "Zalvivio" brand then opens SelectPicPopupWindow, an activity listing that brand's products.
 * Choosing "Shoe sterilizer" must start BindMacImeiActivity with product 3776 in its
 * DeviceProductBean extra.
 */
package com.calsalio.bind.ui;

import android.app.Activity;
import android.view.View;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.ui.DeviceTypeInCategoryActivity;
import com.calsalio.bind.ui.ui.pop.SelectPicPopupWindow;
import com.calsalio.newbind.ui.activity.BindMacImeiActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Category lookup: a type opens its brands, a brand its products; a MAC product goes to the MAC/IMEI bind. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    private BindUiEnv env;

    @Before
    public void setUp() {
        env = new BindUiEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void aBrandsProductsOpenAndAMacProductGoesToMacInput() {
        Activity list = env.startBind(HetBindUiSdkManager.TYPE_NOMAL);
        list.findViewById(R.id.iv_bind_category_scan).performClick();
        DeviceTypeInCategoryActivity category = BindUiEnv.next(list, DeviceTypeInCategoryActivity.class);
        // Waits until the types have loaded, then also requires a second type to be listed.
        BindUiEnv.waitFor(() -> BindUiEnv.byText(category.getWindow().getDecorView(), "Shoe care") != null, 5);
        assertNotNull(BindUiEnv.byText(category.getWindow().getDecorView(), "Air care"));

        BindUiEnv.tapRow(category, "Shoe care");
        BindUiEnv.waitFor(() -> BindUiEnv.byText(category.getWindow().getDecorView(), "Zalvivio") != null, 5);
        // The brand's name and image share a parent item, so the image view is looked up from that
        // parent.
        View brand = (View) BindUiEnv.byText(category.getWindow().getDecorView(), "Zalvivio").getParent();
        // Only requires that the brand image's hierarchy has a placeholder set.
        assertTrue(((SimpleDraweeView) brand.findViewById(R.id.image_item)).getHierarchy().hasPlaceholderImage());
        BindUiEnv.tapRow(category, "Zalvivio");
        // The product popup is started as an activity, so next both takes and checks it.
        SelectPicPopupWindow pop = BindUiEnv.next(category, SelectPicPopupWindow.class);
        BindUiEnv.waitFor(() -> BindUiEnv.byText(pop.getWindow().getDecorView(), "Shoe sterilizer") != null, 5);

        BindUiEnv.tapRow(pop, "Shoe sterilizer");
        BindMacImeiActivity mac = BindUiEnv.next(pop, BindMacImeiActivity.class);
        // The product id must survive the hand-off through the intent extra.
        assertEquals(3776, ((DeviceProductBean) mac.getIntent().getSerializableExtra("DeviceProductBean")).getProductId());
    }
}
