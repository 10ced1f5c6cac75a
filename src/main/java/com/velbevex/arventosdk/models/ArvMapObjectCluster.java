/*
 * Combines several map objects into one clustered marker, placed at their middle location, titled
 * with their count and drawn with one of three icons chosen by that count.
 */
package com.velbevex.arventosdk.models;

import android.graphics.Bitmap;

import com.velbevex.arventosdk.utils.MapHelper;

import java.util.ArrayList;

public class ArvMapObjectCluster extends ArvMapObject
{

    private ArrayList<ArvMapObject> mMapObjects;

    @Override
    public ArvMapObjectType getObjectType()
    {
        return ArvMapObjectType.otClusterFeature;
    }

    public ArvMapObjectCluster(final ArrayList<ArvMapObject> objects, final Bitmap customObjectIcon, final Bitmap customObjectIcon2, final Bitmap customObjectIcon3)
    {
        super();

        // With the clustered flag set, the label and bottom markers anchor at the icon's centre
        // once added to the map.
        this.setObjectCluster(true);

        final ArvLocation middleLocation = MapHelper.middleLocationOfMapobjects(objects);

        this.setCoordinate(middleLocation.getLatitude(), middleLocation.getLongitude());

        this.setTitle(String.valueOf(objects.size()));

        // For example, 10 objects use customObjectIcon, 20 use customObjectIcon2, and 50 or more
        // use customObjectIcon3.
        if (objects.size() < 15)
        {
            this.setImage(customObjectIcon);

        }
        else if (objects.size() < 50)
        {
            this.setImage(customObjectIcon2);
        }
        else
        {
            this.setImage(customObjectIcon3);

        }

        this.mMapObjects = objects;
    }

}
