/*
 * Picks the second units option, leaves the screen, and checks that the choice is stored as unit
 * type 1, written to settings.fit as statute heights, and used by the profile screen when it shows
 * height and weight. SignedInHelper.setUp() must run first, so that there is a stored profile to
 * change.
 */
package com.quanotra.mih.Controllers.Others.Units;

import android.widget.EditText;
import android.widget.ListView;

import com.quanotra.mih.Controllers.Others.Profile.ProfileDetailActivity;
import com.quanotra.mih.Controllers.Others.SignedInHelper;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.miofit.DisplayMeasure;
import com.quanotra.miofit.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnitsActivityTest {

    @Test
    public void imperialChoiceIsKeptAndShownElsewhere() throws Exception {
        SignedInHelper.setUp();
        UnitsActivity units = Robolectric.buildActivity(UnitsActivity.class).setup().get();
        ListView list = units.findViewById(R.id.lv_unit);
        shadowOf(list).performItemClick(1);
        // Backing out is the only step after the click, so the choice has been saved by the time
        // of the asserts below.
        units.onBackPressed();

        assertEquals(1, MyParameters.getInstance().getProfileSettingMgr().getSettingData().unitType);
        assertEquals(DisplayMeasure.STATUTE, new Settings(new File(CommonDefine.getDataFileRootPath(), "settings.fit"))
                .getSettingsData().heightSetting);

        // the profile screen now shows the stored 1.70 m and 66.6 kg in feet/inches and pounds
        ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
        // Worked: 1.70 m is 66.9 in, that is 5 ft 6.9 in, shown rounded as 5'7".
        assertEquals("5'7\"", ((EditText) detail.findViewById(R.id.txt_height_content)).getHint().toString());
        // Worked: 66.6 kg × 2.2046 is 146.83, shown in tenths as 146.8lb.
        assertEquals("146.8lb", ((EditText) detail.findViewById(R.id.txt_weight_content)).getHint().toString());
    }
}
