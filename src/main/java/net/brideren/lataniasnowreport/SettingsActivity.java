/*
 * Lets the user pick the four units sent with the report URL, and stores each choice as a spinner
 * position in the preferences file that MainActivity reads. onCreate restores the saved positions;
 * btnSave writes the current ones back and then opens the report screen.
 */
package net.brideren.lataniasnowreport;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

public class SettingsActivity extends AppCompatActivity
{
    /**
     * Must equal MainActivity.PREFS_NAME, or the saved choices would never reach the report URL.
     */
    public static final String PREFS_NAME = "MyPrefsFile";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Missing keys read as 0, which selects the first spinner entry. The wind spinner is
        // stored under the Speed key.
        int intTemp = settings.getInt("Temp", 0);
        int intHeight = settings.getInt("Height", 0);
        int intDepth = settings.getInt("Depth",0);
        int intSpeed = settings.getInt("Speed",0);

        Spinner segTemp = (Spinner) findViewById(R.id.segTemp);
        segTemp.setSelection(intTemp);

        Spinner segHeight = (Spinner) findViewById(R.id.segHeight);
        segHeight.setSelection(intHeight);

        Spinner segDepth = (Spinner) findViewById(R.id.segDepth);
        segDepth.setSelection(intDepth);

        Spinner segWind = (Spinner) findViewById(R.id.segWind);
        segWind.setSelection(intSpeed);

    }

    /**
     * Takes a View so that the layout can bind it as a click handler.
     */
    public void btnSave(View view)
    {
        Spinner segTemp = (Spinner) findViewById(R.id.segTemp);
        int intTemp = segTemp.getSelectedItemPosition();

        Spinner segHeight = (Spinner) findViewById(R.id.segHeight);
        int intHeight = segHeight.getSelectedItemPosition();

        Spinner segDepth = (Spinner) findViewById(R.id.segDepth);
        int intDepth = segDepth.getSelectedItemPosition();

        Spinner segWind = (Spinner) findViewById(R.id.segWind);
        int intSpeed = segWind.getSelectedItemPosition();

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The keys must match the ones MainActivity reads.
        editor.putInt("Temp", intTemp);
        editor.putInt("Height", intHeight);
        editor.putInt("Depth", intDepth);
        editor.putInt("Speed", intSpeed);
        // commit writes synchronously, so the values are stored before the report screen is
        // started.
        editor.commit();

        Toast.makeText(getApplicationContext(), getString(R.string.settings_saved), Toast.LENGTH_LONG).show();

        // Starts MainActivity, whose onCreate builds the report URL from the values just saved.
        Intent continueintent = new Intent(this, MainActivity.class);
        startActivity(continueintent);
    }
}
