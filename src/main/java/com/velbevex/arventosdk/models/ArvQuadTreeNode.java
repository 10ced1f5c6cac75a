/*
 * Point quadtree that indexes map objects by latitude and longitude. Each node covers a frame and
 * holds objects while it is a leaf. A leaf splits into four quadrants around its centre once it
 * holds more than capacity objects and is shallower than maxDepth. Adds and removals are offered
 * to all four children, and each child ignores objects outside its frame. Because the bounds are
 * inclusive, an object on a shared edge can be stored in more than one leaf. The root frame spans
 * -180 to 180 on both axes.
 */
package com.velbevex.arventosdk.models;

import com.velbevex.arventosdk.utils.Frame;

import java.util.ArrayList;

public class ArvQuadTreeNode
{
    public static final int maxZoomLevel = 19;
    public static final int maxDepth = 21;
    public static final int capacity = 1;
    private Frame mFrame;
    private ArvLocation mCenter;
    private int mDepth;
    private ArrayList<ArvMapObject> mMapObjects;

    private ArvQuadTreeNode mNorthWest;
    private ArvQuadTreeNode mNorthEast;
    private ArvQuadTreeNode mSouthWest;
    private ArvQuadTreeNode mSouthEast;

    public ArvQuadTreeNode()
    {
        this(new Frame(180.0, (-180.0), (-180.0), 180.0), 0);
    }

    public ArvQuadTreeNode(Frame frame, int depth)
    {
        this.mFrame = frame;
        this.mCenter = new ArvLocation();
        // The centre is the frame's midpoint; the root's centre is (0, 0).
        mCenter.setCoordinate((mFrame.north + mFrame.south) / 2.0, (mFrame.west + mFrame.east) / 2.0);
        this.mDepth = depth;
        mMapObjects = new ArrayList<>();
    }

    public void addMapObject(ArvMapObject mapObject)
    {
        // Rejecting objects outside this frame lets a parent pass every object to all four
        // children without choosing one.
        if (!isInside(mapObject))
        {
            return;
        }

        // Internal nodes hold no objects themselves, because divide moves them all down.
        if (!isLeaf())
        {
            mNorthWest.addMapObject(mapObject);
            mNorthEast.addMapObject(mapObject);
            mSouthWest.addMapObject(mapObject);
            mSouthEast.addMapObject(mapObject);
            return;
        }

        mMapObjects.add(mapObject);
        // With capacity 1, a second object splits the leaf. For example, objects at (10, 10) and
        // (-10, -10) in the root end up in the north-east and south-west children. Two objects at
        // the same point keep splitting down to depth 21, where the leaf keeps both.
        if (mMapObjects.size() > capacity && mDepth < maxDepth)
        {
            divide();
        }
    }


    public void removeMapObject(ArvMapObject mapObject)
    {
        if (!isInside(mapObject))
        {
            return;
        }

        if (!isLeaf())
        {
            mNorthWest.removeMapObject(mapObject);
            mNorthEast.removeMapObject(mapObject);
            mSouthWest.removeMapObject(mapObject);
            mSouthEast.removeMapObject(mapObject);
            return;
        }
        // The search follows the object's current position, which has to match the one it was
        // added with; emptied children are not merged back.
        mMapObjects.remove(mapObject);
    }

    public boolean isLeaf()
    {
        // All four children are created together, so checking one of them is enough.
        return (mNorthWest == null);
    }

    private boolean isInside(ArvMapObject mapObject)
    {
        return (mFrame.north >= mapObject.getLatitude()) && (mFrame.west <= mapObject.getLongitude()) &&
                (mFrame.south <= mapObject.getLatitude()) && (mFrame.east >= mapObject.getLongitude());
    }

    // Splits this node into four quadrants around its center and moves its objects into them.
    private void divide()
    {
        Frame northWest = new Frame(mFrame.north, mFrame.west, mCenter.getLatitude(),
                mCenter.getLongitude());
        Frame northEast = new Frame(mFrame.north, mCenter.getLongitude(), mCenter.getLatitude(),
                mFrame.east);
        Frame southWest = new Frame(mCenter.getLatitude(), mFrame.west, mFrame.south,
                mCenter.getLongitude());
        Frame southEast = new Frame(mCenter.getLatitude(), mCenter.getLongitude(), mFrame.south,
                mFrame.east);

        mNorthWest = new ArvQuadTreeNode(northWest, mDepth + 1);
        mNorthEast = new ArvQuadTreeNode(northEast, mDepth + 1);
        mSouthWest = new ArvQuadTreeNode(southWest, mDepth + 1);
        mSouthEast = new ArvQuadTreeNode(southEast, mDepth + 1);

        // Each child may divide again while it takes these objects, so one split can cascade
        // several levels.
        for (int i = 0; i < this.mMapObjects.size(); i++)
        {
            mNorthWest.addMapObject(this.mMapObjects.get(i));
            mNorthEast.addMapObject(this.mMapObjects.get(i));
            mSouthWest.addMapObject(this.mMapObjects.get(i));
            mSouthEast.addMapObject(this.mMapObjects.get(i));
        }
        mMapObjects.clear();

    }

    public ArvLocation getCenter()
    {
        return mCenter;
    }

    public ArvQuadTreeNode getNorthWest()
    {
        return mNorthWest;
    }

    public ArvQuadTreeNode getNorthEast()
    {
        return mNorthEast;
    }

    public ArvQuadTreeNode getSouthWest()
    {
        return mSouthWest;
    }

    public ArvQuadTreeNode getSouthEast()
    {
        return mSouthEast;
    }

    /**
     * Returns this node's own list, which is empty for internal nodes.
     */
    public ArrayList<ArvMapObject> getMapObjects()
    {
        return mMapObjects;
    }

    public int getDepth()
    {
        return mDepth;
    }

}
