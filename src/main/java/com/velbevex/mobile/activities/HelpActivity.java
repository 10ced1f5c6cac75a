/*
 * Full-screen help screen that pages through two fixed images. onCreate hides the status bar, then
 * findControls gives a ViewPager an adapter built from the image resources in order.
 */
package com.velbevex.mobile.activities;

import android.location.Location;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.velbevex.arventosdk.models.ArvLocation;
import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.mobile.R;
import com.velbevex.mobile.adapters.ViewPagerAdapter;
import com.velbevex.mobile.usercontrols.ActivityBase;

import java.util.ArrayList;

public class HelpActivity extends ActivityBase {

    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_help;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN hides the status bar for this activity's window only.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs after super.onCreate, so the help_view_pager view must already be in the content
        // view or findViewById returns null.
        findControls();
    }

    private void findControls() {

        ArrayList<Integer> images = new ArrayList<>();
        // List order is page order, so help_1 is the first page.
        images.add(R.drawable.help_1);
        images.add(R.drawable.help_2);

        mViewPager = findViewById(R.id.help_view_pager);
        mViewPagerAdapter = new ViewPagerAdapter(this , images, this);
        mViewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * These map callback overrides do nothing on this screen.
     */
    @Override
    public void velbevexMapOnMapSingleTapped(ArvLocation arvLocation) {

    }

    @Override
    public void velbevexMapOnMapLongPressed(ArvLocation arvLocation) {

    }

    @Override
    public void velbevexMapOnMapObjectSelected(ArvMapObject arvMapObject) {

    }

    @Override
    public void velbevexMapOnMapObjectDeselected(ArvMapObject arvMapObject) {

    }

    @Override
    public void velbevexMapShowCurrenLocationPressed(boolean isAnimationNotFinished, boolean b, Location location) {

    }
}
