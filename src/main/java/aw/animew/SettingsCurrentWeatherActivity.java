/*
 * Configuration screen for the current-weather widget, built the same way as the daily widget's.
 * The seek bar drives the preview background's alpha and alphaPercent through toPercent. Saving
 * clamps the percentage, writes it under "alphaCW" in the default preferences, returns RESULT_OK
 * with the widget id and broadcasts an update to WeatherWidget for that id.
 */
package aw.animew;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;

public class SettingsCurrentWeatherActivity extends android.support.v7.app.c_2 implements SeekBar.OnSeekBarChangeListener {
    /**
     * Left at 0 without extras, or INVALID_APPWIDGET_ID when the extras carry no id.
     */
    private int appWidgetId;
    private TextView progressText;
    private RelativeLayout settingsLayout;
    /**
     * Holds the percentage that saveConfigWidget writes; it is 0 until the bar is moved.
     */
    private int alphaPercent = 0;

    /**
     * Converts a 0 to 255 alpha to a truncated percent and keeps it in alphaPercent: 200 gives
     * 78.43, stored as 78 and shown as "78.0 %".
     */
    private double toPercent(double v)
    {
        alphaPercent = (int) (v / 255 * 100);
        Log.d("SettingsCW", "seekBarCalculating: " + (v / 255 * 100) + " " + alphaPercent);

        return alphaPercent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_current_weather);
        settingsLayout = (RelativeLayout)findViewById(R.id.current_widget_without_clock_settings);
        // The preview background starts transparent so it agrees with the initial alphaPercent.
        settingsLayout.getBackground().setAlpha(0);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.weather_widget);
            // Gives the host a plain layout for this id while configuration is open.
            appWidgetManager.updateAppWidget(appWidgetId, views);
            SeekBar seekbar = (SeekBar)findViewById(R.id.seekBar_cw);
            seekbar.setOnSeekBarChangeListener(this);
        }

    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        progressText = (TextView) findViewById(R.id.seekBar_progress_cw);
        DecimalFormat format = new DecimalFormat("0.0");
        double value = seekBar.getProgress();
        progressText.setText(format.format(toPercent(value)) + " %");
        settingsLayout = (RelativeLayout) findViewById(R.id.current_widget_without_clock_settings);
        // Progress is used directly as Drawable alpha, treating the bar as a 0 to 255 scale.
        int alpha = seekBar.getProgress();
        settingsLayout.getBackground().setAlpha(alpha);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Same updates as onProgressChanged, applied again once the drag ends.
        progressText = (TextView) findViewById(R.id.seekBar_progress_cw);
        DecimalFormat format = new DecimalFormat("0.0");
        double value = seekBar.getProgress();
        progressText.setText(format.format(toPercent(value)) + " %");
        settingsLayout = (RelativeLayout) findViewById(R.id.current_widget_without_clock_settings);
        int alpha = seekBar.getProgress();
        settingsLayout.getBackground().setAlpha(alpha);
        toPercent(value);
    }

    public void saveConfigWidget(View v)
    {
        switch(v.getId())
        {
            case R.id.save_widget_settings_cw:
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                // Keeps the stored value out of 1 to 9 and off 100: 3 percent is saved as 10, 100
                // as 99, and 0 as 0.
                if (alphaPercent == 100) {
                    alphaPercent = 99;
                    editor.putInt("alphaCW", alphaPercent);
                }
                else if (alphaPercent < 10 & alphaPercent != 0)
                {
                    alphaPercent = 10;
                    editor.putInt("alphaCW", alphaPercent);
                }
                else
                    editor.putInt("alphaCW", alphaPercent);
                editor.apply();
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // The host needs RESULT_OK with the id to keep the newly placed widget.
                setResult(RESULT_OK, resultValue);
                // Targets WeatherWidget only, for this one widget id.
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null,
                        this, WeatherWidget.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
                sendBroadcast(intent);
                finish();
                break;
            case R.id.open_app_settings_cw:
                startActivity(new Intent(this, SettingsActivity.class));
        }
    }

}
