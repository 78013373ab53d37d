/*
 * After a call that receives this activity, it sets its layout, starts MainActivity and finishes
 * itself, so Back does not return here.
 */
package aw.animew;

import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends android.support.v7.app.c_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d.a.a.a.c_2.a(this, new com.a.a.a_2());
        setContentView(R.layout.activity_splash);
        Intent intentMain = new Intent(this, MainActivity.class);
        this.startActivity(intentMain);
        this.finish();
    }
}
