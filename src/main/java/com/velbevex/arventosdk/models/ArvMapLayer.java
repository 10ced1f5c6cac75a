/*
 * Keeps a layer's map objects in two structures: a HashMap by id for lookup and duplicate checks,
 * and a quadtree for spatial grouping. The two must stay in step, so additions and removals go
 * through both and only when the id check allows it. clusterForZoomLevel rebuilds
 * mMapObjectClusters on each call. With clustering on and zoom below 18 it groups objects by
 * quadtree cell at a depth derived from zoom and turns each multi-object group into an
 * ArvMapObjectCluster; otherwise it lists every object. The list it returns is the same instance
 * getMapObjectClusters returns.
 */
package com.velbevex.arventosdk.models;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class ArvMapLayer {
    private boolean mIsClustered;
    private HashMap<String, ArvMapObject> mMapObjects = new HashMap<>();
    private ArrayList<ArvMapObject> mMapObjectClusters = new ArrayList<>();
    /**
     * Replaced with a new node rather than emptied when all objects are removed.
     */
    private ArvQuadTreeNode mRootNode = new ArvQuadTreeNode();

    /**
     * Passed unchanged to each new cluster; null until setClusterImages is called.
     */
    private Bitmap mImage1;
    private Bitmap mImage2;
    private Bitmap mImage3;

    public ArvMapObject getMapObjectById(String objectId) {
        return mMapObjects.get(objectId);
    }

    public ArrayList<ArvMapObject> getMapObjectClusters() {
        return mMapObjectClusters;
    }

    public void addMapObject(ArvMapObject mapObject) {
        // A second object with an id already present is ignored and never enters the tree, so the
        // first one stays.
        if (!mMapObjects.containsKey(mapObject.getId())) {
            mMapObjects.put(mapObject.getId(), mapObject);
            mRootNode.addMapObject(mapObject);
        }
    }

    public void removeMapObject(ArvMapObject mapObject) {
        if (mapObject == null)
            return;

        // Objects whose id is not in the map are skipped, so the tree is only asked to remove what
        // was added.
        if (mMapObjects.containsKey(mapObject.getId())) {
            mMapObjects.remove(mapObject.getId());
            mRootNode.removeMapObject(mapObject);
        }
    }

    public void removeAllMapObjects() {
        mMapObjects.clear();
        mMapObjectClusters.clear();
        mRootNode = new ArvQuadTreeNode();
    }

    public boolean isClustered() {
        return mIsClustered;
    }

    public void setIsClustered(boolean isClustered) {
        this.mIsClustered = isClustered;
    }

    public ArrayList<ArvMapObject> clusterForZoomLevel(int zoomLevel) {
        // Clearing this shared list also changes any list returned by an earlier call.
        mMapObjectClusters.clear();
        if (mIsClustered && zoomLevel < 18) {
            // The depth is zoom plus 2, e.g. zoom 10 groups by cells at depth 12; clustering stops
            // from zoom 18 on.
            ArrayList<ArrayList<ArvMapObject>> mapObjectCollection = collectMapObjects(mRootNode, (zoomLevel + 21) - 19);
            for (int i = 0; i < mapObjectCollection.size(); i++) {
                ArrayList<ArvMapObject> mapObjects = mapObjectCollection.get(i);
                // A group of two or more becomes a cluster, a single object is shown as itself,
                // and an empty group is skipped.
                if (mapObjects.size() > 1) {
                    mMapObjectClusters.add(new ArvMapObjectCluster(mapObjects, mImage1, mImage2, mImage3));
                } else if (mapObjects.size() > 0) {
                    mMapObjectClusters.add(mapObjects.get(0));
                }
            }
        } else {
            // Unclustered output follows HashMap iteration order, which is unspecified.
            mMapObjectClusters.addAll(mMapObjects.values());
        }

        return mMapObjectClusters;
    }

    /**
     * The raw return type carries two shapes: nodes deeper than depthLevel return a flat list of
     * objects, while nodes at or above it return a list of groups, so addAll above the target
     * depth concatenates groups and below it concatenates objects.
     */
    private ArrayList collectMapObjects(ArvQuadTreeNode parentNode, int depthLevel) {
        // If Node is a leaf node(No childs) return MapObjects collection
        if (parentNode.isLeaf()) {
            ArrayList<ArvMapObject> objects = new ArrayList<>();

            objects.addAll(parentNode.getMapObjects());
            // If the leaf is not deeper than the searched depth,
            // return MapObjects collection(inside one child list)
            if (parentNode.getDepth() <= depthLevel) {
                ArrayList<ArrayList<ArvMapObject>> root = new ArrayList<>();
                // Wrapping makes a shallow leaf count as one group when an ancestor concatenates
                // group lists.
                root.add(objects);

                return root;
            }

            // Deeper leaves stay flat so the ancestor at the target depth merges them into its
            // quadrant's group.
            return objects;
        }

        // If parent node depth reached searched depth level
        if (parentNode.getDepth() == depthLevel) {
            ArrayList<ArrayList<ArvMapObject>> objects = new ArrayList<>();

            // Each child's whole subtree becomes one group, giving four groups per node at this
            // depth.
            objects.add(this.collectMapObjects(parentNode.getNorthWest(), depthLevel));
            objects.add(this.collectMapObjects(parentNode.getNorthEast(), depthLevel));
            objects.add(this.collectMapObjects(parentNode.getSouthWest(), depthLevel));
            objects.add(this.collectMapObjects(parentNode.getSouthEast(), depthLevel));

            // Return four child node's MapObjects collection
            return objects;
        } else {
            // Reached both above the target depth, where group lists are joined, and below it,
            // where object lists are joined.
            ArrayList<ArvMapObject> objects = new ArrayList<>();

            objects.addAll(collectMapObjects(parentNode.getNorthWest(), depthLevel));
            objects.addAll(collectMapObjects(parentNode.getNorthEast(), depthLevel));
            objects.addAll(collectMapObjects(parentNode.getSouthWest(), depthLevel));
            objects.addAll(collectMapObjects(parentNode.getSouthEast(), depthLevel));

            // Otherwise return all child node MapObjects collections merged into one
            return objects;
        }
    }

    public void setClusterImages(Bitmap clusterImage1, Bitmap clusterImage2, Bitmap clusterImage3) {
        // Clusters built earlier keep the images they were given; the next clusterForZoomLevel
        // uses these.
        this.mImage1 = clusterImage1;
        this.mImage2 = clusterImage2;
        this.mImage3 = clusterImage3;
    }
}
