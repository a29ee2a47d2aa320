/*
 * Shows a full-screen overlay whose background image is picked by the integer "UI" extra, and
 * closes itself on the first touch. The values 0 to 3 each select one drawable. A missing extra
 * counts as 0, and any other value keeps the layout's own background.
 */
package com.drarolio.sirclepos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class OverlayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.overlay_activity);
        Intent i = getIntent();
        int ui = i.getIntExtra("UI", 0);
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.overlayLayout);
        switch (ui) {
            case 0:
                layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.overlay));
                break;
            case 1:
                layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.overlay2));
                break;
            case 2:
                layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.overlay3));
                break;
            case 3:
                layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.overlay4));
                break;
        }


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // finish only schedules the close, so the touch is still passed on to the views below it.
        finish();
        return super.dispatchTouchEvent(ev);
    }
}
