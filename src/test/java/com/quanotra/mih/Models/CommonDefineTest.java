/*
 * Checks the pure helpers of CommonDefine against hand-worked numbers with float tolerances: email
 * syntax, BMI, basal metabolism by sex, age from a birth year, and a weight goal from height and
 * sex.
 */
package com.quanotra.mih.Models;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonDefineTest {

    @Test
    public void emailCheck() {
        assertTrue(CommonDefine.isValidEmail("runner@example.com"));
        assertFalse(CommonDefine.isValidEmail("runner@"));
        assertFalse(CommonDefine.isValidEmail("runner example.com"));
    }

    @Test
    public void bodyRules() {
        // 70 / 1.75² = 70 / 3.0625 ≈ 22.857, which is within 0.01 of 22.86.
        assertEquals(22.86f, CommonDefine.calculateBMI(70f, 1.75f), 0.01f);
        // Harris-Benedict: 0 is male, 1 female
        assertEquals(1701.9f, CommonDefine.calculateBasalMet(70f, 175f, 30, 0), 0.5f);
        // The female figure fits 655.1 + 9.563·60 + 1.850·165 − 4.676·30 ≈ 1393.8, and the male
        // one above fits 66.5 + 13.75·70 + 5.003·175 − 6.755·30 ≈ 1701.9.
        assertEquals(1393.8f, CommonDefine.calculateBasalMet(60f, 165f, 30, 1), 0.5f);
        assertEquals(30, CommonDefine.getAge(Calendar.getInstance().get(Calendar.YEAR) - 30));
        // 1.8 m is 70.9 inches: 50 kg + 2.3 kg for each inch above five feet
        assertEquals(75.0f, CommonDefine.calculateCurrentGoal(1.8f, 0), 0.2f);
        // For the male line above, 70.87 in is 10.87 in over five feet, so 50 + 2.3 × 10.87 ≈
        // 75.0.
        assertEquals(70.0f, CommonDefine.calculateCurrentGoal(1.8f, 1), 0.2f);
    }
}
