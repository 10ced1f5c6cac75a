/*
 * Lists buildings in swipeable rows. A tap on a row shows the building layer and centres the map
 * on that building; a right swipe reveals delete and edit actions. Those actions are offered only
 * to users with the DefineMapObject right, and only for buildings with no polygon string. Delete
 * asks for confirmation, then asks Repository to delete the building on the server. On success it
 * removes the building from VelbevexWorld, the map and this adapter's list, which is the caller's
 * list held by reference.
 */
package com.velbevex.mobile.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.arventosdk.models.ArvLocation;
import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.mobile.R;
import com.velbevex.mobile.activities.frontfragments.AddBuildingFragment;
import com.velbevex.mobile.models.MenuItem;
import com.velbevex.mobile.models.serverresponses.userrights.UserRights;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.repositories.WebRequestManagerCallback;
import com.velbevex.mobile.utils.AnalyticsLogger;
import com.velbevex.mobile.utils.L;
import com.velbevex.world.ArvBuilding;
import com.velbevex.world.VelbevexWorld;
import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;

/**
 * Building swipe listener adapter class
 **/
public class BuildingSwipeRecyclerViewAdapter extends RecyclerView.Adapter<BuildingSwipeViewHolder>{

    private ArrayList<ArvBuilding> mItems;
    private Context mContext;

    public BuildingSwipeRecyclerViewAdapter(Context context, ArrayList<ArvBuilding> items) {
        this.mItems = items;
        mContext = context;
    }

    @Override
    public BuildingSwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.building_swipe_layout,  parent, false);
        return new BuildingSwipeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BuildingSwipeViewHolder holder, int position) {

        final ArvBuilding building = mItems.get(position);

        SwipeLayout layout = holder.swipeLayout;

        // The swipe setup is reapplied on every bind because rows are recycled. A right drag
        // reveals the action panel, and in LayDown mode that panel stays in place while the top
        // view slides over it.
        layout.setBackgroundColor(Color.parseColor("#FF0000"));
        layout.setShowMode(SwipeLayout.ShowMode.LayDown);
        layout.addDrag(SwipeLayout.DragEdge.Right, layout.findViewById(R.id.building_swipe_layout_right_items));

        LinearLayout rl = (LinearLayout) layout.findViewById(R.id.building_swipe_layout_right_items);

        RelativeLayout buildingLayout = layout.findViewById(R.id.building_swipe_layout_main_relative);
        // The click handlers capture this bind's position. The row and delete handlers look up the
        // building now, while the edit handler looks it up at click time.
        setSwipeLayoutClickListener(buildingLayout, position);

        RelativeLayout deleteRelative = (RelativeLayout) rl.findViewById(R.id.building_swipe_layout_delete_building_relative);
        // A building with a polygon string gets no delete or edit action, whatever the user's
        // rights.
        deleteRelative.setVisibility(Repository.instance().isUserHasRight(UserRights.DefineMapObject) && building.polygonString == null ? View.VISIBLE : View.GONE);
        setOnDeleteBuildingClickListener(deleteRelative, position);

        RelativeLayout editRelative = (RelativeLayout) rl.findViewById(R.id.building_swipe_layout_edit_building_relative);
        editRelative.setVisibility(Repository.instance().isUserHasRight(UserRights.DefineMapObject) && building.polygonString == null ? View.VISIBLE : View.GONE);
        setOnEditBuildingClickListener(editRelative, position);

        ImageView leftIconImageView = (ImageView) layout.findViewById(R.id.building_swipe_layout_left_icon);
        TextView listBuildingText = (TextView) layout.findViewById(R.id.building_swipe_layout_building_name_text);
        TextView buildingCoordinateText = (TextView) layout.findViewById(R.id.building_swipe_layout_coordinate_text);

        L.l("url>>" + building.getBldImageUrl());
        // Glide loads the image URL into the icon without blocking the bind.
        Glide.with(mContext).load(building.getBldImageUrl()).into(leftIconImageView);
        listBuildingText.setText(building.getName());
        // Formats to five decimals in the default locale: latitude 41.0123456 and longitude 28.9
        // give "41.01235 - 28.90000".
        buildingCoordinateText.setText(String.format("%.5f - %.5f", building.getLatitude(), building.getLongitude()));
    }

    private void setSwipeLayoutClickListener(RelativeLayout relativeLayout, final int position) {

        final ArvBuilding arvBuilding = mItems.get(position);

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The building layer is shown first, then the map is centred on the building and
                // all open menu fragments are closed so the map is visible.
                Repository.instance().showBuildings();
                Repository.instance().getMainMap().setMapCenter(new ArvLocation(arvBuilding.getLatitude(), arvBuilding.getLongitude()), 15, true);
                Repository.instance().getMenuManager().closeAllFragments();
                AnalyticsLogger.getInstance().logEvent("Lists Screen", "Building Selected");
            }
        });
    }

    private void setOnDeleteBuildingClickListener(RelativeLayout relativeLayout, final int position) {

        final ArvBuilding arvBuilding = mItems.get(position);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                promtBuildingDelete(arvBuilding);
            }
        });
    }

    private void promtBuildingDelete(final ArvBuilding arvBuilding) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Not cancelable, so the dialog closes only through Yes, which deletes, or No.
        builder.setMessage(mContext.getString(R.string.buildingDeleteConfirm))
                .setCancelable(false)
                .setPositiveButton(mContext.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        deleteBuilding(arvBuilding);
                    }
                })
                .setNegativeButton(mContext.getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    private void deleteBuilding(final ArvBuilding arvBuilding){

        // Nothing changes locally until the server reports success; on an error the callback does
        // nothing and the row stays.
        Repository.instance().deleteBuilding(arvBuilding, new WebRequestManagerCallback() {
            @Override
            public void call(boolean hasError, String errorMessage) {

                if(!hasError){

                    VelbevexWorld.getInstance().deleteBuildingById(arvBuilding.getBldId());

                    // The map object is removed only when the building layer is currently shown.
                    if(Repository.instance().isBuildingsShown()) {
                        Repository.instance().getMainMap().removeMapObjectById(String.valueOf(arvBuilding.getBldId()), 1);
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.buildingDeleteSucceeded), Toast.LENGTH_SHORT).show();
                    // Removes by object, not by position, so the right building goes even if the
                    // list has shifted since the row was bound.
                    mItems.remove(arvBuilding);

                    notifyDataSetChanged();
                }
            }
        });

        // Logged as soon as the request is sent, whatever its outcome.
        AnalyticsLogger.getInstance().logEvent("Lists Screen", "Building delete");
    }

    private void setOnEditBuildingClickListener(RelativeLayout relativeLayout, final int position) {
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArvBuilding builidng = mItems.get(position);
                // The building's map object exists once the building layer is shown.
                Repository.instance().showBuildings();
                Repository.instance().getMainMap().selectMapObject((ArvMapObject) builidng.getMapObject());
                Repository.instance().getMenuManager().onMenuItemClicked(new MenuItem(null, 0, 0, new AddBuildingFragment(), null, UserRights.None));
                AnalyticsLogger.getInstance().logEvent("Lists Screen", "Building edit");
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
