/*
 * Tests that the settings pickers show the saved units and that saving new picks shows a toast and
 * starts MainActivity. The test then builds that MainActivity from the started intent and checks
 * the URL it loads for the new units, using the helpers in MainActivityTest.
 */
package net.brideren.lataniasnowreport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
    @Test
    public void pickersShowSavedUnitsAndSaveStoresNewOnes()
    {
        // Saves Temp=1, Height=0, Depth=1 and Speed=0.
        MainActivityTest.saveUnits(1, 0, 1, 0);
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        int[] intIds = {R.id.segTemp, R.id.segHeight, R.id.segDepth, R.id.segWind};
        for (int i = 0; i < intIds.length; i++)
        {
            Spinner spinner = (Spinner) activity.findViewById(intIds[i]);
            // 1 - i % 2 gives 1, 0, 1, 0 for i = 0 to 3, the values saved above, so each spinner
            // position must equal its stored number. setSelection(i % 2) then flips each one to 0,
            // 1, 0, 1.
            assertEquals(1 - i % 2, spinner.getSelectedItemPosition());
            spinner.setSelection(i % 2);
        }
        ((ViewGroup) activity.findViewById(R.id.segWind).getParent()).getChildAt(4).performClick();
        // The save control, the fifth child of the wind spinner's parent, was clicked on the line
        // above.
        assertEquals(activity.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The new picks come through as T=0, H=1, D=0 and S=1 in the loaded URL.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(MainActivityTest.strSite + "index.aspx?RID=54883444&T=0&H=1&D=0&S=1" + MainActivityTest.strLID,
                shadowOf(MainActivityTest.webView(main)).getLastLoadedUrl());
    }
}
