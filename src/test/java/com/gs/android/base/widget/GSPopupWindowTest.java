/*
 * Robolectric tests of GSPopupWindow used as a tappable list. show() builds a 600×400 popup over a
 * resumed activity's decor view, and row() reaches each item as a TextView child of the list
 * container, looked up by resource name. The first test checks row text, the 40dp row height and
 * the default colour, then that a tap hands the row's string to the listener, dismisses the popup,
 * and that setData replaces the rows. The second test switches the static platform to P0914 for
 * its other row colour and uses a null listener. tearDown puts the platform back so that switch
 * cannot leak into later tests.
 */
package com.gs.android.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.utils.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GSPopupWindowTest {
  private Activity activity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void tearDown() {
    // GameModel's platform is static and outlives each test, so without this reset whichever test
    // ran next would see the P0914 colour.
    GameModel.setCurrentPlatform(GameModel.Platform.DEFAULT);
  }

  private GSPopupWindow show(List<String> items, GSPopupWindow.ListItemSelectListener listener) {
    GSPopupWindow popup = new GSPopupWindow(activity, 600, 400, items, listener);
    popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    return popup;
  }

  private TextView row(GSPopupWindow popup, int index) {
    ViewGroup rows = popup.getContentView()
        .findViewById(ResourceUtil.getId(activity, "gs_id_ll_email_list_content"));
    // getChildAt gives null for an index past the last row, which the setData check relies on.
    return (TextView) rows.getChildAt(index);
  }

  @Test
  public void tapHandsRowToListenerAndDismisses() {
    List<String> tapped = new ArrayList<>();
    GSPopupWindow popup = show(List.of("a@example.com", "b@example.com"), tapped::add);
    assertEquals("b@example.com", row(popup, 1).getText().toString());
    // The same dp-to-pixel rounding the row is expected to use: at density 1.5, 40 × 1.5 + 0.5 =
    // 60.5, which truncates to 60.
    int rowHeight = (int) (40 * activity.getResources().getDisplayMetrics().density + 0.5f);
    assertEquals(rowHeight, row(popup, 1).getLayoutParams().height);
    assertEquals(Color.parseColor("#999999"), row(popup, 0).getCurrentTextColor());

    row(popup, 1).performClick();
    assertEquals(List.of("b@example.com"), tapped);
    assertFalse(popup.isShowing());

    // setData acts on the content view of the already dismissed popup, so the rows are rebuilt
    // even though it is no longer showing.
    popup.setData(List.of("c@example.com"));
    assertEquals("c@example.com", row(popup, 0).getText().toString());
    // Only one row is left, so the old second row is gone rather than kept behind the new one.
    assertEquals(null, row(popup, 1));
  }

  @Test
  public void noListenerStillDismissesAnd0914PlatformRowColour() {
    GameModel.setCurrentPlatform(GameModel.Platform.P0914);
    // A null listener must not stop the tap from dismissing the popup.
    GSPopupWindow popup = show(List.of("a@example.com"), null);
    assertTrue(popup.isShowing());
    assertEquals(Color.parseColor("#61666D"), row(popup, 0).getCurrentTextColor());
    row(popup, 0).performClick();
    assertFalse(popup.isShowing());
  }
}
