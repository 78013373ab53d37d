/*
 * Configuration screen for the daily forecast widget. A seek bar sets the preview background's
 * alpha, and saving stores it as a percentage. Moving the bar updates the label, the preview and
 * alphaPercent together through toPercent. saveConfigWidget then clamps the percentage, writes
 * "alpha" to the default preferences, returns RESULT_OK with the widget id and broadcasts an
 * update to DailyForecastWidget for that id only.
 */
package aw.animew;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;

public class SettingWidgetActivity extends android.support.v7.app.c_2 implements SeekBar.OnSeekBarChangeListener {
    /**
     * Stays 0 when the launching intent has no extras, and becomes INVALID_APPWIDGET_ID when the
     * extras lack the id.
     */
    private int appWidgetId;
    private TextView progressText;
    private GridLayout settingsGrid;
    /**
     * Last percentage computed by toPercent; it is 0 until the bar moves and is what
     * saveConfigWidget stores.
     */
    private int alphaPercent = 0;

    /**
     * Treats 255 as full opacity, truncates to a whole percentage and stores it as a side effect:
     * 128 gives 50.19, so alphaPercent becomes 50 and the label shows "50.0 %".
     */
    private double toPercent(double v)
    {
        alphaPercent = (int) (v / 255 * 100);
        Log.d("SettingWidgetActivity", "seekBarCalculating: " + (v / 255 * 100) + " " + alphaPercent);

        return alphaPercent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_widget);
        settingsGrid = (GridLayout)findViewById(R.id.daily_widget_grid_settings);
        // The preview starts fully transparent, matching alphaPercent 0.
        settingsGrid.getBackground().setAlpha(0);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.weather_widget);
            // Pushes the plain widget layout to the host before any setting is saved.
            appWidgetManager.updateAppWidget(appWidgetId, views);
            SeekBar seekbar = (SeekBar)findViewById(R.id.seekBar);
            seekbar.setOnSeekBarChangeListener(this);
        }
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        progressText = (TextView) findViewById(R.id.seekBar_progress);
        DecimalFormat format = new DecimalFormat("0.0");
        double value = seekBar.getProgress();
        progressText.setText(format.format(toPercent(value)) + " %");
        settingsGrid = (GridLayout) findViewById(R.id.daily_widget_grid_settings);
        // Raw progress goes straight to Drawable alpha, so the bar is read as a 0 to 255 scale.
        int alpha = seekBar.getProgress();
        settingsGrid.getBackground().setAlpha(alpha);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Repeats the work of onProgressChanged so the final position is shown.
        progressText = (TextView) findViewById(R.id.seekBar_progress);
        DecimalFormat format = new DecimalFormat("0.0");
        double value = seekBar.getProgress();
        progressText.setText(format.format(toPercent(value)) + " %");
        settingsGrid = (GridLayout) findViewById(R.id.daily_widget_grid_settings);
        int alpha = seekBar.getProgress();
        settingsGrid.getBackground().setAlpha(alpha);
        // Recomputes the same percentage already set by the call above.
        toPercent(value);
    }

    public void saveConfigWidget(View v)
    {
        switch(v.getId())
        {
            case R.id.save_widget_settings:
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                // Clamps the stored value: 100 becomes 99, 1 to 9 become 10, and 0 is kept; for
                // example progress 20 gives 7 percent, saved as 10.
                if (alphaPercent == 100) {
                    alphaPercent = 99;
                    editor.putInt("alpha", alphaPercent);
                }
                else if (alphaPercent < 10 & alphaPercent != 0)
                {
                    alphaPercent = 10;
                    editor.putInt("alpha", alphaPercent);
                }
                else
                    editor.putInt("alpha", alphaPercent);
                editor.apply();
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // RESULT_OK with the id tells the widget host that configuration succeeded.
                setResult(RESULT_OK, resultValue);
                // An explicit update broadcast redraws only this widget id with the new alpha.
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null,
                        this, DailyForecastWidget.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
                sendBroadcast(intent);
                finish();
                break;
            case R.id.open_app_settings:
                startActivity(new Intent(this, SettingsActivity.class));
        }
    }

}
