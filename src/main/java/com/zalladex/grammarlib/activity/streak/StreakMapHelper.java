/*
 * Builds the streak map inside a caller-supplied LinearLayout and lays clickable node images,
 * milestone labels and decorations over it. The layout's old children are cleared, then a
 * FrameLayout is added whose first child is a StreakMapView, and every other child is placed with
 * absolute margins at node centers that the map view reports. setNodes stores the node list,
 * passes the unlocked and dug flags to the map view, and posts placeOverlays. The map view's
 * size-changed callback also reruns placeOverlays, because StreakMapView computes node centers
 * only in onSizeChanged. Each run of placeOverlays discards and rebuilds all overlays.
 */
package com.zalladex.grammarlib.activity.streak;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.enums.EnumStreakBadge;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.StreakNodeData;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Reusable helper for rendering the streak path map.
 * <p>
 * Encapsulates the FrameLayout container with overlay ImageViews on nodes
 * and the decorations attached to each node.
 */
public class StreakMapHelper
{
    private final Context context;
    /**
     * Caller-owned container; setupViews removes all of its existing children.
     */
    private final LinearLayout mapContainer;

    /**
     * Always child 0 of overlayContainer; placeOverlays removes only children after index 0.
     */
    private StreakMapView mapView;
    private FrameLayout overlayContainer;

    /**
     * Holds the caller's list reference as given, so changes the caller makes later show up on the
     * next placeOverlays run.
     */
    private List<StreakNodeData> nodes = new ArrayList<>();
    /**
     * Index-aligned with nodes; an entry is null where the map view had no center for that node
     * yet.
     */
    private List<ImageView> nodeImageViews = new ArrayList<>();

    /**
     * Read at click time, so setting it after overlays exist still takes effect.
     */
    private OnNodeClickListener clickListener;

    public interface OnNodeClickListener
    {
        void onNodeClicked(int nodeIndex, StreakNodeData nodeData);
    }

    /**
     * Builds the views at once, so the container passed in is emptied during construction.
     */
    public StreakMapHelper(Context context, LinearLayout mapContainer)
    {
        this.context = context;
        this.mapContainer = mapContainer;
        setupViews();
    }

    public void setOnNodeClickListener(OnNodeClickListener listener)
    {
        this.clickListener = listener;
    }

    private void setupViews()
    {
        mapContainer.removeAllViews();

        overlayContainer = new FrameLayout(context);
        overlayContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Turns off clipping so overlay children are not cut to their own bounds.
        overlayContainer.setClipChildren(false);
        overlayContainer.setClipToPadding(false);

        mapView = new StreakMapView(context);
        mapView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // applyColors creates the paints that StreakMapView.onDraw uses, so it runs before the
        // view can draw.
        mapView.applyColors(context);
        // Added first so that it stays at index 0, beneath every overlay.
        overlayContainer.addView(mapView);

        mapContainer.addView(overlayContainer);

        // The map view posts this after recomputing centers. The empty check skips rebuilding
        // before any nodes are set.
        mapView.setOnSizeChangedListener(() ->
        {
            if (!nodes.isEmpty())
            { 
                placeOverlays();
            }
        });
    }

    /**
     * Set whether the streak is active.
     * Controls whether the current node (first locked node) gets a highlight ring.
     */
    public void setStreakActive(boolean active)
    {
        // Only changes whether the map view draws its highlight ring. Overlays are not rebuilt.
        if (mapView != null) mapView.setStreakActive(active);
    }

    /**
     * Set the nodes to display. Rebuilds the path and overlays.
     */
    public void setNodes(List<StreakNodeData> nodeDataList)
    {
        // A null list is treated as empty, which leaves no nodes, no overlays and a map view of
        // zero height.
        this.nodes = nodeDataList != null ? nodeDataList : new ArrayList<>();

        // Update the map view with locked/unlocked/dug info
        List<Boolean> unlockedList = new ArrayList<>();
        List<Boolean> dugList = new ArrayList<>();
        for (StreakNodeData n : nodes)
        {
            unlockedList.add(n.isUnlocked());
            dugList.add(n.isDug());
        }
        // Triggers a relayout of the map view. If its height changes, onSizeChanged recomputes
        // centers and fires the size callback; the post below covers the case where no size
        // callback comes.
        mapView.setNodes(nodes.size(), unlockedList, dugList);

        // After layout, place overlays on nodes
        mapView.post(this::placeOverlays);
    }

    /**
     * Get the ImageView for a node. May be null if not yet laid out.
     */
    public ImageView getNodeImageView(int index)
    {
        // Returns null for out-of-range indexes, and also for nodes that had no center when
        // overlays were last built.
        if (index >= 0 && index < nodeImageViews.size())
        {
            return nodeImageViews.get(index);
        }
        return null;
    }

    /**
     * Get the map view for coordinate queries.
     */
    public StreakMapView getMapView()
    {
        return mapView;
    }

    /**
     * Create overlay ImageViews on each node position.
     * Unlocked nodes get their image; locked nodes get a lock icon with milestone labels.
     * Decorations are added for every node.
     */
    private void placeOverlays()
    {
        // Remove old overlay views (keep the mapView itself, which is first child)
        while (overlayContainer.getChildCount() > 1)
        {
            // Removing at index 1 repeatedly strips every overlay while the map view at index 0
            // stays.
            overlayContainer.removeViewAt(1);
        }
        nodeImageViews.clear();

        // The image is 2dp smaller than the map view's 75dp node circle, so a 2dp ring of the
        // filled circle shows around it: radius 73dp, diameter 146dp.
        float unlockedNodeRadius = mapView.getNodeRadius() - dpToPx(2);
        // An 80dp lock image sits inside the map view's smaller 60dp-radius circle for locked
        // nodes.
        float lockedNodeRadius = dpToPx(40);

        // Collect decoration badge views separately so they render on top of all node images
        List<View> deferredBadgeViews = new ArrayList<>();

        for (int i = 0; i < nodes.size(); i++)
        {
            PointF center = mapView.getNodeCenter(i);
            // Centers exist only after the map view has been sized. A null placeholder keeps
            // nodeImageViews aligned with node indexes.
            if (center == null)
            {
                nodeImageViews.add(null);
                continue;
            }

            StreakNodeData data = nodes.get(i);

            if (data.isUnlocked())
            {
                // Unlocked nodes: show the actual image
                ImageView iv = createCircularImageView(unlockedNodeRadius * 2);
                positionView(iv, center, unlockedNodeRadius * 2, unlockedNodeRadius * 2);
                // A resource id of 0 leaves the circle without an image.
                if (data.getImageRes() != 0)
                {
                    iv.setImageResource(data.getImageRes());
                }
                addClickListener(iv, i, data);
                overlayContainer.addView(iv);
                nodeImageViews.add(iv);
            }
            else
            {
                // Locked nodes: show a lock icon, with days label + points badge above/below
                ImageView iv = createCircularImageView(lockedNodeRadius * 2);
                positionView(iv, center, lockedNodeRadius * 2, lockedNodeRadius * 2);
                iv.setImageResource(R.drawable.streak_node_locked);
                // Overrides the CENTER_CROP set in createCircularImageView, so the lock icon is
                // shown whole inside the 8dp padding.
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                int pad = (int) dpToPx(8);
                iv.setPadding(pad, pad, pad, pad);
                addClickListener(iv, i, data);
                overlayContainer.addView(iv);
                nodeImageViews.add(iv);

                // Milestone badge - days label near the bottom of the node
                EnumStreakBadge badge = EnumStreakBadge.fromIndex(i);

                    TextView daysLabel = new TextView(context);
                    // milestoneDays picks the plural form and also fills the format argument.
                    daysLabel.setText(context.getResources().getQuantityString(R.plurals.streak_days_short, badge.milestoneDays, badge.milestoneDays));
                    daysLabel.setTypeface(AppLib.typefaceBold);
                    daysLabel.setTextColor(Helper.getColor(context, R.color.streak_badge_circle));
                    daysLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    daysLabel.setGravity(Gravity.CENTER);

                    // The label gets a fixed 60dp width centered on the node, and Gravity.CENTER
                    // centers the text inside it.
                    float leftRightBadgeSize = dpToPx(60);
                    // Measured against the map view's 60dp locked circle, not the 40dp lock image.
                    float iconRadius = mapView.getLockedNodeRadius();

                    // A spec of 0 means UNSPECIFIED, so this yields the label's natural size
                    // before any layout pass.
                    daysLabel.measure(0, 0);
                    int daysLabelHeight = daysLabel.getMeasuredHeight();

                    FrameLayout.LayoutParams daysLabelParams = new FrameLayout.LayoutParams((int) leftRightBadgeSize, FrameLayout.LayoutParams.WRAP_CONTENT);
                    daysLabelParams.leftMargin = (int) (center.x - leftRightBadgeSize / 2);
                    // Puts the label's bottom edge 14dp above the bottom of the 60dp circle, at
                    // center.y + 46dp.
                    daysLabelParams.topMargin = (int) (center.y + iconRadius - daysLabelHeight - dpToPx(14));
                    daysLabel.setLayoutParams(daysLabelParams);

                    overlayContainer.addView(daysLabel);

                    // Points badge: "+1.000 p" near the top of the node, horizontal
                    TextView pointsLabel = new TextView(context);
                    // Bonus points are formatted with grouping for the original locale, followed
                    // by a space and the localized points abbreviation.
                    pointsLabel.setText("+" + NumberFormat.getInstance(LangManager.getOriginalLocale())
                                                    .format(badge.bonusPoints) + " "
                                                    + context.getString(R.string.streak_points_abbrev));
                    pointsLabel.setTypeface(AppLib.typefaceBold);
                    pointsLabel.setTextColor(Helper.getColor(context, R.color.streak_badge_circle));
                    pointsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    pointsLabel.setGravity(Gravity.CENTER);
                    pointsLabel.setSingleLine(true);

                    pointsLabel.measure(0, 0);
                    // The width is measured because WRAP_CONTENT gives no size for centering at
                    // this point.
                    int pointsWidth = pointsLabel.getMeasuredWidth();

                    FrameLayout.LayoutParams pointsParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    pointsParams.leftMargin = (int) (center.x - pointsWidth / 2f);
                    // Puts the label's top edge 14dp below the top of the 60dp circle, at center.y
                    // - 46dp.
                    pointsParams.topMargin = (int) (center.y - iconRadius + dpToPx(14));
                    pointsLabel.setLayoutParams(pointsParams);
                    overlayContainer.addView(pointsLabel);
            }

            // Runs for both locked and unlocked nodes. Nodes skipped earlier for lacking a center
            // get no decorations.
            if (data.getDecorations() != null)
            {
                for (StreakNodeData.Decoration dec : data.getDecorations())
                {
                    View decView = createDecorationView(dec, center);
                    if (decView != null)
                    {
                        // Non-badge decorations are added in node order, so a later node's image
                        // can cover an earlier node's decoration.
                        if (dec.getType() == StreakNodeData.Decoration.Type.BADGE)
                        {
                            deferredBadgeViews.add(decView);
                        }
                        else
                        {
                            overlayContainer.addView(decView);
                        }
                    }
                }
            }
        }

        // Add all deferred badge views on top so they always render above node images
        for (View badgeView : deferredBadgeViews)
        {
            // Added last so that badges sit above every node image and label in z-order.
            overlayContainer.addView(badgeView);
        }
    }

    private void addClickListener(ImageView iv, int index, StreakNodeData data)
    {
        // Captures this node's index and data at build time, and forwards them only when a
        // listener is set.
        iv.setOnClickListener(v ->
        {
            if (clickListener != null)
            {
                clickListener.onNodeClicked(index, data);
            }
        });
    }

    private ImageView createCircularImageView(float sizePx)
    {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The oval outline with clipToOutline crops the content to a circle, and CENTER_CROP fills
        // that circle.
        iv.setOutlineProvider(new ViewOutlineProvider()
        {
            @Override
            public void getOutline(View view, Outline outline)
            {
                // Uses the view's size at the moment the outline is queried, so the circle follows
                // the layout size.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        iv.setClipToOutline(true);
        iv.setClickable(true);
        iv.setFocusable(true);
        return iv;
    }

    private void positionView(View view, PointF center, float w, float h)
    {
        // Float sizes are truncated to whole pixels. The margins put the view's center at the
        // given point.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) w, (int) h);
        lp.leftMargin = (int) (center.x - w / 2);
        lp.topMargin = (int) (center.y - h / 2);
        view.setLayoutParams(lp);
    }

    private View createDecorationView(StreakNodeData.Decoration dec, PointF nodeCenter)
    {
        float offX = dpToPx(dec.getOffsetXDp());
        float offY = dpToPx(dec.getOffsetYDp());

        // Any type other than LABEL, including BADGE, becomes an image sized from the decoration's
        // dp values.
        if (dec.getType() == StreakNodeData.Decoration.Type.LABEL)
        {
            TextView tv = new TextView(context);
            tv.setText(dec.getText());
            // Semi-transparent white text.
            tv.setTextColor(0xAAFFFFFF);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // The offset places the label's top-left corner, not its center, unlike the image
            // branch below.
            lp.leftMargin = (int) (nodeCenter.x + offX);
            lp.topMargin = (int) (nodeCenter.y + offY);
            tv.setLayoutParams(lp);
            return tv;
        }
        else
        {
            float w = dpToPx(dec.getWidthDp());
            float h = dpToPx(dec.getHeightDp());
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (dec.getImageRes() != 0)
            {
                iv.setImageResource(dec.getImageRes());
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) w, (int) h);
            // Centers the image on the node center moved by the offset, e.g. 30dp wide at offset 0
            // gives a left edge 15dp left of center.
            lp.leftMargin = (int) (nodeCenter.x + offX - w / 2);
            lp.topMargin = (int) (nodeCenter.y + offY - h / 2);
            iv.setLayoutParams(lp);
            return iv;
        }
    }

    private float dpToPx(float dp)
    {
        // Scales by screen density, e.g. 40dp becomes 80px at density 2.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
