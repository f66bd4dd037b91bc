/*
 * Drives the cargo-posting tab of the main page against the stub API server and checks both the
 * form and what the server stored. Helpers open the car-type dialog once its list has loaded, and
 * walk the three-level province, city and district picker. Results are handed back from each child
 * screen to its parent by hand, using the Robolectric shadows. The tests then fill the form,
 * submit it and read the stored cargo from mServer.getData().
 */
package com.ixmeria.tiaotiaotong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixmeria.tiaotiaotong.model.CityItem;
import com.ixmeria.tiaotiaotong.model.CityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DeliverTest extends AppTestBase {

    /** Opens the car-type dialog once the types have arrived and returns it. */
    private static AlertDialog openCarTypes(View form) {
        // A one-element array lets the lambda hand the dialog out, because a captured local must
        // be effectively final.
        AlertDialog[] dialog = new AlertDialog[1];
        waitFor(() -> {
            form.findViewById(R.id.edtCarTypes).performClick();
            dialog[0] = ShadowAlertDialog.getLatestAlertDialog();
            // The car types arrive asynchronously, so an early click shows an empty list. That
            // dialog is dismissed before returning false, so the next click does not stack a
            // second dialog on top of it.
            if (dialog[0].getListView().getCount() == 0) {
                dialog[0].dismiss();
                return false;
            }
            return true;
        });
        return dialog[0];
    }

    /** Taps the item whose name is given in the picker the intent opens; returns that picker. */
    private static Activity pick(Intent intent, String szName) {
        Activity picker = launch(intent);
        ListView list = picker.findViewById(R.id.listView);
        int[] position = {-1};
        waitFor(() -> {
            // The loop does not stop at the first match, so with duplicate names the last matching
            // row wins. Every adapter item is expected to be a CityItem.
            for (int i = 0; i < list.getCount(); i++) {
                if (((CityItem) list.getItemAtPosition(i)).getRegionName().equals(szName)) {
                    position[0] = i;
                }
            }
            // The position stays -1 until a row matches, so waitFor keeps polling while the
            // regions are still loading.
            return position[0] >= 0;
        });
        list.performItemClick(list, position[0], 0);
        return picker;
    }

    /** Picks province, city and district; returns the "cityName" the pickers hand back. */
    static String pickPlace(Intent provinceIntent, String szProvince, String szCity, String szDistrict) {
        // Each pick makes its screen start the next level. That intent is read from the earlier
        // screen with getNextStartedActivity.
        Activity province = pick(provinceIntent, szProvince);
        Intent cityIntent = shadowOf(province).getNextStartedActivity();
        Activity city = pick(cityIntent, szCity);
        Intent districtIntent = shadowOf(city).getNextStartedActivity();
        Activity district = pick(districtIntent, szDistrict);
        Intent result = shadowOf(district).getResultIntent();
        // Results go back up in reverse order, district to city and then city to province, because
        // each level builds its result from the one below it.
        shadowOf(city).receiveResult(districtIntent, shadowOf(district).getResultCode(), result);
        shadowOf(province).receiveResult(cityIntent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(province).getResultCode());
        return shadowOf(province).getResultIntent().getStringExtra("cityName");
    }

    @Test
    public void postCargoShowsItsNewCode() throws Exception {
        MainPageActivity main = signIn();
        View form = MainPageTest.tab(main, R.id.btnDeliver);
        // The phone field is prefilled from the signed-in account.
        assertEquals("13800000001", text(form, R.id.edtDeliverPhone));

        AlertDialog carTypes = openCarTypes(form);
        // Row 3 is ticked and then confirmed. The field shows the row's name in brackets, and the
        // cargo is later stored with carType "vancar".
        carTypes.getListView().performItemClick(carTypes.getListView(), 3, 0);
        carTypes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[厢式车]", text(form, R.id.edtCarTypes));

        form.findViewById(R.id.edtStartDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based: month index 0 and day 5 show as 1 and 5 in the field,
        // with no zero padding.
        date.updateDate(2027, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2027-1-5", text(form, R.id.edtStartDate));

        form.findViewById(R.id.editLoadPlace).performClick();
        Intent loadPick = shadowOf(main).getNextStartedActivity();
        String szPlace = pickPlace(loadPick, "江苏省", "南京市", "玄武区");
        // The main page receives the picked place as its own activity result.
        shadowOf(main).receiveResult(loadPick, Activity.RESULT_OK, new Intent().putExtra("cityName", szPlace));
        assertEquals("江苏省.南京市.玄武区", text(form, R.id.editLoadPlace));
        form.findViewById(R.id.edtDumpPlace).performClick();
        // The unloading place skips the pickers and returns a two-part province.city string
        // directly.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("cityName", "浙江省.杭州市"));
        type(main, R.id.edtGoodsName, "建材");
        type(main, R.id.edtWeight, "12");

        form.findViewById(R.id.btnDone).performClick();
        Intent ok = nextStarted(main);
        // The test reads element 0 of the stub's cargos array as the cargo just posted.
        JSONObject cargo = mServer.getData().getJSONArray("cargos").getJSONObject(0);
        assertEquals("建材", cargo.getString("cargoName"));
        assertEquals("vancar", cargo.getString("carType"));
        assertEquals("2027-1-5", cargo.getString("earliestDate"));
        assertEquals("江苏省.南京市.玄武区", cargo.getString("loadPlace"));
        assertEquals("waitConfirmed", cargo.getString("cargoStatus"));
        // A successful post clears the goods name.
        assertEquals("", text(form, R.id.edtGoodsName));

        Activity okDialog = launch(ok);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The success screen's dialog shows the cargoCd that the server assigned.
        assertEquals(cargo.getString("cargoCd"), text(dialog.getWindow().getDecorView(), R.id.tvCargoCd));
        loseCountdownButton(okDialog);
    }

    @Test
    public void carTypesAreKeptOnlyWhenConfirmedAndClearedWithTheForm() throws Exception {
        MainPageActivity main = signIn();
        View form = MainPageTest.tab(main, R.id.btnDeliver);
        AlertDialog carTypes = openCarTypes(form);
        carTypes.getListView().performItemClick(carTypes.getListView(), 3, 0);
        carTypes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Row 0 is ticked and then cancelled, so only the choice confirmed earlier may remain.
        carTypes = openCarTypes(form);
        carTypes.getListView().performItemClick(carTypes.getListView(), 0, 0);
        carTypes.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("[厢式车]", text(form, R.id.edtCarTypes));

        // The first pass posts with the kept choice, "vancar". A successful post clears the form,
        // so the second pass must send an empty carType.
        for (String szCarType : new String[] {"vancar", ""}) {
            type(main, R.id.edtGoodsName, "建材");
            type(main, R.id.editLoadPlace, "江苏省.南京市");
            type(main, R.id.edtDumpPlace, "浙江省.杭州市");
            form.findViewById(R.id.btnDone).performClick();
            nextStarted(main);
            assertEquals(szCarType, mServer.getData().getJSONArray("cargos").getJSONObject(0).getString("carType"));
        }
    }

    @Test
    public void placePickerGivesProvinceCityOrProvinceCityDistrict() throws Exception {
        signIn();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ProvinceActivity.class);
        // Setting CityManager's value to null makes the picker fetch the regions again rather than
        // reuse them.
        CityManager.getInstance().set(null);
        JSONObject province = mServer.getData().getJSONArray("regions").getJSONObject(0);
        // With the first region's zip field removed the list stays empty. The field is then put
        // back, and the picker is launched again by pickPlace.
        Object zip = province.remove("zip");
        ListView list = launch(intent).findViewById(R.id.listView);
        settle();
        assertEquals(0, list.getCount());
        province.put("zip", zip);
        assertEquals("上海市.上海市.浦东新区", pickPlace(intent, "上海市", "上海市", "浦东新区"));
        // Picking the district row "全市境" yields only province.city, two parts instead of three.
        assertEquals("浙江省.杭州市", pickPlace(intent, "浙江省", "杭州市", "全市境"));
    }

    @Test
    public void carTypesAreListedOnceAfterReturningToTheTab() throws Exception {
        MainPageActivity main = signIn();
        MainPageTest.tab(main, R.id.btnDeliver);
        // The car types are loaded once here, before the test leaves the tab and comes back.
        openCarTypes(main.getFragmentManager().findFragmentById(R.id.fragment_content).getView()).dismiss();
        MainPageTest.tab(main, R.id.btnHome);
        View form = MainPageTest.tab(main, R.id.btnDeliver);
        settle();
        AlertDialog carTypes = openCarTypes(form);
        // After the return the dialog must still list exactly 4 types, not the loaded types added
        // a second time.
        assertEquals(4, carTypes.getListView().getCount());
    }
}
