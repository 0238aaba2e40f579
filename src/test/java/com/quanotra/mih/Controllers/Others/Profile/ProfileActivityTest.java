/*
 * Drives the two-step profile editor as a user would, then checks that the edit lands in the
 * in-memory profile setting, in settings.fit and weight.fit under the data root, and in the
 * server's account. A second test saves while the default locale is German and reloads through a
 * fresh SettingManager, checking that the stored weight survives the decimal-comma format. Each
 * test begins with SignedInHelper.setUp(), which seeds the first name Ann and the first weight
 * record that these checks build on.
 */
package com.quanotra.mih.Controllers.Others.Profile;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.quanotra.mih.Controllers.Others.OthersActivity;
import com.quanotra.mih.Controllers.Others.SignedInHelper;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.MioProfileSettingData;
import com.quanotra.mih.Models.SettingManager;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.miofit.Gender;
import com.quanotra.miofit.settings.Settings;
import com.quanotra.miofit.settings.SettingsData;
import com.quanotra.miofit.weight.Weight;
import com.quanotra.miofit.weight.WeightScaleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * NumberPicker.setValue does not call the value-change listener, so the helper calls the
     * registered listener itself with the old and new values, as a user's scroll would.
     */
    private static void pick(ProfileDetailActivity a, int id, int value) {
        NumberPicker p = a.findViewById(id);
        int old = p.getValue();
        p.setValue(value);
        shadowOf(p).getOnValueChangeListener().onValueChange(p, old, value);
    }

    @Test
    public void editedProfileIsSavedWrittenAndSent() throws Exception {
        SignedInHelper.setUp();
        ProfileActivity names = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        EditText first = names.findViewById(R.id.et_fn);
        Button next = names.findViewById(R.id.btn_next);
        assertEquals("Ann", first.getText().toString());
        first.setText("");
        // The Next button follows the first-name field: clearing the field disables it, and typing
        // a name enables it again.
        assertFalse("an empty name is refused", next.isEnabled());
        first.setText("Bea");
        assertTrue(next.isEnabled());
        next.performClick();
        Intent toDetail = shadowOf(names).getNextStartedActivity();
        assertEquals(ProfileDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class, toDetail).setup().get();
        detail.findViewById(R.id.btn_gender_title).performClick();
        // Item 1 of the gender dialog is stored as gender 1, which the settings file then reports
        // as Gender.FEMALE.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pick(detail, R.id.np_birth_year, 1990);
        // Height is picked in centimetres, so 180 is stored as 1.80 m.
        pick(detail, R.id.np_height_Integer, 180);
        pick(detail, R.id.np_weight_Integer, 72);
        // The integer and fraction pickers combine, 72 and 5 giving 72.5 kg.
        pick(detail, R.id.np_weight_fraction, 5);
        pick(detail, R.id.np_max_hr, 185);
        detail.findViewById(R.id.btn_done).performClick();
        // Done returns to the Others screen, and the saving checked below has happened by then.
        assertEquals(OthersActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        MioProfileSettingData p = MyParameters.getInstance().getProfileSettingMgr().getSettingData();
        assertEquals("Bea", p.firstname);
        assertEquals(1, p.gender);
        assertEquals(1990, p.birthYear);
        assertEquals(1.80f, p.height, 0.001f);
        assertEquals(72.5f, p.weight, 0.001f);
        assertEquals(185, p.maxHeartRate);

        SettingsData fit = new Settings(new File(CommonDefine.getDataFileRootPath(), "settings.fit")).getSettingsData();
        assertEquals("Bea", fit.friendlyName);
        assertEquals(Gender.FEMALE, fit.gender);
        assertEquals(72.5f, fit.weight, 0.01f);
        assertEquals(185, fit.maxHeartRate);

        // a changed weight adds a weight record with the BMI (72.5 kg / 1.80 m squared)
        List<WeightScaleData> weights = new Weight(new File(CommonDefine.getDataFileRootPath(), "weight.fit")).getWeightData().weightScaleDataList;
        // One record comes from generateFirstWeightFit in setUp and the second from this edit, so
        // the new weight is at index 1.
        assertEquals(2, weights.size());
        assertEquals(72.5f, weights.get(1).weight, 0.01f);
        // Worked: 1.80 squared is 3.24, and 72.5 / 3.24 = 22.38, which rounds to 22.4.
        assertEquals(22.4f, weights.get(1).bmi, 0.01f); // 22.38, kept in tenths

        // the server took the uploaded settings file: its account now carries the new first name
        assertTrue(SignedInHelper.waitFor(() -> SignedInHelper.userInformation().contains("\"firstname\":\"Bea\"")));
    }

    @Test
    public void aProfileSavesWhereNumbersTakeADecimalCommaAndLoadsAgainAtTheNextStart() throws Exception {
        // The previous default is kept so the finally block can restore it; otherwise the German
        // locale would reach later tests in the same JVM.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            SignedInHelper.setUp();
            MioProfileSettingData p = MyParameters.getInstance().getProfileSettingMgr().getSettingData();
            // The save below happens while decimals are written with a comma in the default
            // locale, as in 70,26.
            p.weight = 70.26f;
            MyParameters.getInstance().getProfileSettingMgr().saveSettingData(p);
        } finally {
            Locale.setDefault(locale);
        }
        // This runs after the original locale is back, as a later start of the app would.
        MyParameters app = MyParameters.getInstance();
        // A new SettingManager reads the stored profile afresh instead of returning the object
        // that was just saved.
        MioProfileSettingData loaded = new SettingManager(app, app.getLocalDbMgr(), app.getMiHServer()).getSettingData();
        assertEquals("Ann", loaded.firstname);
        // 70.26 comes back as 70.3: the weight is kept in tenths, and the value written under the
        // comma locale was read back correctly.
        assertEquals(70.3f, loaded.weight, 0.001f);
    }
}
