/*
 * Represents one located point on the map as up to three markers at the same coordinate: an icon,
 * an optional text label, and an optional bottom image, along with a circle and a polygon.
 * addSelfToMap builds the markers through the map API in a fixed order, because the label and
 * bottom anchors are computed from icon and label heights cached by the earlier steps. Once the
 * markers exist, setters keep them in step: a new position moves every marker and the circle
 * centre, a course rotates the icon, and title, image and selection changes redraw or restack
 * them. Before addSelfToMap the setters only store values, which the marker options read later.
 */
package com.velbevex.arventosdk.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.velbevex.arventosdk.R;
import com.velbevex.arventosdk.mapapidapter.map.ArvLatLng;
import com.velbevex.arventosdk.mapapidapter.map.ArvMarkerOptions;
import com.velbevex.arventosdk.mapapidapter.map.IClusterItem;
import com.velbevex.arventosdk.mapapidapter.map.IMapApi;
import com.velbevex.arventosdk.mapapidapter.map.IMapObject;
import com.velbevex.arventosdk.mapapidapter.map.IMarker;
import com.velbevex.arventosdk.utils.LabelDrawer;
import com.velbevex.arventosdk.utils.ResourceHelper;

import java.util.UUID;

public class ArvMapObject extends ArvLocation implements IClusterItem, IMapObject
{

    private String mTitle = "";
    private String mId;
    private boolean isFocused = false;
    private Bitmap mImage, mBottomImage;
    private boolean isSelected;
    private View mInfoView;
    /**
     * Passed to LabelDrawer when the label bitmap is drawn, and stays LAYER_NOT_SET until setLayer
     * is called.
     */
    private int layer = LabelDrawer.LAYER_NOT_SET;
    private IMarker mIconMarker, mLabelMarker, mLabelBottomMarker;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 0.5f;
    /**
     * Base z-index of the icon; setSelected raises the icon to this value plus 2 and restores it
     * when the object is deselected.
     */
    private float mIconMarkerZIndex = 11;
    private ArvMapObjectDelegate mDelegate;
    /**
     * Pixel heights cached while marker options are built and reused for the label and bottom
     * anchors; the label options halve iconHeight.
     */
    private float iconHeight, labelHeight;
    private ArvCircle mCircle;
    private ArvPolygon mPolygon;
    private boolean isClustered = false;
    private boolean isCircleShown;
    private boolean isDeviceVisibleOnMap = false;

    public ArvMapObject()
    {
        super();

        // Each object gets a random UUID as its id; the other constructor uses the caller's id
        // instead.
        this.mId = UUID.randomUUID().toString();

        // The circle starts with radius 0 at the current position, and setCoordinate keeps it
        // centred on the object.
        mCircle = new ArvCircle(getPosition(), 0);
    }

    public ArvMapObject(final String mapObjectId)
    {
        super();

        this.mId = mapObjectId;

        mCircle = new ArvCircle(getPosition(), 0);
    }

    public ArvMapObjectType getObjectType()
    {
        return ArvMapObjectType.otFeature;
    }

    public void addSelfToMap(final IMapApi mapApi, ArvMapObjectDelegate delegate)
    {
        // Kept so setCircleShown can notify it; no notification is sent before this call.
        mDelegate = delegate;

        // Order matters: the icon options cache the full icon height, the label options then cache
        // the label height and halve the icon height, and the bottom options read both.
        mIconMarker = mapApi.addMarker(getIconMarkerOptions());
        // An empty title creates no label marker, so mLabelMarker stays null and label updates
        // skip it; iconHeight then stays at the full icon height for the bottom anchor.
        if (!mTitle.isEmpty())
        {

            mLabelMarker = mapApi.addMarker(getLabelMarkerOptions(getLabelMarkerIcon()));
        }

        // The bottom marker is always created, but it is hidden when there is no bottom image, so
        // setLabelBottomMarker can show it later.
        mLabelBottomMarker = mapApi.addMarker(getBottomMarkerOptions());

    }

    public void setLayer(final int layer)
    {
        this.layer = layer;
    }

    public void removeSelfFromMap()
    {
        try
        {

            mIconMarker.remove();
            if (mLabelMarker != null)
                mLabelMarker.remove();

            if (mLabelBottomMarker != null)
                mLabelBottomMarker.remove();

        }
        catch (Exception ex)
        {
            Log.e("VelbevexMap", "Marker Remove Exception", ex);
        }

    }

    private ArvMarkerOptions getIconMarkerOptions()
    {
        ArvMarkerOptions arvOptions = new ArvMarkerOptions();

        // iconHeight changes only when a real image exists; the transparent placeholder leaves the
        // earlier value in place.
        if (mImage != null)
        {
            iconHeight = mImage.getHeight();
            arvOptions.setIcon(mImage);
        }
        else
            arvOptions.setIcon(BitmapFactory.decodeResource(ResourceHelper.getResources(), R.drawable.transparent_mapobject));

        arvOptions.setFlat(false);

        // The anchor defaults to the bitmap centre (0.5, 0.5) and is read only here, so setAnchor
        // after adding does not move an existing icon.
        arvOptions.setAnchor(getAnchorU(), getAnchorV());

        arvOptions.setPosition(getCoordinate());
        arvOptions.setRotation((float) getCourse());
        arvOptions.setZIndex(mIconMarkerZIndex);
        return arvOptions;
    }

    @Override
    public String getSnippet()
    {
        return null;
    }

    protected Bitmap getLabelMarkerIcon()
    {
        if (mTitle != null)
            return LabelDrawer.instance().make(getObjectType() == ArvMapObjectType.otClusterFeature, mTitle, layer);
        else
            return null;
    }

    private ArvMarkerOptions getBottomMarkerOptions()
    {
        ArvMarkerOptions arvOptions = new ArvMarkerOptions();

        if (mBottomImage != null)
        {
            arvOptions.setIcon(mBottomImage);
            // A negative V places the image below the point. For example, with an icon of 40 px
            // (halved to 20), a label of 20 px and a bottom image of 10 px: -(20 + 20) / 10 - 0.2
            // = -4.2, so the bottom image starts 42 px below the position. Clustered objects
            // centre it instead.
            arvOptions.setAnchor(0.5f, isClustered ? 0.5f : -(iconHeight + labelHeight) / mBottomImage.getHeight() - 0.2f);
            arvOptions.setVisible(true);
        }
        else
        {
            arvOptions.setVisible(false);
        }

        arvOptions.setPosition(getCoordinate());

        arvOptions.setFlat(false);

        arvOptions.setZIndex(11);
        return arvOptions;
    }

    private ArvMarkerOptions getLabelMarkerOptions(final Bitmap labelMarkerIcon)
    {
        if (labelMarkerIcon == null)
            return null;

        labelHeight = labelMarkerIcon.getHeight();

        ArvMarkerOptions arvOptions = new ArvMarkerOptions();

        arvOptions.setIcon(labelMarkerIcon);
        arvOptions.setFlat(false);

        iconHeight = iconHeight / 2;
        // For example, with an icon of 40 px and a label of 20 px: iconHeight becomes 20 and V =
        // -(20 / 20) = -1, so the label's top sits 20 px below the position, just under an icon
        // anchored at its centre.
        arvOptions.setAnchor(0.5f, isClustered ? 0.5f : -(iconHeight / labelHeight));

        arvOptions.setPosition(getCoordinate());
        arvOptions.setZIndex(11);
        return arvOptions;
    }

    public void updateMarkerPosition()
    {
        // Requires an image to be set. Integer division halves its height (41 px gives 20) before
        // the label anchor is recomputed with the same formula used when the label was built.
        iconHeight = mImage.getHeight() / 2;

        if (mLabelMarker != null)
        {
            mLabelMarker.setAnchor(0.5f, isClustered ? 0.5f : -(iconHeight / labelHeight));
        }
    }

    public String getId()
    {
        return mId;
    }

    public void setId(final String id)
    {
        this.mId = id;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setObjectVisibleOnMap(boolean isDeviceVisibleOnMap)
    {
        this.isDeviceVisibleOnMap = isDeviceVisibleOnMap;
    }

    public boolean isObjectVisibleOnMap()
    {
        return isDeviceVisibleOnMap;
    }

    public void setTitle(final String titleAttribute)
    {
        this.mTitle = titleAttribute;
        try
        {
            // If drawing the label runs out of memory, the reference is dropped, and later title,
            // position and selection updates skip the label.
            if (mLabelMarker != null)
            {
                mLabelMarker.setIcon(getLabelMarkerIcon());
            }
        }
        catch (OutOfMemoryError ex)
        {
            Log.d("Velbevex", "Out of memory");
            mLabelMarker = null;
        }


    }

    public void updateTitle(final String title)
    {
        // Skips redrawing the label bitmap when the title is unchanged; this relies on mTitle
        // being non-null.
        if (!mTitle.equals(title))
        {
            setTitle(title);
        }
    }

    public void setObjectCluster(final boolean isObjectCluster)
    {
        this.isClustered = isObjectCluster;
    }

    public IMarker getIconMarker()
    {
        return mIconMarker;
    }

    public IMarker getLabelMarker()
    {
        return mLabelMarker;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    public void setSelected(final boolean isSelected)
    {
        this.isSelected = isSelected;
        // Z-indexes change only when both the icon and the label markers exist.
        if ((mIconMarker != null) && (mLabelMarker != null))
        {
            if (isSelected)
            {
                // With the default base of 11, a selected icon goes to 13, level with the label
                // and bottom markers.
                mIconMarker.setZIndex(mIconMarkerZIndex + 2);
                mLabelMarker.setZIndex(13);
                mLabelBottomMarker.setZIndex(13);
            }
            else
            {
                mIconMarker.setZIndex(mIconMarkerZIndex);
                mLabelMarker.setZIndex(11);
                mLabelBottomMarker.setZIndex(11);
            }
        }
    }

    public Bitmap getImage()
    {
        return mImage;
    }

    public void setLabelBottomMarker(final Bitmap bitmap)
    {
        this.mBottomImage = bitmap;
        // The bitmap is always stored for a later addSelfToMap; the live marker is updated only if
        // it already exists.
        if (mLabelBottomMarker != null)
        {
            try
            {
                mLabelBottomMarker.setIcon(bitmap);
                mLabelBottomMarker.setVisible(true);
            }
            catch (Exception ex)
            {
                Log.e("IconException", getId());
            }
        }
    }

    public void setImage(final Bitmap bitmap)
    {
        this.mImage = bitmap;
        // Without an icon marker, the bitmap is only stored and used when addSelfToMap builds the
        // options.
        if (getIconMarker() != null)
        {
            try
            {

                getIconMarker().setIcon(mImage);
            }
            catch (Exception ex)
            {
                Log.e("IconException", getId() + " " + ex.getMessage());
            }
        }
    }

    public View getInfoView()
    {
        return mInfoView;
    }

    public void setInfoView(final View infoView)
    {
        this.mInfoView = infoView;
    }

    @Override
    public ArvLatLng getPosition()
    {
        return getCoordinate();
    }

    @Override
    public void setCoordinate(double newLat, double newLng)
    {
        // The parent stores the coordinate first, so the getCoordinate calls below return the new
        // position.
        super.setCoordinate(newLat, newLng);
        if (getIconMarker() != null)
        {
            getIconMarker().setPosition(getCoordinate());
        }
        if (getLabelMarker() != null)
        {
            getLabelMarker().setPosition(getCoordinate());
        }
        if (mLabelBottomMarker != null)
        {
            mLabelBottomMarker.setPosition(getCoordinate());
        }
        if (mCircle != null)
        {
            mCircle.setCenter(getLatitude(), getLongitude());
        }

    }

    @Override
    public void setCourse(double course)
    {
        super.setCourse(course);
        // Only the icon rotates; the label and bottom markers keep their orientation.
        if (getIconMarker() != null)
        {
            getIconMarker().setRotation((float) course);
        }
    }


    public boolean isFocused()
    {
        return isFocused;
    }

    public void setFocused(final boolean isFocused)
    {
        this.isFocused = isFocused;
    }

    public void setAnchor(final float anchorU, final float anchorV)
    {
        // Read only when the icon options are built, so this must be set before addSelfToMap to
        // take effect.
        this.mAnchorU = anchorU;
        this.mAnchorV = anchorV;
    }

    public void setZIndexOfIcon(final float zIndex)
    {
        if (mIconMarker != null)
            mIconMarker.setZIndex(zIndex);

        // Stored as the base so that deselection returns to this value.
        this.mIconMarkerZIndex = zIndex;
    }

    public void setFlat(boolean isFlat)
    {
        // Marker options always build non-flat markers; this method changes only markers that
        // already exist.
        if (mIconMarker != null)
            mIconMarker.setFlat(isFlat);

        if (mLabelMarker != null)
            mLabelMarker.setFlat(isFlat);

        if (mLabelBottomMarker != null)
            mLabelBottomMarker.setFlat(isFlat);
    }

    private float getAnchorU()
    {
        return mAnchorU;
    }

    private float getAnchorV()
    {
        return mAnchorV;
    }

    public ArvCircle getCircle()
    {
        return mCircle;
    }

    public void setPolygon(final ArvPolygon polygon)
    {
        this.mPolygon = polygon;
    }

    public ArvPolygon getPolygon()
    {
        // Created empty on first access, so callers never receive null.
        if (mPolygon == null)
            mPolygon = new ArvPolygon();

        return mPolygon;
    }

    public void setCircle(final ArvCircle circle)
    {
        this.mCircle = circle;
    }

    public boolean isCircleShown()
    {
        return isCircleShown;
    }

    public void setCircleShown(boolean showCircle)
    {
        this.isCircleShown = showCircle;
        if (mDelegate != null)
            mDelegate.arvMapObjectDidUpdateCircle(this);
    }


}
