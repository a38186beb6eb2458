/*
 * Robolectric tests for addresses: picking a saved address from the home header, marking a tapped
 * row, adding a new address through the location, city and form screens, the checks on each form,
 * and a guest's location taken from the device. Screens are opened from their opener with
 * forResult and handed back with giveBack, helpers shared with CartJobsTest. Each step therefore
 * needs the previous screen's result to have arrived. For the guest test a Robolectric shadow
 * replaces Geocoder, so the device's position resolves to one fixed area. The helpers at the end
 * open the saved-address list and choose a city by its exact name.
 */
package com.dalvolin.srvme;

import static com.dalvolin.srvme.CartJobsTest.forResult;
import static com.dalvolin.srvme.CartJobsTest.open;
import static com.dalvolin.srvme.CartJobsTest.giveBack;
import static com.dalvolin.srvme.CartJobsTest.settle;
import static com.dalvolin.srvme.CartJobsTest.tap;
import static com.dalvolin.srvme.CartJobsTest.text;
import static com.dalvolin.srvme.CheckoutJobsTest.snackbar;
import static com.dalvolin.srvme.CheckoutJobsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.activities.SetLocation;
import com.dalvolin.srvme.address.AddAddressScreen;
import com.dalvolin.srvme.address.AddressLocationSetActivity;
import com.dalvolin.srvme.address.CurrentAddress;
import com.dalvolin.srvme.address.SelectCityActivity;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Addresses: the saved list and a pick, a new address with its location, city and form, a guest's location. */
public class AddressJobsTest extends AppTestBase {

    @Test
    public void aPickedAddressIsSavedAndShownOnTheHomeHeader() throws Exception {
        // The signed-in customer starts with one saved address in Salmiya, which is the first row
        // read below.
        signIn("55512345");
        Dashboard home = StartApp.start();
        CurrentAddress addresses = addressesFromHeader(home);
        RecyclerView list = addresses.findViewById(R.id.saved_address);
        assertEquals("Salmiya", ((TextView) list.getChildAt(0).findViewById(R.id.address_city)).getText().toString());
        assertEquals("Block 4, Salem Al Mubarak St", ((TextView) list.getChildAt(0).findViewById(R.id.address_title)).getText().toString());

        // Touching the row and handing the screen back must store the choice in three places: the
        // header text, GM's address_id (the same value PreferenceUtils holds), and GM's city_id.
        touch(list, list.getChildAt(0));
        giveBack(addresses);
        assertEquals("Salmiya", ((TextView) shown(home, R.id.getaddress)).getText().toString());
        assertEquals(GM.get(home, "address_id"), new PreferenceUtils(home).getAddressID());
        assertEquals("3", GM.get(home, "city_id"));
    }

    /** A tapped row takes the mark, here behind Wafra's note on its extra charge. */
    @Test
    public void aTappedAddressIsMarkedInTheList() throws Exception {
        signIn("55512345");
        // Adds a second address through the API with state id 3 and city id 5. The list is
        // expected to show it in second place, as Wafra.
        api("ADD_ADDRESS", session().put("state_id", "3").put("city_id", "5").put("address_name", "Farm"));
        CurrentAddress addresses = addressesFromHeader(StartApp.start());
        RecyclerView list = addresses.findViewById(R.id.saved_address);
        idleUntil("both addresses", () -> list.getChildCount() == 2);
        assertEquals("Wafra", ((TextView) list.getChildAt(1).findViewById(R.id.address_city)).getText().toString());

        touch(list, list.getChildAt(1));
        // After the touch only the second row's img2 is visible, and the first row's is gone.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.img2).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.img2).getVisibility());
    }

    @Test
    public void aNewAddressTakesItsLocationCityAndFormAndIsSelected() throws Exception {
        signIn("55512345");
        CurrentAddress addresses = addressesFromHeader(StartApp.start());
        tap(addresses.findViewById(R.id.addnew_address));
        AddAddressScreen form = forResult(addresses, AddAddressScreen.class);

        // The form opens the location screen for a result. The area and city typed there come back
        // into the form, with the area landing in apt_block.
        AddressLocationSetActivity location = forResult(form, AddressLocationSetActivity.class);
        ((TextView) location.findViewById(R.id.area)).setText("Block 10");
        ((TextView) location.findViewById(R.id.city)).setText("Jabriya");
        tap(location.findViewById(R.id.txt_confirm));
        giveBack(location);
        assertEquals("Block 10", text(form, R.id.apt_block));

        chooseCity(form, "Jabriya");
        ((TextView) form.findViewById(R.id.address_name)).setText("Flat");
        ((TextView) form.findViewById(R.id.apt_street_no)).setText("Street 5");
        ((TextView) form.findViewById(R.id.apt_building_number)).setText("14");
        ((TextView) form.findViewById(R.id.apt_apt_no)).setText("7");
        tap(form.findViewById(R.id.add_apt_address));
        // An empty floor stops the save with the required error on apt_floor, and no snackbar
        // appears.
        assertEquals(form.getString(R.string.required), ((TextView) form.findViewById(R.id.apt_floor)).getError().toString());
        assertEquals(null, snackbar(form));

        ((TextView) form.findViewById(R.id.apt_floor)).setText("2");
        tap(form.findViewById(R.id.add_apt_address));
        // Success is detected by the snackbar showing popup_8. settle(0) and advance(1500) then
        // let the queued and delayed work run before the form is handed back.
        idleUntil("the saved address", () -> form.getString(R.string.popup_8).equals(snackbar(form)));
        settle(0);
        advance(1500);
        giveBack(form);
        RecyclerView list = addresses.findViewById(R.id.saved_address);
        // Waits for at least two rows, then settles and checks for exactly two, so a second reload
        // that added a third row would still fail.
        idleUntil("the new address", () -> list.getAdapter().getItemCount() >= 2);
        settle(300);
        assertEquals("the saved address and the new one", 2, list.getAdapter().getItemCount());
        // The id GM keeps as NewAddressId must also be the selected address_id, with the new
        // entry's city id and the latitude that came from the location screen.
        String added = GM.get(addresses, "NewAddressId");
        assertEquals(added, GM.get(addresses, "address_id"));
        assertEquals("4", GM.get(addresses, "city_id"));
        assertEquals("29.3759", GM.get(addresses, "address_latitude"));
    }

    @Test
    public void eachAddressFormChecksItsFields() throws Exception {
        signIn("55512345");
        CurrentAddress addresses = addressesFromHeader(StartApp.start());
        tap(addresses.findViewById(R.id.addnew_address));
        AddAddressScreen form = forResult(addresses, AddAddressScreen.class);
        AddressLocationSetActivity location = forResult(form, AddressLocationSetActivity.class);
        ((TextView) location.findViewById(R.id.latitude)).setText("north");
        tap(location.findViewById(R.id.txt_confirm));
        assertEquals(location.getString(R.string.required), ((TextView) location.findViewById(R.id.latitude)).getError().toString());
        ((TextView) location.findViewById(R.id.latitude)).setText("29.3");
        tap(location.findViewById(R.id.txt_confirm));
        giveBack(location);

        // a house: no city chosen yet, then no house number
        tap(form.findViewById(R.id.view_add_address_home));
        ((TextView) form.findViewById(R.id.hm_block)).setText("3");
        ((TextView) form.findViewById(R.id.hm_street_no)).setText("Street 1");
        // With no city chosen, the house save shows the select_city snackbar. Once a city is
        // chosen, the empty house field gets the required error.
        tap(form.findViewById(R.id.add_home_address));
        assertEquals(form.getString(R.string.select_city), snackbar(form));
        chooseCity(form, "Sharq");
        tap(form.findViewById(R.id.add_home_address));
        assertEquals(form.getString(R.string.required), ((TextView) form.findViewById(R.id.hm_house)).getError().toString());

        // an office: no office number
        tap(form.findViewById(R.id.view_add_address_office));
        // Fills every office field except off_office, so the required error can only come from
        // that field.
        for (int id : new int[] {R.id.off_block, R.id.off_street_no, R.id.off_building_number, R.id.off_floor}) {
            ((TextView) form.findViewById(id)).setText("1");
        }
        tap(form.findViewById(R.id.add_off_address));
        assertEquals(form.getString(R.string.required), ((TextView) form.findViewById(R.id.off_office)).getError().toString());
        // The customer still has only the first address, which proves that neither refused form
        // reached the server.
        assertEquals("nothing was sent", 1, BookingsJobsTest.api("ADDRESS_LIST", BookingsJobsTest.session())
                .getJSONObject("data").getJSONArray("success").length());
    }

    @Test
    @Config(shadows = GeocoderStandIn.class)
    public void aGuestsChosenCityShowsOnTheHomeHeader() throws Exception {
        // Grants fine location, enables GPS and simulates a fixed position before the dashboard
        // starts, so with no sign-in the header is filled from the device.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(29.3759);
        here.setLongitude(47.9774);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        Dashboard home = StartApp.start();
        TextView header = (TextView) shown(home, R.id.getaddress);
        assertEquals("Qibla", header.getText().toString());
        tap(shown(home, R.id.linear_location));
        SetLocation setLocation = open(SetLocation.class);
        tap(setLocation.findViewById(R.id.txt_city));
        SelectCityActivity cities = forResult(setLocation, SelectCityActivity.class);
        pick(cities, "Salmiya");
        giveBack(cities);
        // Picking a city finishes SetLocation without any further tap.
        assertEquals(true, setLocation.isFinishing());

        // The header shows the picked city only after the user leaves the home tab and comes back.
        click(home, R.id.navigation_booking);
        click(home, R.id.navigation_home);
        idleUntil("the header", () -> "Salmiya".equals(((TextView) shown(home, R.id.getaddress)).getText().toString()));
    }

    // ---- helpers ----

    /** The Geocoder's host is not on this machine: its stand-in names the device's area. */
    @Implements(Geocoder.class)
    public static class GeocoderStandIn {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and always returns one address, with Qibla as
            // sub-locality and Kuwait City as locality.
            Address area = new Address(Locale.getDefault());
            area.setSubLocality("Qibla");
            area.setLocality("Kuwait City");
            return Collections.singletonList(area);
        }
    }

    /** The home header's location: a signed-in customer's saved addresses, in selection mode. */
    static CurrentAddress addressesFromHeader(Dashboard home) {
        // Waiting for a first row means callers can read rows at once. A customer with no saved
        // address would time out here.
        tap(shown(home, R.id.linear_location));
        CurrentAddress addresses = forResult(home, CurrentAddress.class);
        RecyclerView list = addresses.findViewById(R.id.saved_address);
        idleUntil("the addresses", () -> list.getChildCount() > 0);
        return addresses;
    }

    static void chooseCity(AddAddressScreen form, String city) {
        // Opens the city list from the governates field, picks the city, and checks that the field
        // then shows exactly that name.
        tap(form.findViewById(R.id.governates));
        SelectCityActivity cities = forResult(form, SelectCityActivity.class);
        pick(cities, city);
        giveBack(cities);
        assertEquals(city, text(form, R.id.governates));
    }

    static void pick(SelectCityActivity cities, String city) {
        // Compares adapter items with equals against the string, so the items must be plain city
        // names. A missing city ends in an AssertionError that names it.
        ListView list = cities.findViewById(R.id.city_list);
        idleUntil("the cities", () -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(city)) {
                // performItemClick goes through the list's item-click listener as a real tap
                // would, and settle(0) runs whatever the click queued.
                shadowOf(list).performItemClick(i);
                settle(0);
                return;
            }
        }
        throw new AssertionError("no city " + city);
    }
}
